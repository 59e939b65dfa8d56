// Stand-in for the host's decompiler (outside code that no registry serves): the holder of a
// decompiler switch that the add-on turns on before each run. The outline writer of this stand-in
// (org.c.a.a.a_2) has no such choice to make and does not read it.
package org.c.a.a.c.c.a.b;

public class a_2 {

	public static boolean a;
}
