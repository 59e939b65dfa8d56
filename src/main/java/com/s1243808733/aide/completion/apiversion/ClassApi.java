// PLACEHOLDER: written for real by issue 9
package com.s1243808733.aide.completion.apiversion;

public class ClassApi extends ApiInfo {
	public java.util.Map<String, ApiInfo> apiInfos = new java.util.HashMap<>();

	public ApiInfo findApi(String api) {
		return null;
	}
}
