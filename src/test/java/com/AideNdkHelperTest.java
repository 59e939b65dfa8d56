/*
 * Copies the compiled bytes of a nested class into a new jar and checks that
 * OpenFileHooks.openJarEntry turns that entry into text. The text names the class and its methods
 * with slashed names and descriptors. The test then checks the null or false answers for a missing
 * entry, a missing archive and a resource XML file.
 */
package com;

import static org.junit.Assert.*;

import abcd.OpenFileHooks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AideNdkHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The class the test puts in its jar. */
    public static class Sample {
        public String greet(String name) {
            return "hi " + name;
        }

        /**
         * Static and not public, so the text must show "static" with no access word, and the
         * int-array descriptor [I.
         */
        static int count(int[] values) {
            return values.length;
        }
    }

    @Test
    public void aClassOfAJarOpensAsTextNamingItsMethods() throws Exception {
        // Turns the binary name into the entry name com/AideNdkHelperTest$Sample.class, and the
        // bytes are read back from the test's own class path.
        String entry = Sample.class.getName().replace('.', '/') + ".class";
        File jar = tmp.newFile("lib.jar");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
                InputStream in = Sample.class.getClassLoader().getResourceAsStream(entry)) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(in.readAllBytes());
        }
        String text = OpenFileHooks.openJarEntry(jar.getPath(), entry);
        assertTrue(text, text.contains("class com/AideNdkHelperTest$Sample"));
        assertTrue(text, text.contains("public greet(Ljava/lang/String;)Ljava/lang/String;"));
        assertTrue(text, text.contains("static count([I)I"));

        // No such entry, or not a jar's class: the host gets nothing and opens the file itself.
        assertNull(OpenFileHooks.openJarEntry(jar.getPath(), "com/Missing.class"));
        // The same entry is asked for from a .zip path that was never created.
        assertNull(OpenFileHooks.openJarEntry(jar.getPath().replace(".jar", ".zip"), entry));
        assertFalse(OpenFileHooks.openFile(RuntimeEnvironment.getApplication(), "/p/app/src/main/res/values/strings.xml"));
    }
}
