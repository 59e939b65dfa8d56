/*
 * Writes a folder tree into one zip stream. doZip checks the source, creates the target's folder
 * and writes the optional top-level folder entry. addDir then recurses, passing the growing name
 * prefix. Each subfolder is written as a name ending in "/" before its contents, and each file
 * keeps its modification time.
 */
package com.yt.plugin.translate;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilApache {

    /**
     * Zips the folder srcDir into zipPath, entry names in UTF-8. With includeTopDir the entries
     * start with the folder's own name ("MyApp/app/build.gradle"), otherwise with its contents
     * ("app/build.gradle"). Empty folders are kept. A zip that fails is deleted.
     */
    public static void doZip(String srcDir, String zipPath, boolean includeTopDir) throws IOException {
        File src = new File(srcDir);
        if (!src.isDirectory()) {
            throw new FileNotFoundException(srcDir);
        }
        File zipFile = new File(zipPath);
        // Taking the absolute file first gives a bare name such as "out.zip" a parent as well, so
        // mkdirs can create the target's folder before the stream is opened.
        File parent = zipFile.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // ok turns true only after every entry is written. If addDir throws, finally closes the
        // stream, deletes the partial zip, and the exception still reaches the caller.
        boolean ok = false;
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            String prefix = includeTopDir ? src.getName() + "/" : "";
            if (includeTopDir) {
                zos.putNextEntry(new ZipEntry(prefix));
                zos.closeEntry();
            }
            // The absolute zip path is passed down so that each level of the recursion can compare
            // every listed file with it.
            addDir(zos, src, prefix, zipFile.getAbsoluteFile());
            ok = true;
        } finally {
            zos.close();
            if (!ok) {
                zipFile.delete();
            }
        }
    }

    private static void addDir(ZipOutputStream zos, File dir, String prefix, File zipFile) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null for a folder it cannot read. That case stops the whole zip with an
        // IOException, so the folder is never silently skipped.
        if (files == null) {
            throw new IOException("Cannot list " + dir);
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            // The zip itself is left out when it is written inside the folder.
            if (file.getAbsoluteFile().equals(zipFile)) {
                continue;
            }
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                addDir(zos, file, name + "/", zipFile);
            } else {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(file.lastModified());
                zos.putNextEntry(entry);
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                zos.closeEntry();
            }
        }
    }
}
