/*
 * Supplies java.util.prefs root nodes backed by one properties file under the application folder.
 * create resolves and creates that file, then stores it in a static field, so every factory shares
 * it. userRoot later builds a FilePreferences root over whatever file is stored at that moment,
 * and systemRoot returns that same node.
 */
package com.solvato.app;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

public class FilePreferencesFactory implements PreferencesFactory 
 {

    /**
     * Overwritten by each getPreferencesFile call: true when the file was missing before that
     * call.
     */
    public    static boolean blankPreferences = false;
    protected static File                      preferencesFile;
    protected static Logger logger = Logger.getLogger(FilePreferencesFactory.class.getName());
    
    public FilePreferencesFactory() {
    }
    
    public static FilePreferencesFactory create(AppMetaData appMetaData) {
       FilePreferencesFactory fac = new FilePreferencesFactory();
       setPreferencesFile(getPreferencesFile(appMetaData));
       return fac;
    }
    
    public static String getPreferencesFileName(AppMetaData appMetaData) {
    	return AppPreferences.GetApplicationDataDirectory(appMetaData).getAbsolutePath() + File.separator + "data/settings.properties";
    }
    
    /** 
     *  Returns the settings configuration file, creating it if it does not exist.
     *  @return The absolute settings file.
     **/
    public static File getPreferencesFile(AppMetaData appMetaData) {
        String prefsFile =  getPreferencesFileName(appMetaData);
        File f = new File(prefsFile);
        // Read before the file is created below, so a second call for the same path reports false.
        blankPreferences = !f.exists();
        if (!f.exists()) {
        	try {
        		f.getParentFile().mkdirs();
        		f.createNewFile();
        	}
        	catch (IOException e) {
        		logger.log(Level.WARNING, "", e);
        	}
        }
        return new File(prefsFile).getAbsoluteFile();
    }

    /**
     * Returns true if no preferences file existed before.
     * @return true if the preferences are blank.
     */
    public static boolean isBlankPreferences() {
        return blankPreferences;
    }

    /**
     * Sets the preferences file.
     * @param _preferencesFile
     */
    public static void setPreferencesFile(File _preferencesFile) {
        FilePreferencesFactory.preferencesFile = _preferencesFile;
    }

    protected FilePreferences rootPreferences;
    
    public Preferences systemRoot() {
        return userRoot();
    }

    public Preferences userRoot() {
        // Built once per factory on first use; a later setPreferencesFile call does not change an
        // existing root.
        if (rootPreferences == null)
            rootPreferences = new FilePreferences(null, "", preferencesFile);
        return rootPreferences;
    }

}
