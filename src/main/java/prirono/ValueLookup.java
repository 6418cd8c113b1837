/*
 * Message handler that can also map a string value to an int index through lookupIndex.
 */
package prirono;

public interface ValueLookup
      extends
      MessageHandler
{
   int lookupIndex(String value);

   @Override
   void handle(AbstractHttpResponse response);
}
