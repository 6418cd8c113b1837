package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.KeyComparator;
import prirono.collection.util.MapCollection;
import prirono.collection.util.MutableMap;
import prirono.collection.util.MutableMapLike;
import prirono.collection.util.ObjectCollection;
import prirono.util.ArrayUtils;
import prirono.util.TextBuilder;
import prirono.util.Transformer;
import prirono.util.xml.XmlNode;

/**
 * The Class ServerAddressSet keeps a set of server address alternatives.
 * 
 */
public abstract class ServerAddressSet
	implements Transformer {
    /**
     * <code>EMPTY</code> is the empty set.
     */
    public static final ServerAddressSet EMPTY = new EmptyUpdateSet();

    /**
     * Add a node to list of nodes, merging it into the last one when possible.
     * 
     * @param set
     *            the set to add to
     * @param as
     *            the as
     */
    private void addNode(final MutableMapLike set, 
                              final XmlNode as) {
        // When merging fails or the set is empty, as is passed to discard(). Otherwise canMerge
        // has already folded as into the last node.
        if (set.isEmpty() 
            || !canMerge((XmlNode)set.last(), as))
            set.discard(as);
    }

    /**
     * Checks if can merge; if so, merges b's address into a.
     * 
     * @param a
     *            the first node to compare for merging
     * @param b
     *            the second node to compare for merging
     * @return true, if successful
     */
    private boolean canMerge(
            final XmlNode a, 
            final XmlNode b) {
        // Only leaf nodes with the same name merge. b must carry an "ipp" value of the form
        // ip:ports.
        if ((a.getName() == b.getName()) 
            && (a.getChildren().isEmpty())
            && (b.getChildren().isEmpty())) {
            
            String ippB = b.getAttributeOrDefault("ipp",null);
            if (ippB == null)
            	return false;
            MapCollection attrs2B = b.getAttributes2();

            String resultIP;
            String resultPorts;
            
            MutableMap aMapAttrs2 = a.getAttributes2();

            // If a also uses ipp, both must have the same number of attributes. Otherwise a holds
            // ip and port in place of ipp, so it has one attribute more.
            if (a.hasAttribute("ipp")) {
                if(aMapAttrs2.size() != attrs2B.size()) {
                    return false;
                }

                String ippA = a.getAttributeOrDefault("ipp",null);
                int iidx = ippA.indexOf(':');                    
                resultIP = ippA.substring(0,iidx);
            	resultPorts = ippA.substring(iidx + 1);
            } else {
                if(aMapAttrs2.size() != (attrs2B.size()+1)) {
                    return false;
                } else {
                    resultIP      = a.getAttributeOrDefault("ip",null);
                    resultPorts   = a.getAttributeOrDefault("port",null);
                    // if we don't have the essential information - abort merge
                    if (resultIP == null || resultPorts == null)
                        return false;
                }
            }
            
            int iidx = ippB.indexOf(':');
            if (resultIP.equals(ippB.substring(0,iidx))) {
                BidirectionalCursor b2Iterator = attrs2B.valueIterator();
                while (b2Iterator.hasNext()) {
                    String key = (String)b2Iterator.next();
                	Object value = b2Iterator.currentValue();
                    // Every attribute of b except ipp must equal a's value, or nothing merges.
                    if (!key.equals("ipp")
                            && !value.equals(aMapAttrs2.lookup(key))) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            // a changes only after every check passed. Example: a ipp="h:80" and b ipp="h:81" give
            // a ip="h" and port="80,81".
            aMapAttrs2.remove("ipp");
            aMapAttrs2.put("ip",resultIP);
            aMapAttrs2.put("port",resultPorts + "," + ippB.substring(iidx + 1));
            return true;
        }
        return false;
    }

    /**
     * To xml.
     * 
     * @return the single node, or an "alternatives" node holding all nodes
     */
    public XmlNode 
    	toXmlNode() {
        MutableMapLike children = buildNodes();
        // A single node is returned bare; two or more get wrapped in "alternatives".
        return children.size() == 1 ? (XmlNode)children.first() :
            new XmlNode(
                    "alternatives", 
                    new HashArrayMap(), 
                    children);
    }

    /**
     * Resolve this set with a resolver, item by item.
     * 
     * @param res
     *            the resolver
     * @return the set of all resolved items
     */
    public ServerAddressSet resolve(
            final RequestHandler res) {
        Node[] items = getItems();
        CircularBuffer result = new CircularBuffer (items.length);
        for (int i = 0; i < items.length; i++) {
            ServerAddressSet that = res.resolve(items[i]);
            // Items that resolve to null are dropped; the results of the others are flattened into
            // one list.
            if (that != null) {
                Node[] uriArray = that.getItems();
                for (int ix = 0; ix < uriArray.length; ix++) {
                    result.add(uriArray[ix]);
                }
            }
        }

        if(result.isEmpty()) {
            return EMPTY;
        } else if (result.size() == 1) {
            return (Node)result.first();
        } else {
            Node[] uriArray = new Node[result.size()];            
            result.copyTo(uriArray); 
            return new UqSet(uriArray);
        }
    }

    /**
     * Make a set out of a collection of items and sets.
     * 
     * @param cs
     *            both single items and sets.
     * @return the alternative set
     */
    public static ServerAddressSet 
    	fromGroup(final ObjectCollection cs) {
        return fromIterator(cs.iterator());
    }

    
    /**
     * Make a set out of an array of items.
     *
     * @param array the array
     * @return the alternative set
     */
    public static ServerAddressSet of(Node[] array) {
        // Zero items give EMPTY and one item gives that node; only two or more build a UqSet.
        return
        ((array.length <= 0) ?
          EMPTY 
          : ( (array.length == 1) ? array[0] : (new UqSet(array)) )) ;
    }


    /**
     * Builds the list of XmlNode::s, grouping items with the same label and merging where possible.
     * 
     * @return the buildable nodes
     */
    public final MutableMapLike buildNodes() {
    	CircularBuffer nodes = new CircularBuffer();
        Node[] uqarr = getItems();
        String id = null;
        XmlNode xml = null;
        for (int i = 0; i < uqarr.length; i++) {
            Node item = uqarr[i];
            String last = id;
            id = item.label();
            {
            	XmlNode itemXmlNode2 = item.toXmlNode2();
                // Unlabelled items go straight into the top-level list. Because id stays null, the
                // next labelled item always opens a new group.
                if (id == null) {
                    addNode(nodes, itemXmlNode2);
                    id = null;
                } else {
                    // Consecutive items with the same label share one "serveraddrs" group. A label
                    // that comes back after another label starts a new group.
                    if (!id.equals(last)) {
                        xml = new XmlNode("serveraddrs");
                        xml.setAttribute("id", id);
                        nodes.add(xml);
                    }
                    addNode(xml.getChildren(), itemXmlNode2);
                }
            }
        }
        {
            return nodes;
        }
    }

    /**
     * From iterator.
     * 
     * @param i
     *            a list of things to wrap into a single alternatives set.
     * @return the alternative set (or EMPTY if i was empty)
     */
    private static ServerAddressSet fromIterator(Cursor i) {
        if(i.hasNext()) {
            CircularBuffer nodes = new CircularBuffer (i.size());
	        while (i.hasNext()) {
	            Object key = i.next();
	            if (key instanceof Node) {
	                nodes.add((Node)key);
	            } else {
	                // Nodes are added as they are and null entries are skipped. An iterator with
	                // no elements gives EMPTY.
	                if (key != null) {
	                    Node[] sub = ((ServerAddressSet)key).getItems();
	                    for (int ix = 0; ix < sub.length; ix++) {
	                        nodes.add(sub[ix]);
	                    }
	                }
	            }
	        }
	
	        Node[] temp = new Node[nodes.size()];
	        nodes.copyTo(temp);
	        return of(temp);
        } else {
            return EMPTY;
        }
    }

    /**
     * Checks whether this is the empty set.
     * 
     * @return true, if this is EMPTY
     */
    public final boolean isEmptySet() {
        // Identity check: only the EMPTY instance counts as the empty set.
        return this == EMPTY;
    }

    /**
     * Sort the nodes in this set according to some given comparator.
     * 
     * @param c
     *            the comparator to sort by
     * @return the alternative set -- itself, when it's sorted, otherwise the
     *         sorted one
     */
    public final ServerAddressSet sort(KeyComparator c) {
        ServerAddressSet result = this;
        if(size() > 1) {
	        Node[] uqarray = getItems();//immutable
	        // A single linear pass over adjacent pairs. If no pair is out of order, this set is
	        // returned unchanged.
	        for (int i = 1; i < uqarray.length; i++) {//current
	        	Object key = uqarray[i - 1];//previous
	        	if(c.compare(key, uqarray[i]) > 0) {
                    // The sort works on a clone, so the array returned by getItems() is not
                    // changed.
                    uqarray = (Node[])uqarray.clone();
                    ArrayUtils.sortWithComparator(c, uqarray);
	                result = new UqSet(uqarray);
	                break;
	            }
	        }
        }
        return result;
    }

    /**
     * To string.
     * 
     * @return the string
     */
    @Override
	public String toString() {
        return (transform( new TextBuilder() )).toString(); 
    }

    
    /**
     * Sets the nodes.
     * 
     * @param rn
     *            the new nodes
     */
    public abstract void setItems(
            Node[] rn);

    /**
     * Gets the nodes.
     * 
     * @return the nodes
     */
    public abstract Node[] getItems();

    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
	public abstract boolean equals(Object obj);

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
	public abstract int hashCode();

    /**
     * Size.
     * 
     * @return the number of items
     */
	public abstract int size();

    /**
     * Iterator.
     * 
     * @return the cursor over the items
     */
	public abstract BidirectionalCursor iterator();
}
