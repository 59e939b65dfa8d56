/*
 * Builds a dialog in code with a name field and a spinner of root elements chosen from the target
 * folder's name. On Create it passes the file's path and getCode's template to Vl.j6, then passes
 * the path to the callback. verify() holds every rule. FileNameWatcher runs it on each keystroke
 * to enable or disable Create, and onClick runs it again before acting. getFileName normalises the
 * typed name for both. The watcher is attached after show(), because it reads mDialog's button.
 */
package com.s1243808733.aide.util;

import abcd.Vl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.aide.common.ab;
import com.blankj.utilcode.util.StringUtils;
import com.s1243808733.util.Utils;
import com.s1243808733.widget.CustomEditText;

import java.io.File;
import java.util.Locale;

/**
 * 新建XML文件: the sibling of CreateClassDialog for resource folders. The root elements offered
 * follow the folder's kind, the part of its name before the first '-' ("values-zh" is values).
 */
public class CreateXMLDialog implements View.OnClickListener {
    /**
     * Android namespace declaration, shared by every template except resources.
     */
    private static final String ANDROID_NS = "xmlns:android=\"http://schemas.android.com/apk/res/android\"";

    private final Activity mActivity;
    private final String mCreateInDir;
    private final ab<String> callback;

    private AlertDialog mDialog;
    private EditText mInput;
    private Spinner mSpinner;

    CreateXMLDialog(Activity activity, String createInDir, ab<String> callback) {
        this.mActivity = activity;
        this.mCreateInDir = createInDir;
        this.callback = callback;
    }

    public static void showDialog(Activity activity, String createInDir, ab<String> callback) {
        new CreateXMLDialog(activity, createInDir, callback).showDialog();
    }

    /**
     * The root elements for a kind of resource folder; the first is the default.
     */
    static String[] getRootElements(String dirName) {
        // For example, "drawable-v24" gives drawable, while "values" and "values-zh" fall to the
        // default, resources. A name without '-' is used whole.
        String kind = dirName.split("-")[0];
        switch (kind) {
            case "layout":
                return new String[]{"LinearLayout", "RelativeLayout", "FrameLayout"};
            case "drawable":
                return new String[]{"shape", "selector", "layer-list", "vector"};
            case "color":
                return new String[]{"selector"};
            case "menu":
                return new String[]{"menu"};
            case "anim":
                return new String[]{"set", "alpha", "scale", "translate", "rotate"};
            case "animator":
                return new String[]{"set", "objectAnimator"};
            case "xml":
                return new String[]{"PreferenceScreen"};
            case "mipmap":
                return new String[]{"adaptive-icon"};
            default:
                return new String[]{"resources"};
        }
    }

    /**
     * getCode("menu") gives the declaration, <menu xmlns:android="...">, an indented blank line
     * and </menu>. Roots ending in Layout get match_parent sizes (LinearLayout also gets vertical
     * orientation), and vector gets a 24dp size and viewport.
     */
    static String getCode(String root) {
        String attributes;
        if (root.equals("resources")) {
            attributes = "";
        } else if (root.endsWith("Layout")) {
            attributes = "\n    " + ANDROID_NS
                    + (root.equals("LinearLayout") ? "\n    android:orientation=\"vertical\"" : "")
                    + "\n    android:layout_width=\"match_parent\""
                    + "\n    android:layout_height=\"match_parent\"";
        } else if (root.equals("vector")) {
            attributes = "\n    " + ANDROID_NS
                    + "\n    android:width=\"24dp\""
                    + "\n    android:height=\"24dp\""
                    + "\n    android:viewportWidth=\"24\""
                    + "\n    android:viewportHeight=\"24\"";
        } else {
            attributes = " " + ANDROID_NS;
        }
        // The blank line indented by four spaces marks where content goes between the tags.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "\n<" + root + attributes + ">"
                + "\n    "
                + "\n</" + root + ">";
    }

    public void showDialog() {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(Utils.dp2px(24f), Utils.dp2px(10f), Utils.dp2px(24f), 0);
        TextView title = new TextView(mActivity);
        title.setText(Utils.isCN() ? "文件名：" : "File name:");
        title.setTextColor(Utils.getThemeAttrColor(mActivity, android.R.attr.textColorPrimary));
        layout.addView(title, -2, -2);
        mInput = new CustomEditText(mActivity);
        mInput.setSingleLine(true);
        layout.addView(mInput, -1, -2);
        mSpinner = new Spinner(mActivity);
        // The spinner uses only the folder's last path segment to choose its entries.
        mSpinner.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1,
                getRootElements(new File(mCreateInDir).getName())));
        layout.addView(mSpinner, -1, -2);
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(Utils.isCN() ? "新建XML文件" : "New XML File")
                .setView(layout)
                .setPositiveButton(Utils.isCN() ? "创建" : "Create", (DialogInterface.OnClickListener) null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Asks for the soft keyboard to show along with the dialog.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.show();
        // Set after show(), so that a refused name keeps the dialog open.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
        // AlertDialog buttons exist only after show(), and the watcher calls getButton, so it is
        // added here.
        mInput.addTextChangedListener(new FileNameWatcher());
        // Fires the watcher, so Create starts disabled.
        mInput.setText("");
    }

    /**
     * "colors", "colors.xml" and "colors.XML" all name colors.xml.
     */
    private String getFileName() {
        String name = mInput.getText().toString().trim();
        // Locale.ENGLISH keeps the case folding the same under every device locale.
        if (name.toLowerCase(Locale.ENGLISH).endsWith(".xml")) {
            name = name.substring(0, name.length() - 4);
        }
        return name + ".xml";
    }

    /**
     * The error for the typed name, or null when it can be created. A resource file name holds
     * lowercase letters, digits and underscores and starts with a letter.
     */
    private String verify() {
        String name = getFileName();
        // Strips ".xml" again to test the bare name. "colors.xml.xml" leaves "colors.xml", which
        // fails the pattern because of the dot.
        name = name.substring(0, name.length() - 4);
        if (StringUtils.isEmpty(name)) {
            return Utils.isCN() ? "请输入文件名" : "Please enter a file name";
        }
        // "ic_launcher" passes, while "Main", "1x" and "my-file" fail.
        if (!name.matches("[a-z][a-z0-9_]*")) {
            return Utils.isCN() ? "只能包含小写字母、数字和下划线，并以字母开头" : "Use lowercase letters, digits and underscores, starting with a letter";
        }
        if (new File(mCreateInDir, getFileName()).exists()) {
            return Utils.isCN() ? "文件已存在" : "file already exist";
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Runs the checks again at click time, since a file may have appeared after the last
        // keystroke.
        String error = verify();
        if (error != null) {
            mInput.setError(error);
            return;
        }
        File file = new File(mCreateInDir, getFileName());
        // The cast holds because the adapter holds Strings, and getRootElements always gives at
        // least one entry, so there is always a selection.
        Vl.j6(file.getAbsolutePath(), getCode((String) mSpinner.getSelectedItem()));
        callback.j6(file.getAbsolutePath());
        mDialog.dismiss();
    }

    class FileNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Blank input only disables Create; other mistakes also show their error.
            String error = verify();
            // Create is enabled only when verify finds no error; blank input gives an error, so
            // the button stays off. For "  ", the error is "Please enter a file name", but the
            // field shows none.
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(error == null);
            mInput.setError(StringUtils.isTrimEmpty(s.toString()) ? null : error);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
