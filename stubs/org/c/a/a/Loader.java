// Stand-in for the host's decompiler (outside code that no registry serves): the interface through
// which it asks for the bytes of a class by its internal name ("com/example/Foo"). The add-on never
// names this interface, only implements it (com.JarClassProvider), so it is named plainly here.
package org.c.a.a;

public interface Loader {

	boolean canLoad(String internalName);

	/** The class file's bytes, or null when there is no such class. */
	byte[] load(String internalName);
}
