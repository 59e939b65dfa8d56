package com.s1243808733.R;

/**
 * Resource ids under the name that AideNdkHelper reads them by; each is the add-on's resource of
 * the same name in mivaria.top.R.
 */
public final class R {

	public static final class id {

		public static int text_input = mivaria.top.R.id.text_input;
	}
}
