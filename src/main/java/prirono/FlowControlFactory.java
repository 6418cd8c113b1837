/*
 * Chooses a SessionFactory from the flowcontrol setting, and passes parameters parsed from
 * flowcontrolpars to the configured factory.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.util.ArrayParser;
import prirono.util.IntRangeParser;
import prirono.util.ParseException2;

/**
 * Function to determine which Flow Control to use.
 */
public final class FlowControlFactory {

  public static SessionFactory createFlowControl(HashArrayMap system) {
    String fc = (String) system.lookup("flowcontrol");
    Object[] fcPars = null;
    String fch = (String) system.lookup("flowcontrolpars");
    if (fch != null) {
      try {
        // Each ';'-separated item goes through IntRangeParser; a parse error is swallowed and
        // leaves fcPars null.
        fcPars = (Object[]) new ArrayParser(new IntRangeParser(), ';').parse(fch);
      } catch (ParseException2 e) {
      }
    }
    if ("tcp".equals(fc))
      return new DefaultFactory();
    else if ("org".equals(fc))
      return new ProtocolFactory2();
    else {
      // A missing value or "new" selects the configured factory silently; any other unrecognized
      // name is logged first.
      if (fc != null && !"new".equals(fc))
        Log2.log("{%]pKH" + fc + "{%]WuL", 138);
      return new ConfiguredFactory(fcPars);
    }
  }
}
