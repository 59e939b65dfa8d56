// PLACEHOLDER: written for real by issue 7
package com.aide.ui;

public class U {
	public static U vy() {
		return null;
	}

	public Object J8() {
		return null;
	}

	public Object tp() {
		return null;
	}

	public String QX() {
		return null;
	}
}
