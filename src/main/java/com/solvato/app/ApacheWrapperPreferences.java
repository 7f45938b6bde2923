package com.solvato.app;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.InvariantReloadingStrategy;

/**
 * Preferences node backed by one file, settings.txt, in the given directory. A child node shares its
 * parent's configuration, so every child path shares one flat key space.
 */
public class ApacheWrapperPreferences extends AbstractPreferences{
	private PropertiesConfiguration config;
	private File configFile;
	public ApacheWrapperPreferences(final AbstractPreferences parent, 
			final String name, File prefsDir) {
		super(parent, name);
		this.configFile = new File(prefsDir.getAbsolutePath() + File.separator + "settings.txt");
		if (parent instanceof ApacheWrapperPreferences) {
			this.config = ((ApacheWrapperPreferences) parent).config;
			return;
		}
		this.config = new PropertiesConfiguration();
		// A value is kept as one string, even when it holds a comma.
		this.config.setDelimiterParsingDisabled(true);
		this.config.setReloadingStrategy(new InvariantReloadingStrategy());
		this.config.setFile(this.configFile);
		// With auto-save on, each put is written to the file at once, so flush is not the only
		// point where data reaches disk.
		this.config.setAutoSave(true);
		try {
			// A missing file is created empty, so later loads and syncs find it.
			if(this.configFile.exists()){
				this.config.load();
			} else {
				this.config.save();
			}
		} catch (ConfigurationException e) {
			// A file that exists but can't be read is not written over: the node then keeps its
			// values in memory only, and flush fails.
			if (this.configFile.exists()) {
				this.config.setFileName(null);
			}
			e.printStackTrace();
		}
	}
	@Override
	protected void putSpi(String key, String value) {
		this.config.setProperty(key, value);
	}
	@Override
	protected String getSpi(String key) {
		return this.config.getProperty(key).toString();
	}
	@Override
	protected void removeSpi(String key) {
		this.config.setProperty(key, null);
	}
	@Override
	protected void removeNodeSpi() throws BackingStoreException {
		System.out.println("removeNodeSpi");
	}
	@Override
	protected String[] keysSpi() throws BackingStoreException {
		ArrayList<String> keyList = new ArrayList<String>();
		Iterator<String> it = this.config.getKeys();
		while(it.hasNext()){
			keyList.add(it.next());
		}
		String[] keys = new String[keyList.size()];
		return keyList.toArray(keys);
	}
	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		System.out.println("childrenNamesSpi");
		System.out.println("not yet implemented");
		return new String[]{};
	}
	@Override
	protected AbstractPreferences childSpi(String name) {
		return new ApacheWrapperPreferences(this, name, this.configFile.getParentFile());
	}
	@Override
	protected void syncSpi() throws BackingStoreException {
		try {
			this.config.refresh();
		} catch (ConfigurationException e) {
			// refresh has cleared the values: a file that exists but can't be read is not written over.
			if (this.configFile.exists()) {
				this.config.setFileName(null);
			}
			throw new BackingStoreException(e);
		}
	}
	@Override
	protected void flushSpi() throws BackingStoreException {
		try {
			System.out.println("flushPSI");
			this.config.save();
		} catch (ConfigurationException e) {
			throw new BackingStoreException(e);
		}
	}
}
