/*
 * Serializes typed reads and writes on one shared PropertiesConfiguration: each accessor takes
 * this wrapper's monitor and then delegates to the configuration, so callers on different threads
 * see each get or put as one step. setConfig can swap in another configuration at any time, and
 * later calls use the new one.
 */
package com.solvato.app;

import org.apache.commons.configuration.PropertiesConfiguration;

public class ApacheConfigurationWrapper {
	private PropertiesConfiguration config;
	/**
	 * Hands out the configuration itself; calls made on it directly don't take this wrapper's
	 * lock.
	 */
	public  synchronized PropertiesConfiguration getConfig() {
		return config;
	}
	public  synchronized void setConfig(PropertiesConfiguration config) {
		this.config = config;
	}
	/**
	 * config must not be null, since every accessor dereferences it without a check.
	 */
	public ApacheConfigurationWrapper(final PropertiesConfiguration config){
		this.config = config;
	}
	/**
	 * defaultValue comes back only when the key is absent; a stored value that can't be read as a
	 * long makes the configuration throw instead.
	 */
	public synchronized long getLong(final String key, final long defaultValue){
		return this.config.getLong(key, defaultValue);
	}
	public synchronized void putLong(final String key, final long value){
		this.config.setProperty(key, value);
	}
	public synchronized String get(final String key, final String defaultValue){
		return this.config.getString(key, defaultValue);
	}
	public synchronized void put(final String key, final String value){
		this.config.setProperty(key, value);
	}
	public synchronized void putInt(final String key, final int value){
		this.config.setProperty(key, value);
	}
	public synchronized boolean getBoolean(final String key, final boolean defaultValue){
		return this.config.getBoolean(key, defaultValue);
	}
	public synchronized void putBoolean(final String key, final boolean value){
		this.config.setProperty(key, value);
	}
	public synchronized double getDouble(final String key, final double defaultValue){
		return this.config.getDouble(key, defaultValue);
	}
	public synchronized void putDouble(final String key, final double value){
		this.config.setProperty(key, value);
	}
	public synchronized int getInt(final String key, final int defaultValue){
		return this.config.getInt(key, defaultValue);
	}
	public synchronized void setProperty(final String key, final String value){
		this.config.setProperty(key, value);
	}
	public synchronized String getString(final String key, final String defaultValue){
		return this.config.getString(key, defaultValue);
	}
	public synchronized String getString(final String key){
		return this.config.getString(key);
	}
}
