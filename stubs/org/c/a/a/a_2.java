// Stand-in for the host's decompiler (outside code that no registry serves): it writes a class's
// outline (declarations and bytecode, as ASM's Textifier prints them) instead of Java source.
package org.c.a.a;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UTFDataFormatException;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.util.Textifier;
import org.objectweb.asm.util.TraceClassVisitor;

public class a_2 {

	/**
	 * Writes the outline of the class {@code internalName}, read through {@code loader}, into
	 * {@code printer}.
	 */
	public void a(Loader loader, org.c.a.a.a.b.b printer, String internalName) throws UTFDataFormatException {
		byte[] bytes = loader.canLoad(internalName) ? loader.load(internalName) : null;
		if (bytes == null) {
			throw new IllegalArgumentException("Class not found: " + internalName);
		}
		StringWriter out = new StringWriter();
		new ClassReader(bytes).accept(new TraceClassVisitor(null, new Textifier(), new PrintWriter(out)), 0);
		printer.e().append(out);
	}
}
