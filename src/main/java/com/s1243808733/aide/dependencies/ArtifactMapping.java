/*
 * Flattens the old-to-new coordinate map loaded by Migration into an array of [old, new] pairs,
 * built once on class load.
 */
package com.s1243808733.aide.dependencies;

import java.util.Map;

public class ArtifactMapping {
	public static final String[][] DATAS;

	static {
		Map<String, String> map = Migration.get().getMigrateDependency();
		DATAS = new String[map.size()][2];
		String[] array = map.keySet().toArray(new String[]{});

		for (int i = 0; i < array.length; i++) {
			DATAS[i][0] = array[i];
			DATAS[i][1] = map.get(DATAS[i][0]);
		}
	}
}
