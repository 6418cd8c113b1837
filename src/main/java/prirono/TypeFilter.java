package prirono;

public class TypeFilter extends BooleanFlagOption
{
 TypeFilter(String name,int value)
 {
  super(name,value,null);
 }

 /**
  * Enabled only for PrefixStream instances. The base receives a null third argument.
  */
 public boolean isEnabled(Node node){return node instanceof PrefixStream;}

}
