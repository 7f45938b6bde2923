/*
 * Bundles a key, a value Class and an array flag in one mutable holder.
 */
package com.solvato.app;

public class IgnoredPreferencesKey {
	public String key;
	public Class type;
	public boolean array;
	public IgnoredPreferencesKey(String key, Class type, boolean array) {
		this.key = key;
		this.type = type;
		this.array = array;
	}
}
