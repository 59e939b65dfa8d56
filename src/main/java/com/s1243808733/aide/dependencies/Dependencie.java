/*
 * Holds one dependency coordinate string plus a flag marking it as a new-style entry, and renders
 * it as a coordinate line with a version for the add dialog.
 */
package com.s1243808733.aide.dependencies;

public class Dependencie {

	private String dependencies;
	private boolean androidx;

	public Dependencie(String dependencies, boolean androidx) {
		this.dependencies = dependencies;
		this.androidx = androidx;
	}

	public Dependencie(String dependencies) {
		this.dependencies = dependencies;
	}

	public void setAndroidx(boolean androidx) {
		this.androidx = androidx;
	}

	public boolean isAndroidx() {
		return androidx;
	}

	String getName() {
		return dependencies;
	}

	public void setDependencies(String dependencies) {
		this.dependencies = dependencies;
	}

	public String getDependencies() {
		return dependencies;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(dependencies).append(":");
		// New-style entries take their base version from Migration, e.g. "g:a" with base version
		// "1.0.0" gives "g:a:1.0.0"; with no known version, or for old entries, the version is
		// "+".
		if (androidx) {
			String version = Migration.get().getNewDependencyBaseVersion(dependencies);
			sb.append(version != null ? version : "+");
		} else {
			sb.append("+");
		}
		return sb.toString();
	}
}
