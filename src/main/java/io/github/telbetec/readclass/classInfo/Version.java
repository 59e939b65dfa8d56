/*
 * Holds the library version string that getVersion returns.
 */
package io.github.telbetec.readclass.classInfo;

public class Version {
    public static final String Version = "1.5.1-beta";

    /**
     * 获取版本
     */
    public static String getVersion() {
        return Version;
    }
}
