// PLACEHOLDER: written for real by issue 7
package com.s1243808733.aide.util;

public class FActivityInfo {
	public String name;
}
