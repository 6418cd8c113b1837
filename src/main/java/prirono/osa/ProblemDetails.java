/*
 * Holds a failure description: an optional debug text and errno, plus a map from problem id to its
 * string arguments. It is filled either from a problem XML element, possibly nested inside another
 * element, or through the chained add and set methods, and it is read back through the Problem
 * interface. copy builds a new map holding the same ids and argument arrays.
 */
package prirono.osa;

import prirono.collection.util.Cursor;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.ObjectCollection;
import prirono.util.PropertyDump;
import prirono.util.xml.XmlNode;

public final class ProblemDetails implements Problem {
    private String debug;
    private String errno;
    private int priority;
    private HashArrayMap problemArgs;

    protected void loadFromXml(XmlNode node) {
        // Resets the arguments, so loading discards anything added earlier.
        this.problemArgs = new HashArrayMap();
        ObjectCollection problems;
        // A wrapper element such as prirono-deny is searched for its first problem child. If it
        // has none, the wrapper itself supplies debug and errno but contributes no problem ids.
        if (node != null && !node.getName().equals("problem")) {
            problems = node.getChildrenNamed("problem");
            if (!problems.isEmpty()) {
                node = (XmlNode) problems.first();
            }
        }

        if (node == null) {
            this.debug = null;
        } else {
            this.debug = node.getAttributeOrDefault("debug", "");
            this.errno = node.getAttributeOrDefault("errno", "");
            // An empty debug attribute is stored as null, which makes toString leave out the
            // parenthesized errno and debug part.
            if (this.debug.equals("")) {
                this.debug = null;
            }

            if (node.getName().equals("problem")) {
                Cursor items = node.getChildrenNamed("pitem").iterator();

                while (items.hasNext()) {
                    XmlNode itemNode = (XmlNode) items.next();
                    // pitem elements without a problemid are skipped, and a repeated problemid
                    // replaces the earlier arguments.
                    String problemId = itemNode.getAttributeOrDefault("problemid", (String) null);
                    if (problemId != null) {
                        problems = itemNode.getChildrenNamed("parg");
                        Object[] argNodes = problems.toArray();
                        String[] args = new String[argNodes.length];

                        for (int i = 0; i < args.length; ++i) {
                            // Arguments keep the document order of their parg elements; a missing
                            // arg attribute becomes an empty string.
                            args[i] = ((XmlNode) argNodes[i]).getAttributeOrDefault("arg", "");
                        }

                        this.problemArgs.put(problemId, args);
                    }
                }
            }

        }
    }

    @Override
    public String getArgument(String key, int index) {
        String[] args = (String[]) this.problemArgs.lookup(key);
        // Returns null both for an unknown key and for an index past the end, for example index 2
        // of a two-argument entry.
        return args != null && args.length > index ? args[index] : null;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Object[] keys = this.problemArgs.toArray();

        String key;
        for (int i = 0; i < keys.length; ++i) {
            key = (String) keys[i];
            String[] args = (String[]) this.problemArgs.lookup(key);
            if (buffer.length() > 0) {
                buffer.append(", ");
            }

            if (args.length > 0) {
                // Each key is followed by PropertyDump's array form of its arguments, and entries
                // are joined with commas. The errno and debug suffix is added only when debug is
                // non-null.
                buffer.append(key + PropertyDump.formatArray(args));
            } else {
                buffer.append(key);
            }
        }

        key = buffer.toString();
        return this.debug != null ? key + " (" + this.errno + ", " + this.debug + ")" : key;
    }

    protected ProblemDetails copy() {
        ProblemDetails copy = new ProblemDetails();
        copy.debug = this.debug;
        copy.errno = this.errno;
        Object[] keys = this.problemArgs.toArray();

        for (int i = 0; i < keys.length; ++i) {
            String key = (String) keys[i];
            copy.addProblemWithArgs(key, (String[]) this.problemArgs.lookup(key));
        }

        return copy;
    }

    protected ProblemDetails(XmlNode node) {
        this();
        this.loadFromXml(node);
    }

    @Override
    public int numArguments(String key) {
        // -1 tells an absent id apart from one that is present with zero arguments.
        return this.problemArgs.contains(key) ? ((String[]) this.problemArgs.lookup(key)).length : -1;
    }

    /**
     * Stops at the first id not present; an empty array gives true.
     */
    protected boolean allHaveProblemIds(String[] ids) {
        boolean result = false;

        for (int i = 0; i < ids.length; ++i) {
            if (!this.hasProblemId(ids[i])) {
                return result;
            }
        }

        result = true;
        return result;
    }

    protected ProblemDetails addProblem(String problemId) {
        return this.addProblemWithArgs(problemId, new String[0]);
    }

    protected ProblemDetails addProblemWithArgs(String problemId, String[] args) {
        // put replaces the arguments of an id that is already present.
        this.problemArgs.put(problemId, args);
        return this;
    }

    protected void setPriority(int priority) {
        this.priority = priority;
    }

    protected ProblemDetails setDebug(String debug) {
        this.debug = debug;
        return this;
    }

    protected ProblemDetails() {
        this.priority = 0;
        this.problemArgs = new HashArrayMap();
    }

    @Override
    public boolean hasProblemId(String key) {
        return this.problemArgs.contains(key);
    }

    @Override
    public boolean isEmpty() {
        return this.problemArgs.isEmpty();
    }
}
