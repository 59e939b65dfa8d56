/*
 * Hands the project directory, package name, module name and support-library flag by reflection to
 * a BindingTask method of the class named ZY.ViewBinding.Utils.
 */
package com.s1243808733.aide.functions.viewbinding;

import com.blankj.utilcode.util.ReflectUtils;

public class GenerateViewBindingTask
{
	private static String viewbindingLibrary = "androidx.databinding:viewbinding:+";
	public static void run(String projectDirPath, String packageName, String moduleName, boolean useSupportLibrary) throws Exception
	{
		ReflectUtils r = ReflectUtils.reflect("ZY.ViewBinding.Utils");
		r.method("BindingTask", projectDirPath, packageName,moduleName, useSupportLibrary);
	}

}
