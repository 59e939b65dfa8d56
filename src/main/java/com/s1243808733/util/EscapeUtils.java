/*
 * Shows an editable text dialog for an EscapeUtils subclass whose buttons escape, unescape or copy
 * the text in place, using the subclass's escapeText and unEscapeText. The static entry point
 * checks the instance's class and then calls the instance method, which builds the view and then
 * wires the button listeners. The listeners are inner classes, so each one calls the converter of
 * the instance that opened the dialog.
 */
package com.s1243808733.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public abstract class EscapeUtils {
    public static final EscapeUtils XML = new XMLEscape();

    /**
     * A null escape throws here, since its class is read before any check.
     */
    public static void showDialog(Activity activity, String defaultText, EscapeUtils escape) {
        {
            // Only the direct superclass is compared, by canonical name; when it is Object no
            // dialog is shown.
            String superClass = escape.getClass().getSuperclass().getCanonicalName();
            if (superClass.equals(Object.class.getCanonicalName()))
                return; //这不是子类
        }

        escape.showDialog(activity, defaultText);
    }

    public void showDialog(Activity activity, String defaultText) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(Utils.dp2px(24), 0, Utils.dp2px(24), 0);
        final EditText editText = new EditText(activity);
        if (defaultText != null) editText.setText(defaultText);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the field fills the width and grows with
        // its text inside the scroll view.
        layout.addView(editText, -1, -2);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(layout, -1, -1);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(getTitle())
                .setView(scrollView)
                .setPositiveButton(Utils.isCN() ? "转义" : "Escape", (DialogInterface.OnClickListener) null)
                .setNegativeButton(Utils.isCN() ? "反转义" : "Invert escape", (DialogInterface.OnClickListener) null)
                .setNeutralButton(android.R.string.copy, (DialogInterface.OnClickListener) null)
                .create();
        dialog.show();

        // Buttons are fetched only after show(), because AlertDialog creates them then. Setting
        // their click listeners directly replaces the builder's null ones, so pressing a button
        // does not close the dialog.
        dialog.setOnKeyListener(new DialogKeyListener(dialog));
        Button escapeBu = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        escapeBu.setOnClickListener(new EscapeButtonListener(editText));
        Button unEscapeBu = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        unEscapeBu.setOnClickListener(new UnescapeButtonListener(editText));
        Button copyBu = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        copyBu.setOnClickListener(new CopyButtonListener(editText));
    }

    /**
     * Subclasses can override this title; the default is the XML one.
     */
    protected String getTitle() {
        return Utils.isCN() ? "XML转义" : "XML escape";
    }

    public abstract String escapeText(String text);

    public abstract String unEscapeText(String text);

    class DialogKeyListener implements DialogInterface.OnKeyListener {
        private final AlertDialog dialog;

        DialogKeyListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public boolean onKey(DialogInterface p1, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                dialog.dismiss();
            }
            // Returning false lets the dialog's own back handling still run after the dismiss.
            return false;
        }
    }

    class EscapeButtonListener implements View.OnClickListener {
        private final EditText input;

        EscapeButtonListener(EditText input) {
            this.input = input;
        }

        @Override
        public void onClick(View p1) {
            String str = input.getText().toString();
            // The result replaces the whole input, so each press applies the conversion to
            // whatever the field holds now.
            input.setText(escapeText(str));
        }
    }

    class UnescapeButtonListener implements View.OnClickListener {
        private final EditText input;

        UnescapeButtonListener(EditText input) {
            this.input = input;
        }

        @Override
        public void onClick(View p1) {
            String str = input.getText().toString();
            input.setText(unEscapeText(str));
        }
    }

    class CopyButtonListener implements View.OnClickListener {
        private final EditText input;

        CopyButtonListener(EditText input) {
            this.input = input;
        }

        @Override
        public void onClick(View p1) {
            Utils.copyToClipboard(input.getText().toString());
        }
    }
}
