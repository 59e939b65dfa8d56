package com.s1243808733.aide.completion.apiversion;

import java.util.HashMap;
import java.util.Map;

/**
 * A class of api-versions.xml with its members, keyed as ApiVersion stores them: a field by its
 * name, a method by its name and parameters up to ")" ("setText(Ljava/lang/CharSequence;)").
 */
public class ClassApi extends ApiInfo
{

	public final Map<String, ApiInfo> apiInfos = new HashMap<>();

	public ApiInfo findApi(String api)
	{
		return apiInfos.get(api);
	}
}
