/*
 * Writes each event as a text line to the console. Under one lock, it lazily loads a string
 * transformer, has the handler format the event into a shared buffer, transforms the buffer, and
 * prints it to stderr or stdout depending on the event's header flags.
 */
package prirono;

import prirono.util.xml.XmlElement2;

public final class ConsoleLogger implements ConnectionListener2 {
   /**
    * Guards the shared buffer and the lazily loaded transformer.
    */
   private final MonitorLock monitor = MonitorLock.create(this);
   private final prirono.util.TextBuilder buffer = new prirono.util.TextBuilder();
   private StringTransformer transformer;
   private final EventHandler handler;
   private boolean attempted;
   private final boolean noStdout;

   @Override
   public void onEvent(Packet ap1) {
      synchronized (monitor) {
         this.loadTransformer();
         // The low seven flag bits at or below 5, or flag 1024, go to stderr: flags 3 and 1030 do,
         // flags 7 go to stdout.
         if ((ap1.getHeaderFlags() & 127) <= 5 || (ap1.getHeaderFlags() & 1024) == 1024) {
            if(formatRecord(ap1)) {
               // Flushing stdout first keeps earlier stdout lines ahead of this stderr line.
               System.out.flush();
               System.err.print(buffer.toString());
               System.err.flush();
            }
         } else {
            // The nostdout setting drops these events without formatting them.
            if (!noStdout && formatRecord(ap1)) {
               System.out.print(buffer.toString());
            }
         }

      }
   }

   public void loadTransformer() {
      // Tried at most once; on failure the transformer stays as it was.
      if (!this.attempted && !"android-sdk-1109222.strings".equals("unknown")) {
         this.attempted = true;
         try {
            transformer = new CodeTable("android-sdk-1109222.strings");
         } catch (Exception e) {
            Log2.log((Object)("{%]Q/r" + e), 15, "{%]DiK");
         }
      }
   }

   public ConsoleLogger(EventHandler handler, XmlElement2 config) {
      transformer = StringTransformer.DEFAULT;
      this.handler = handler;
      // When transformers are disabled, marking the load as already attempted means
      // loadTransformer never replaces DEFAULT.
      this.attempted = !StringTransformer.ENABLED;
      this.noStdout = prirono.util.ValueParser.getBooleanOrDefault(config, "nostdout", false);
   }

   private boolean formatRecord(Packet ap1) {
      this.buffer.clear();
      this.handler.onResult(transformer, this.buffer, ap1, 0L);
      transformer.transform(this.buffer);
      boolean result;
      // An empty result prints nothing; otherwise a newline ends the record.
      if (this.buffer.length() == 0) {
         result = false;
      } else {
         this.buffer.appendChar2('\n');
         result = true;
      }

      return result;
   }

   @Override
   public void onStart() {
      System.out.flush();
      System.err.flush();
   }

   @Override
   public void onStop() {
      this.onStart();
   }

   @Override
   public void onClose() {
   }
}
