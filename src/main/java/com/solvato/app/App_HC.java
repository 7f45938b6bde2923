/*
 * Compares dotted version strings numerically, part by part.
 */
package com.solvato.app;

import java.util.logging.Level;
import java.util.logging.Logger;

public class App_HC {
    private static Logger logger = Logger.getLogger(App_HC.class.getName());
    
    /**
     * Returns 1, -1 or 0. A missing part counts as 0, so "1.2" equals "1.2.0", and "1.10" beats
     * "1.9" because parts compare as numbers. A part that is not a number is logged and also
     * counts as 0.
     */
    public static int compareVersions(String v1, String v2) {
        String[] v1Split = v1.split("\\.");
        String[] v2Split = v2.split("\\.");
        int length = v1Split.length;
        if (v2Split.length > length)
            length = v2Split.length;
        for (int i=0; i<length; i++) {
            int v1N = 0;
            int v2N = 0;
            if (v1Split.length > i) {
                try {
                    v1N = Integer.valueOf(v1Split[i]);
                }
                catch (NumberFormatException e) {
                    logger.log(Level.WARNING,"",e);
                }
            }
            if (v2Split.length > i) {
                try {
                    v2N = Integer.valueOf(v2Split[i]);
                }
                catch (NumberFormatException e) {
                    logger.log(Level.WARNING,"",e);
                }
            }
            if (v1N > v2N)
                return 1;
            if (v1N < v2N)
                return -1;
        }
        return 0;
    }
    
}
