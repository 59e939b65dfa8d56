/*
 * Serves class bytes out of an open zip by turning each internal name into the entry name plus
 * ".class". canLoad and load look up the same entry, so they agree on which classes exist.
 */
package com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Hands the host's decompiler the classes of a jar, by their internal names ("com/example/Foo").
 */
public class JarClassProvider implements org.c.a.a.Loader {

	/**
	 * This class never closes the zip; it must stay open for as long as lookups can happen.
	 */
	private final ZipFile zipFile;

	public JarClassProvider(ZipFile zipFile) {
		this.zipFile = zipFile;
	}

	@Override
	public boolean canLoad(String internalName) {
		return zipFile.getEntry(internalName + ".class") != null;
	}

	@Override
	public byte[] load(String internalName) {
		ZipEntry entry = zipFile.getEntry(internalName + ".class");
		// A missing entry gives null rather than an exception, matching canLoad returning false.
		if (entry == null)
			return null;
		try (InputStream in = zipFile.getInputStream(entry)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// A read may return fewer bytes than the buffer holds, so only the n bytes read are
			// copied; -1 marks the end of the entry.
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			// load declares no checked exception, so read failures surface unchecked.
			throw new UncheckedIOException(e);
		}
	}
}
