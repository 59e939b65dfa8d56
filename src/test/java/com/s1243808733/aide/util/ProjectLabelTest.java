/*
 * Checks how ProjectUtils.getAppLabelFromProject finds an app's label in two project layouts. In a
 * Gradle module the manifest sits under src/main, and its @string reference is resolved from
 * res/values/strings.xml. In an Eclipse project the manifest sits at the top and holds the label
 * as plain text. An unresolved reference, or a folder without a manifest, gives null.
 */
package com.s1243808733.aide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectLabelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Declares the android namespace so the label attribute is read as android:label.
     */
    private static final String NS = "xmlns:android=\"http://schemas.android.com/apk/res/android\"";

    @Test
    public void labelOfGradleModuleEclipseProjectAndMissingOnes() throws Exception {
        File module = new File(tmp.getRoot(), "Demo/app");
        FileIOUtils.writeFileFromString(new File(module, "src/main/AndroidManifest.xml"),
                "<manifest " + NS + "><application android:label=\"@string/app_name\"/></manifest>");
        // The "title" string comes first, so a correct result shows the lookup goes by name and
        // not by position.
        FileIOUtils.writeFileFromString(new File(module, "src/main/res/values/strings.xml"),
                "<resources><string name=\"title\">No</string><string name=\"app_name\">My Demo</string></resources>");
        assertEquals("My Demo", ProjectUtils.getAppLabelFromProject(module));

        File eclipse = tmp.newFolder("Old");
        FileIOUtils.writeFileFromString(new File(eclipse, "AndroidManifest.xml"),
                "<manifest " + NS + "><application android:label=\"Old App\"/></manifest>");
        // A literal label is returned as it stands, with no lookup.
        assertEquals("Old App", ProjectUtils.getAppLabelFromProject(eclipse));

        // a reference to a string that is not there, and a project without a manifest
        FileIOUtils.writeFileFromString(new File(eclipse, "AndroidManifest.xml"),
                "<manifest " + NS + "><application android:label=\"@string/gone\"/></manifest>");
        // The reference names a string that no strings.xml holds, so the result is null rather
        // than the raw reference.
        assertNull(ProjectUtils.getAppLabelFromProject(eclipse));
        assertNull(ProjectUtils.getAppLabelFromProject(tmp.newFolder("Empty")));
    }
}
