package com.solvato.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeSet;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * Preferences node backed by one properties file. All nodes of a tree share the root's
 * properties: a key of the node "/a/b" is stored as "a/b/key", a key of the root as it is.
 * flush writes the file, sync reads it again.
 */
public class FilePreferences extends AbstractPreferences {
	private File file;
	private Properties properties;
	private String prefix;

	public FilePreferences(final AbstractPreferences parent, final String name, File file) {
		super(parent, name);
		this.file = file;
		if (parent == null) {
			this.properties = new Properties();
			this.prefix = "";
			try {
				syncSpi();
			} catch (BackingStoreException e) {
				e.printStackTrace();
			}
		} else {
			this.properties = ((FilePreferences) parent).properties;
			this.prefix = absolutePath().substring(1) + "/";
		}
	}
	@Override
	protected void putSpi(String key, String value) {
		this.properties.setProperty(this.prefix + key, value);
	}
	@Override
	protected String getSpi(String key) {
		return this.properties.getProperty(this.prefix + key);
	}
	@Override
	protected void removeSpi(String key) {
		this.properties.remove(this.prefix + key);
	}
	@Override
	protected void removeNodeSpi() throws BackingStoreException {
		// The keys of the nodes below go too.
		this.properties.keySet().removeIf(k -> ((String) k).startsWith(this.prefix));
	}
	@Override
	protected String[] keysSpi() throws BackingStoreException {
		ArrayList<String> keys = new ArrayList<String>();
		for (String k : this.properties.stringPropertyNames()) {
			if (k.startsWith(this.prefix) && k.indexOf('/', this.prefix.length()) < 0)
				keys.add(k.substring(this.prefix.length()));
		}
		return keys.toArray(new String[keys.size()]);
	}
	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		TreeSet<String> names = new TreeSet<String>();
		for (String k : this.properties.stringPropertyNames()) {
			int slash = k.indexOf('/', this.prefix.length());
			if (k.startsWith(this.prefix) && slash >= 0)
				names.add(k.substring(this.prefix.length(), slash));
		}
		return names.toArray(new String[names.size()]);
	}
	@Override
	protected AbstractPreferences childSpi(String name) {
		return new FilePreferences(this, name, this.file);
	}
	@Override
	protected void syncSpi() throws BackingStoreException {
		Properties read = new Properties();
		if (this.file.exists()) {
			try (InputStream in = new FileInputStream(this.file)) {
				read.load(in);
			} catch (IOException e) {
				throw new BackingStoreException(e);
			}
		}
		// The same object stays shared by all nodes, so its content is replaced.
		this.properties.clear();
		this.properties.putAll(read);
	}
	@Override
	protected void flushSpi() throws BackingStoreException {
		try (OutputStream out = new FileOutputStream(this.file)) {
			this.properties.store(out, null);
		} catch (IOException e) {
			throw new BackingStoreException(e);
		}
	}
}
