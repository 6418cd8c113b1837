/*
 * A problem identifier with optional string arguments. It converts to and from a "pitem" XML
 * element carrying one "parg" child per argument, and renders as text like id{a,b}. args is null,
 * not empty, when there are no arguments; toString and toXml both treat null as absent.
 */
package prirono;

import prirono.util.xml.XmlElement2;
import prirono.util.xml.XmlItem;
import prirono.util.xml.XmlNode;

public final class ProblemItem implements XmlItem
{
    public final String problemId;
    public final String[] args;

    public ProblemItem(String problemId, String[] args)
    {
        this.problemId= problemId;
        this.args= args;
    }

    public static ProblemItem fromXml(XmlElement2 node) throws prirono.util.ParseException2
    {
        node.checkName("pitem");
        prirono.collection.util.ObjectCollection argNodes= node.getChildrenNamed("parg");
        // Stays null when no parg children exist. An item built with an empty array therefore
        // round-trips through toXml and fromXml with null args.
        String[] args= (String[])null;
        if (!argNodes.isEmpty()) {
            args= new String[argNodes.size()];
            prirono.collection.util.Cursor cursor= argNodes.iterator();
            // Loops args.length times, which equals the collection size, so cursor.next is called
            // exactly once per child.
            for (int i= 0; i < args.length; i++) {
                args[i]= ((XmlElement2)cursor.next()).getRequiredAttribute("arg");
            }
        }
        return new ProblemItem(node.getRequiredAttribute("problemid"), args);
    }

    @Override
    public String toString()
    {
        // With id "x" and args {"a","b"} the result is "x{a,b}". Null args give "x" and an empty
        // array gives "x{}".
        final prirono.util.TextBuilder text= new prirono.util.TextBuilder();
        text.append(this.problemId);
        if (this.args != null) {
            text.append("{");
            for (int i= 0; i < this.args.length; i++) {
                if (i != 0) {
                    text.append(",");
                }
                text.append(this.args[i]);
            }
            text.append("}");
        }
        return "" + text;
    }

    @Override
    public XmlNode toXml()
    {
        XmlNode node= new XmlNode("pitem");
        node.setAttribute("problemid", this.problemId);
        if (this.args != null) {
            for (int i= 0; i < this.args.length; i++) {
                node.addChild(new XmlNode("parg").setAttribute("arg", this.args[i]));
            }
        }
        return node;
    }
}
