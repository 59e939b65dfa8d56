// PLACEHOLDER: written for real by issue 9
package com.s1243808733.aide.completion.apiversion;

import java.util.HashMap;
import java.util.Map;

public class ClassApi extends ApiInfo {

	public Map<String, ApiInfo> apiInfos = new HashMap<>();

	public ApiInfo findApi(String api) {
		return apiInfos.get(api);
	}
}
