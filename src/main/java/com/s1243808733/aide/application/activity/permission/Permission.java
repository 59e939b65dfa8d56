package com.s1243808733.aide.application.activity.permission;

/**
 * A uses-permission of a manifest: its name, and the label and description the platform gives it.
 */
public class Permission
{
	private final String name;
	private final String label;
	private final String describe;

	public Permission(String name, String label, String describe)
	{
		this.name = name;
		this.label = label;
		this.describe = describe;
	}

	public String getName()
	{
		return name;
	}

	public String getLabel()
	{
		return label;
	}

	public String getDescribe()
	{
		return describe;
	}
}
