package prirono;

import prirono.util.Amounts;
import prirono.util.DurationFormatter;
import prirono.util.Numbers;

public final class SpeedFormatter implements Formatter
{
    /**
     * The kind is picked by flags & 0x800001e0, and bit 0x200 asks for the compact form. Any kind
     * not listed is formatted as a plain number.
     */
    public static String format(long value, int flags)
    {
        String str;
        boolean sloppy = (flags&0x200)!=0;
        switch (flags&0x800001e0)
        {
        case 96:
            str = sloppy ?
                    Numbers.formatCompact(value)
                :
                    Numbers.format(value);
            // If a compact number ends in a letter, 'B' is attached directly. Otherwise it is
            // separated by a space.
            if (!Character.isDigit(str.charAt(str.length()-1)))
                str += 'B';
            else
                str += " B";
            break;
            
        // Per-minute value in sixtieths. u1 is the tenths digit, and "023578" gives a rounded
        // hundredths digit. For example, 125 gives "2.08/m" and 90 gives "1.50/m", or "1.5/m" in
        // compact form.
        case 0x80000040:
            if (value < 0)
            {
                str = format(-value, flags);
                str = "-" + str;
            }
            else
            {
                int u = (int)(value%60);
                str = Numbers.format(value/60);
                if (u==0 && sloppy)
                {
                    str = str + "/m";
                }
                else
                {
                    int u1 = u/6;
                    int u2 = u%6;
                    if (u2==0 && sloppy ) 
                        str =str +'.'+ (char)('0'+u1) +"/m";
                    else 
                        str =str +'.'+ (char)('0'+u1) +"023578".charAt(u2) +"/m";
                }
            }
            break;
            
        case 0x80000060:
            // Scales by 5/18 (1000/3600) and formats the result as thousandths (kind 256) with
            // "/s". For example, 3600 becomes 1000, which prints as "1/s".
            str = format((value*5/18),(flags&0x200)|0x100) + "/s";
            break;
            
        case 64:
            if (sloppy)
            {
                str = Numbers.formatCompact(value);
                // A compact form ending in a suffix letter gets "b/s" attached directly.
                if (Character.isLetter(str.charAt(str.length()-1)))
                    str +="b/s";
                else
                    str +=" b/s";
            }
            else
            {
                str = Numbers.format(value) + " b/s";
            }
            break;

        case 0x80000020:
            // Recurses with only the compact bit, so it takes the default number format plus "/h".
            str = format(value,flags&0x200)+"/h";
            break;
        case 128:
            // Zero prints as a bare "0", with no unit.
            if (value == 0)
            {
                str = "0";
            }
            else
            {
                str = String.valueOf(value) + " %";
            }
            break;
            
        // The value is in millionths, so 10000 is 1 %. Compact form: multiples of 10000 give whole
        // percents, multiples of 1000 give one decimal, and values of at least 10,000,000 that are
        // multiples of 1,000,000 give a ratio such as "20/1".
        case 160:
            if (value == 0)
            {
                str = "0";
            }
            else
            {
                String p = "";
                if (value < 0)
                {
                    p = "-";
                    value = -value;
                }
                if (sloppy)
                {
                    if(value < 10000000 || value % 1000000 != 0)
                    {
                        if (value % 10000 == 0)
                        {
                            str = String.valueOf(p) + (value/10000) + " %";
                        }
                        else if (value % 1000 == 0)
                        {
                            long w = value / 1000;
                            str = String.valueOf(p) + (w/10) + "." + (w%10) + " %";
                        }
                        else
                        {
                            str = null;    
                        }
                    }
                    else
                    {
                        str = String.valueOf(p) + Numbers.format(value/1000000) + "/1";
                    }
                }
                else
                {
                    str = null;
                }
                if (str == null)
                {
                    // Values below 1000 or above 1,000,000 print as ppm. Otherwise the value
                    // prints as a percent with four decimals, where t zero-pads the digits. For
                    // example, 10005 gives "1.0005 %" and 12345 gives "1.2345 %".
                    if (value < 1000 || value > 1000000)
                    {
                        str = String.valueOf(p) + Numbers.format(value) + " ppm"; 
                    }
                    else
                    {
                        int v = (int)value;
                        String u = Integer.toString(v%10000);
                        String t = "000".substring(u.length()-1);
                        if (sloppy)
                        {
                            while (u.endsWith("0"))
                            {
                                u = u.substring(0,u.length()-1);
                            }
                        }
                        str = String.valueOf(p) + (v/10000) + "." + t + u + " %";
                    }
                }
            }
            break;
        // The value is in thousandths. 12050 prints as "12.050", or "12.05" in compact form. 12500
        // in compact form prints as "12.5", and 7 prints as "0.007".
        case 256:
        {
            if (value == 0)
            {
                str = "0";
                break;
            }
            String p;
            if (value < 0)
            {
                p = "-";
                value = -value;
            }
            else
            {
                p = "";
            }
            int v = (int)(value%1000);
            value = value/1000;
            // The compact form is used only when there is no fraction, so a suffix never comes
            // before a decimal part.
            str = p + (sloppy && v == 0 ?
                            Numbers.formatCompact(value)
                        :
                            Numbers.format(value)
                            );
            if (v != 0)
            {
                str += ".";
                if (!sloppy || (v % 10) != 0)
                {
                    if (v < 100)
                    {
                        str += "0";
                    }
                    if (v < 10)
                    {
                        str += "0";
                    }
                    str += v;
                }
                else
                {
                    if (v % 100 != 0)
                    {
                        if (v < 100)
                        {
                            str += "0";
                        }
                        str += v/10;
                    }
                    else
                    {
                        str += v/100;
                    }
                }
            }
            break;
        }
        case 224:
            str = sloppy ?
                    Amounts.formatCompact(value)
                :
                    Amounts.format(value);
            break;
        case 32:
            str = sloppy ?
                    DurationFormatter.formatDurationString(value)
                :
                    DurationFormatter.formatDurationDefault(value);
            break;
        default:
            str = sloppy ?
                    Numbers.formatCompact(value)
                :
                    Numbers.format(value);
            break;
        }
        return str;
    }
}
