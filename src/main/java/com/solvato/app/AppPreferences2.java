/*
 * Base class for application preferences: it finds a per-user folder under the platform
 * application-data root and keeps a Commons Configuration properties file at
 * data/settings.properties inside it. The log-file and licence paths come from the same folder.
 * The constructor loads or creates that file through createUserPrefs, turns on auto-save and
 * registers itself as listener, so each property set through getUserPrefs is written to disk and
 * reported to configurationChanged. The static useMajorVersionForAppDirectory flag fixes the
 * folder name for every instance and static helper. Several methods return early when loading
 * failed and userPrefs is null.
 */
package com.solvato.app;

import com.bley.nativeX.Native_HC;
import com.solvato.jnative.JNative;
import com.solvato.util.UMLocale;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.commons.configuration.reloading.InvariantReloadingStrategy;

public abstract class AppPreferences2 implements ConfigurationListener {
    /**
     * Property name carried by the event that preferencesChanged builds, so an override of
     * configurationChanged can tell that call apart from a real property change.
     */
    public static final String PREFERENCES_CHANGED = "preferences_changed";
    protected static final String DIRECTORY_NAME_LOGFILES = "logfiles";
    protected static final String DIRECTORY_NAME_LICENCE = "";
    
    protected Logger logger;
    
    /**
     * Shared by all instances and static helpers: when true, app name "Foo" with major version 3
     * gives folder "Foo3"; when false, just "Foo". Set it before construction, since the
     * constructor already resolves the path.
     */
    public static boolean useMajorVersionForAppDirectory = true;
    
    private AppMetaData appMetaData;
    
    protected File configFile;
    
