package androidj.support.v4.view;

// Stand-in for the host's renamed copy of the support library's ViewCompat
// (androidj.support.v4.view.ViewCompat): the one helper the add-on calls.

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompat {

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}
}
