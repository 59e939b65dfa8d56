// PLACEHOLDER: written for real by issue 7
package com.s1243808733.widget;

public class CustomEditText extends android.widget.EditText {
	public CustomEditText(android.content.Context context) {
		super(context);
	}
}
