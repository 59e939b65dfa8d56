// PLACEHOLDER: written for real by issue 7
package abcd;

public class Vl {
	public static void j6(String path, String text) {
	}
}
