package com.s1243808733.aide.completion.apiversion;

/**
 * One entry of api-versions.xml: a class, method or field with the API levels that added,
 * deprecated and removed it (0 where the file names none).
 */
public class ApiInfo
{

	public enum Type
	{
		CLASS, METHOD, FIELD
	}

	public Type type;

	/**
	 * As the file writes it: "android/widget/TextView", "setText(Ljava/lang/CharSequence;)V", "VISIBLE".
	 */
	public String name;

	public int since;

	public int deprecated;

	public int removed;

	/**
	 * The class of a member; null for a class.
	 */
	public ClassApi parent;

	/**
	 * A member without its own "since" came with its class, as the SDK's file means it.
	 */
	public int getSince()
	{
		if (since == 0 && parent != null)
		{
			return parent.since;
		}
		return since;
	}

	public boolean isRemoved()
	{
		return removed > 0;
	}

	public boolean isDeprecated()
	{
		return deprecated > 0;
	}

	/**
	 * The levels as the completion row shows them, e.g. "API 1 添加，API 23 弃用" or
	 * "Added in API 1, deprecated in API 23"; empty when the file names no level.
	 */
	public CharSequence toString(boolean cn)
	{
		StringBuilder sb = new StringBuilder();
		String sep = cn ? "，" : ", ";
		int since = getSince();
		if (since > 0)
		{
			sb.append(cn ? "API " + since + " 添加" : "Added in API " + since);
		}
		if (isDeprecated())
		{
			if (sb.length() > 0) sb.append(sep);
			sb.append(cn ? "API " + deprecated + " 弃用" : (sb.length() > 0 ? "deprecated" : "Deprecated") + " in API " + deprecated);
		}
		if (isRemoved())
		{
			if (sb.length() > 0) sb.append(sep);
			sb.append(cn ? "API " + removed + " 移除" : (sb.length() > 0 ? "removed" : "Removed") + " in API " + removed);
		}
		return sb;
	}
}
