/*
 * A node with a key, its hash fixed at construction, a mutable value, before and after neighbors
 * and a long stamp; equality compares key and value, while hashCode uses only the key's hash, so
 * it stays stable as value changes.
 */
package prirono.collection.util;

public final class Link {

	final Object key;
	final int hash;
	Object value;
	Link before;
	Link after;
	long stamp;

	@Override
	public boolean equals (final Object o) {
		final Link link = (Link) o;
		return ((key == link.key) || (key != null && key.equals (link.key))) && ((value == link.value) || (value != null && value.equals (link.value)));		
	}

	@Override
	public int hashCode(){
		return hash;
	}

	@Override
	public String toString() {
		return new StringBuilder ().append ("Link(").append (key).append (",").append (value).append (")").toString ();
	}

	public Link (Object k,Object v,long expires) {
		key = k;
		value = v;
		stamp = expires;
		// A null key gets a fixed hash constant.
		hash = (k == null) ? 1192227 : k.hashCode ();
	}
}
