// Stand-in for the host's decompiler (outside code that no registry serves): the printer that keeps
// all the text the decompiler writes, read back through e().
package org.c.a.a.a.b;

public class b {

	private final StringBuilder text = new StringBuilder();

	public StringBuilder e() {
		return text;
	}
}
