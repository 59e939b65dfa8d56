// PLACEHOLDER: written for real by issue 9
package com.s1243808733.aide.completion.apiversion;

public class ApiInfo {
	public enum Type { CLASS, METHOD, FIELD }

	public Type type;
	public String name;
	public int since;
	public int deprecated;
	public int removed;
	public ClassApi parent;
}
