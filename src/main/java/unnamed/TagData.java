/*
 * Named map of tag fields such as Title, Artist and Album, filled through put and read back as
 * strings by the getters.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class TagData {
	
	
	private String name;
	
	
	public Hashtable entries;
	
	
	
	
	public TagData(final String name) {
		this.entries = new Hashtable();
		this.name = name;
	}
	
	
	
	
	/**
	 * Copies the entry table, so later puts on either object leave the other alone, while the
	 * value objects themselves are shared.
	 */
	public TagData(final TagData source) {
		this.name = source.name;
		this.entries = new Hashtable();
		
		for(final Enumeration keys = source.entries.keys(); keys.hasMoreElements();) {
			final Object key = keys.nextElement();
			this.entries.put(key, source.entries.get(key));
		}
	}
	
	
	
	/**
	 * Returns null for a missing key; a value that is not a String throws ClassCastException.
	 */
	private String asString(final Object key) {
		final Object value = this.lookup(key);
		
		if(value == null) {
			return null;
		}
		
		else {
			return (String) value;
		}
	}
	
	
	public final String getTitle() {
		return this.asString("Title");
	}
	
	
	public final String getArtist() {
		return asString("Artist");
	}
	
	
	
	public final String getAlbum() {
		return asString("Album");
	}
	
	
	
	
	/**
	 * Produces "{ key: value, key: value }" in the Hashtable's enumeration order, which is not
	 * defined.
	 */
	public final String toString() {
		final StringBuffer buffer = new StringBuffer();
		final Enumeration keys = this.entries.keys();
		int i = 0;
		
		buffer.append("{ ");
		
		while(keys.hasMoreElements()) {
			final Object key = keys.nextElement();
			final Object value = this.lookup(key);
			
			if(i > 0) {
				buffer.append(", ");
			}
			
			buffer.append(key + ": " + value);
			
			++i;
		}
		
		buffer.append(" }");
		
		return buffer.toString();
	}
	
	
	
	
	/**
	 * Null values are skipped, since Hashtable rejects them, so any earlier value for the key
	 * stays.
	 */
	public final void put(final Object key, final Object value) {
		if(value != null) {
			this.entries.put(key, value);
		}
	}
	
	
	
	private Object lookup(final Object key) {
		return this.entries.get(key);
	}
	
	
}
