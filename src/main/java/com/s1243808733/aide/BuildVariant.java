/*
 * Reads the build variant stored for a project in the "ProjectService" preferences and maps it to
 * an int code.
 */
package com.s1243808733.aide;

import com.s1243808733.util.Utils;

import java.io.File;

public class BuildVariant {

    public static int UNKNOWN = 0;
    public static int RELEASE = 2;

    public static int DEBUG = 1;

    public static int getBuildVariant(File project) {
        if(project == null) {
            return UNKNOWN;
        }
        String key = "BuildVariant_"+project.getAbsolutePath();
        String value = Utils.getSp("ProjectService").getString(key, "");
        // This is a substring match, and "release" is tested first; a null project or a missing
        // key gives UNKNOWN.
        if(value.contains("release")) {
            return RELEASE;
        }
        else if(value.contains("debug")) {
            return DEBUG;
        }
        else {
            return UNKNOWN;
        }
    }
}
