package com.s1243808733.aide.util;

/**
 * A component to register in the manifest: its android:name, either ".Main" (in the app's
 * package) or the full class name.
 */
public class ManifestComponent {

    public String name;
}
