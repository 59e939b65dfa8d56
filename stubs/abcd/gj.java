// PLACEHOLDER: written for real by issue 7
package abcd;

public class gj {
	public void j6(String dir, String item) {
	}

	public static String DW(Object a, Object b, String dir) {
		return null;
	}
}
