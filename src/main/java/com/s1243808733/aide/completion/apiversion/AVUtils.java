package com.s1243808733.aide.completion.apiversion;

import java.util.HashMap;
import java.util.Map;

public class AVUtils
{

	private static final Map<String, String> PRIMITIVES = new HashMap<>();

	static
	{
		PRIMITIVES.put("boolean", "Z");
		PRIMITIVES.put("byte", "B");
		PRIMITIVES.put("char", "C");
		PRIMITIVES.put("short", "S");
		PRIMITIVES.put("int", "I");
		PRIMITIVES.put("long", "J");
		PRIMITIVES.put("float", "F");
		PRIMITIVES.put("double", "D");
		PRIMITIVES.put("void", "V");
	}

	/**
	 * A method as a documentation anchor names it, "setText(java.lang.CharSequence, int)", in the
	 * form of api-versions.xml up to ")": "setText(Ljava/lang/CharSequence;I)". Parameters may be
	 * parted by "," with spaces or "%20"; generics are dropped, "[]" and "..." become arrays, and a
	 * name after an upper-case one is a nested class ("android.widget.TextView.BufferType" gives
	 * "Landroid/widget/TextView$BufferType;").
	 */
	public static String methodsParamToSmali(String method)
	{
		method = method.replace("%20", " ");
		int open = method.indexOf("(");
		int close = method.lastIndexOf(")");
		StringBuilder sb = new StringBuilder(method.substring(0, open).trim()).append("(");
		String params = method.substring(open + 1, close);
		while (params.contains("<"))
		{
			params = params.replaceAll("<[^<>]*>", "");
		}
		for (String param : params.split(","))
		{
			param = param.trim();
			if (param.length() > 0)
			{
				sb.append(typeToSmali(param));
			}
		}
		return sb.append(")").toString();
	}

	private static String typeToSmali(String type)
	{
		StringBuilder dims = new StringBuilder();
		if (type.endsWith("..."))
		{
			dims.append("[");
			type = type.substring(0, type.length() - 3).trim();
		}
		while (type.endsWith("[]"))
		{
			dims.append("[");
			type = type.substring(0, type.length() - 2).trim();
		}
		String primitive = PRIMITIVES.get(type);
		if (primitive != null)
		{
			return dims + primitive;
		}
		StringBuilder sb = new StringBuilder(dims).append("L");
		boolean inClass = false;
		String[] parts = type.split("\\.");
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
			{
				sb.append(inClass ? "$" : "/");
			}
			sb.append(parts[i]);
			if (parts[i].length() > 0 && Character.isUpperCase(parts[i].charAt(0)))
			{
				inClass = true;
			}
		}
		return sb.append(";").toString();
	}
}