    protected synchronized void createUserPrefs() {
        // Resolves to <application folder>/data/settings.properties; GetApplicationDataDirectory
        // creates the application folder but not the data subfolder.
        configFile = new File(GetApplicationDataDirectory(appMetaData).getAbsolutePath() + File.separator + "data", "settings.properties");
        if(!configFile.exists()) {
            try {
                // An empty file is created so the configuration below has something to load; a
                // failure here is only printed.
                configFile.getParentFile().mkdirs();
                configFile.createNewFile();
                System.out.println("configFile.canRead() = " + configFile.canRead());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        try {
            userPrefs = new PropertiesConfiguration(configFile);
        } catch (ConfigurationException e1) {
            // The preferences stay null, and the file that can't be read is not written over.
            e1.printStackTrace();
            return;
        }
        // The invariant strategy never reloads from disk, so edits made to the file by another
        // process are not picked up while running.
        this.getUserPrefs().setReloadingStrategy(new InvariantReloadingStrategy());
        // With auto-save on, each property change through getUserPrefs rewrites the whole file.
        this.getUserPrefs().setAutoSave(true);
        try {
            // Only true when creating the empty file failed above; the configuration then tries to
            // write it itself.
            if(!configFile.exists()) {
                getUserPrefs().save();
            }
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        // Registered last, so configurationChanged only sees changes made after loading finished.
        getUserPrefs().addConfigurationListener(this);
    }
    
    protected AppPreferences2(AppMetaData appMetaData) {
        this.appMetaData = appMetaData;
        // createUserPrefs runs before logger is assigned, so it must not log; an override of it in
        // a subclass also runs before that subclass's own field initializers.
        synchronized(this) {
            createUserPrefs();
            this.logger = Logger.getLogger(getClass().getName());
        }
    }
    
    

    protected PropertiesConfiguration userPrefs;
    
    public synchronized PropertiesConfiguration getUserPrefs() {
        return userPrefs;
    }
    
    public synchronized void setUserPrefs(PropertiesConfiguration userPrefs) {
        this.userPrefs = userPrefs;
    }
    
    /**
     * Does nothing when the settings failed to load; the listener is not kept, so it is lost if
     * setUserPrefs later installs another configuration.
     */
    public void addConfigurationListener(ConfigurationListener configurationListener) {
        if (getUserPrefs() != null) {
            getUserPrefs().addConfigurationListener(configurationListener);
        }
    }
    

    public abstract PropertiesConfiguration getAppPreferences();

    protected abstract void createDefaultPreferences();

    protected abstract int getKeyCount();
     
    
    /**
     * Empty by default; subclasses override it to react to setting changes and to the event built
     * by preferencesChanged.
     */
    public void configurationChanged(ConfigurationEvent configurationEvent) {
    }
    
    
    /**
     * A failure is only printed, so callers cannot tell whether the export worked.
     */
    public void exportPreferences(File file) {
        if (getUserPrefs() == null)
            return;
        try {
            getUserPrefs().save(file);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The folder that holds settings.properties; unlike the log-file getters it is not created
     * here.
     */
    public File getAppDataDirectory() {
        return new File(getAppUserDirectory().concat(File.separator).concat("data"));
    }
    
    public String getAppLogfilesDirectory() {
        String dir = getApplicationDataDirectory().getAbsolutePath();
        String s = dir + File.separator + AppPreferences2.DIRECTORY_NAME_LOGFILES;
        File f = new File(s);
        if (!f.exists())
            f.mkdirs();
        return s;
    }
    
    /**
     * This checks the directory that GetApplicationDataDirectory gives. It never creates the directory.
     */
    public static boolean isApplicationDataDirectoryExists(AppMetaData appMetaData) {
        File appDataDir = JNative.getAppDataDirectory();
        // Call this before any getter that goes through GetApplicationDataDirectory, because those
        // create the folder and this would then return true.
        File dir = new File(appDataDir.getAbsolutePath().concat(File.separator).concat(appMetaData.getAppName()+(useMajorVersionForAppDirectory ? appMetaData.getAppMajorVersion() : "")));
        return dir.exists();
    }

    public String getAppNameAndVersion() {
        return getAppName() + " " + getAppVersion();
    }

    public String getAppVersion() {
        return appMetaData.getAppVersion();
    }

    public String getAppName() {
        return appMetaData.getAppName();
    }
    
    public int getAppMajorVersion() {
        return appMetaData.getAppMajorVersion();
    }

    public File getApplicationDataDirectory() {
        return GetApplicationDataDirectory(appMetaData);
    }
    
    public static File GetApplicationDataDirectory(AppMetaData appMetaData) {
        File dir = null;
        File appDataDir = JNative.getAppDataDirectory();
        if (useMajorVersionForAppDirectory)
            dir = new File(appDataDir.getAbsolutePath().concat(File.separator).concat(appMetaData.getAppName()+appMetaData.getAppMajorVersion()));
        else
            dir = new File(appDataDir.getAbsolutePath().concat(File.separator).concat(appMetaData.getAppName()));
        // The result of mkdirs is not checked, so the returned folder may still be missing when
        // creation fails.
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
    
    /**
     * Builds the same folder name under the root from Native_HC.getPreferencesDirectory and never
     * creates it.
     */
    public File getOldApplicationDataDirectory() {
        File dir = null;
        File appDataDir = Native_HC.getPreferencesDirectory();
        if (useMajorVersionForAppDirectory)
            dir = new File(appDataDir.getAbsolutePath().concat(File.separator).concat(getAppName()+getAppMajorVersion()));
        else
            dir = new File(appDataDir.getAbsolutePath().concat(File.separator).concat(getAppName()));
        return dir;
    }
    
    public String getAppUserDirectory() {
        return getApplicationDataDirectory().getAbsolutePath();
    }

    public String getAppWebsite() {
        return appMetaData.getAppWebsite();
    }

    /**
     * Reads res/locales relative to the working directory and returns one locale per matching file
     * that isLocaleSupported accepts; a missing folder gives an empty vector.
     */
    public Vector<UMLocale> getAvailableLocales() {
        Vector<UMLocale> locales = new Vector<UMLocale>(10);

        File i18nDir = new File("res/locales");
        FilenameFilter ffXML = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith("xml");
            }
        };
        if (i18nDir.exists()) {
            File[] i18nsF = i18nDir.listFiles(ffXML);
            // The dots are not escaped, so "." matches any character; for "i18n_de.xml" group 3 is
            // "de", for "i18n.xml" it is empty.
            Pattern pat = Pattern.compile("(i18n)(_?)(.*)(.xml)");
            for (File i18nFile : i18nsF) {
                Matcher mat = pat.matcher(i18nFile.getName());
                if (mat.matches()) {
                    String localeExtension = mat.group(3);
                    UMLocale loc;
                    if (localeExtension.length() <= 0) {
                        loc = new UMLocale(Locale.ENGLISH);
                    }
                    else {
                        loc = new UMLocale(new Locale(localeExtension));
                    }

                    try {
                        // A file whose URL cannot be formed is logged and skipped; the remaining
                        // files are still read.
                        if (isLocaleSupported(i18nFile.toURL()))
                            locales.add(loc);
                    }
                    catch (MalformedURLException e) {
                        logger.log(Level.WARNING, "Error while reading i18n-file", e);
                    }
                }
            }
        }
        return locales;
    }
    
    protected abstract boolean isLocaleSupported(URL i18nFile);

    /**
     * Returns the application folder itself, which GetApplicationDataDirectory has already
     * created.
     */
    public String getLicenceKeyDirectory() {
        String dir = getApplicationDataDirectory().getAbsolutePath();
        File f = new File(dir);
        if (!f.exists())
            f.mkdirs();
        return dir;
    }

    public void importPreferences(File file) {
        if (getUserPrefs() == null)
            return;
        // The source file is loaded fully before copy, so a read failure leaves the settings
        // untouched; with auto-save on, each copied property writes the settings file.
        try {
            // copy sets each of the file's properties, replacing a value already held.
            getUserPrefs().copy(new PropertiesConfiguration(file));
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    public void preferencesChanged() {
        if (getUserPrefs() == null)
            return;
        // Calls configurationChanged directly instead of firing on the configuration, so listeners
        // added through addConfigurationListener never see it; false marks an after-change event.
        configurationChanged(new ConfigurationEvent(getUserPrefs(), AbstractConfiguration.EVENT_SET_PROPERTY, PREFERENCES_CHANGED, "true", false));
    }

    public String getLogfilesDirectory() {
        String dir = getApplicationDataDirectory().getAbsolutePath();
        String s = dir + File.separator + AppPreferences2.DIRECTORY_NAME_LOGFILES;
        File f = new File(s);
        if (!f.exists())
            f.mkdirs();
        return s;
    }

    /**
     * Settings count as present only when they loaded and hold at least one key.
     */
    protected boolean isPreferencesExists(PropertiesConfiguration prefs) {
        if (prefs == null)
            return false;

        return !prefs.isEmpty();
    }

}
