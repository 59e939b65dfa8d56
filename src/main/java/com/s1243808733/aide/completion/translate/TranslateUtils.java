/*
 * Looks up translations of completion names and shows them, keeping each name's result in a SQLite
 * table. translate() shows a stored translation at once. Otherwise it saves a new row, queues a
 * Waiting entry holding weak references to the views under that name in WAITING, and starts
 * Translate's background lookup. When update() stores the result, it takes the waiting list for
 * that name and posts to the main thread to fill every line that still shows the name. WAITING is
 * shared across threads and guarded by its own lock. onItemLongClick reuses the same path for its
 * dialog.
 */
package com.s1243808733.aide.completion.translate;

import mivaria.top.R;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aide.engine.SourceEntity;
import com.aide.ui.views.CompletionListView;
import com.s1243808733.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Translations of completion names. The translation table is kept in the app's database
 * "translate.db", one row under each name, so that a name is asked of the translation services
 * once.
 */
public class TranslateUtils {

    /**
     * Columns are name (primary key), translation and state, so there is at most one row per name.
     */
    private static final String TABLE = "translate_table";

    /**
     * Only names with a Latin letter are translated (not, say, the host's "no match" row).
     */
    private static final Pattern WORD = Pattern.compile("[A-Za-z]");

    /**
     * View updates are posted here, so TextViews are only touched on the main thread whichever
     * thread calls update().
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The translation lines waiting for a name's lookup, filled when Translate stores it.
     */
    private static final Map<String, List<Waiting>> WAITING = new HashMap<>();

    /**
     * Created lazily by table() and kept for the life of the process.
     */
    private static SQLiteOpenHelper sDatabase;

    /**
     * Synchronized so that only one helper is ever created; onCreate runs only when translate.db
     * does not exist yet. Version 1 with an empty onUpgrade means the schema is never migrated.
     */
    private static synchronized SQLiteDatabase table() {
        if (sDatabase == null) {
            sDatabase = new SQLiteOpenHelper(Utils.getApp(), "translate.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, translation TEXT, state INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sDatabase.getWritableDatabase();
    }

    /**
     * Returns null when the name has no row; a returned row may still be in state 0 or -1, with a
     * null translation.
     */
    public static TranslateTable query(String name) {
        Cursor cursor = table().rawQuery("SELECT translation, state FROM " + TABLE + " WHERE name = ?", new String[]{name});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            TranslateTable row = new TranslateTable(name);
            row.setTranslation(cursor.getString(0));
            row.setState(cursor.getInt(1));
            return row;
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves the row and, once it holds a translation, shows it on the lines that wait for it
     * and still belong to that name.
     */
    public static void update(final TranslateTable row) {
        ContentValues values = new ContentValues();
        values.put("name", row.getName());
        values.put("translation", row.getTranslation());
        values.put("state", row.getState());
        // Because name is the primary key, REPLACE overwrites the earlier row for the same name,
        // so its state moves from 0 to 1 or -1.
        table().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        final List<Waiting> waiting;
        // Removing the list under the lock hands each waiting list out exactly once, even if two
        // updates for one name race.
        synchronized (WAITING) {
            waiting = WAITING.remove(row.getName());
        }
        // A row stored without a translation still drops its waiters; a later translate() call for
        // the name registers a new one.
        if (waiting != null && row.getState() == Translate.STATE_TRANSLATED) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    for (Waiting w : waiting) {
                        w.show(row.getTranslation());
                    }
                }
            });
        }
    }

    /**
     * An identifier as words: "setOnClickListener" gives "set On Click Listener", "MAX_VALUE"
     * gives "MAX VALUE", "HTMLParser" gives "HTML Parser".
     */
    public static String wordSegmentation(String text) {
        // Worked example, "getHTTPResponse_code": step one splits "tH" to give "get
        // HTTPResponse_code"; step two splits "HTTP" from "Re" to give "get HTTP Response_code";
        // the underscore becomes a space, giving "get HTTP Response code".
        return text.replaceAll("([a-z0-9])([A-Z])", "$1 $2")
                .replaceAll("([A-Z]+)([A-Z][a-z])", "$1 $2")
                .replace('_', ' ')
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Fills a row's translation line with the table's translation of content. Without one, the
     * row is put in the table and Translate looks it up in the background; the line is filled then
     * if nameView still shows name.
     */
    public static void translate(TextView translationView, String content, TextView nameView, String name) {
        // Without a Latin letter the view is left as it is; in the dialog it stays GONE.
        if (!WORD.matcher(content).find()) {
            return;
        }
        TranslateTable row = query(content);
        // A row in state 0 or -1 falls through, so its lookup is started again.
        if (row != null && row.getState() == Translate.STATE_TRANSLATED) {
            show(translationView, row.getTranslation());
            return;
        }
        // The new row must be saved before the Waiting is added, because update() removes the
        // name's waiting list and would drop this waiter.
        if (row == null) {
            update(new TranslateTable(content));
        }
        // Several lines may wait on the same name; each gets its own entry.
        synchronized (WAITING) {
            List<Waiting> list = WAITING.get(content);
            if (list == null) {
                list = new ArrayList<>();
                WAITING.put(content, list);
            }
            list.add(new Waiting(translationView, nameView, name));
        }
        Translate.translateInBackground(content);
    }

    private static void show(TextView translationView, String translation) {
        translationView.setText(translation);
        translationView.setVisibility(View.VISIBLE);
    }

    /**
     * The long press on a completion row: a dialog with the name, its words and its translation.
     */
    public static void onItemLongClick(CompletionListView list, SourceEntity sourceEntity, View view, int pos) {
        // The name comes from the source entity when there is one, else from the row's name view;
        // a row without that view gets no dialog.
        String name;
        if (sourceEntity != null) {
            name = sourceEntity.we();
        } else {
            TextView nameView = view.findViewById(R.id.completionEntryName);
            if (nameView == null) {
                return;
            }
            name = nameView.getText().toString();
        }
        if (!WORD.matcher(name).find()) {
            return;
        }
        Context context = list.getContext();
        int pad = Utils.dp2px(20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad / 2, pad, 0);
        TextView nameView = new TextView(context);
        nameView.setText(name);
        nameView.setTextIsSelectable(true);
        TextView wordsView = new TextView(context);
        wordsView.setText(wordSegmentation(name));
        final TextView translationView = new TextView(context);
        translationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        translationView.setTextIsSelectable(true);
        translationView.setVisibility(View.GONE);
        layout.addView(nameView);
        layout.addView(wordsView);
        layout.addView(translationView);
        // The dialog's own nameView always shows name, so Waiting.show fills the translation line
        // for as long as the dialog's views are alive.
        translate(translationView, name, nameView, name);
        new AlertDialog.Builder(context)
                .setTitle(Utils.isCN() ? "翻译" : "Translation")
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(Utils.isCN() ? "复制" : "Copy", new CopyListener(translationView, name))
                .show();
    }

    /**
     * Copies the translation once it is shown (visible), otherwise the name itself.
     */
    private static class CopyListener implements DialogInterface.OnClickListener {

        private final TextView translationView;
        private final String name;

        CopyListener(TextView translationView, String name) {
            this.translationView = translationView;
            this.name = name;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Utils.copyToClipboard(translationView.getVisibility() == View.VISIBLE
                    ? translationView.getText() : name);
        }
    }

    /**
     * Weak references keep a pending lookup from holding views alive. The name check keeps a line
     * that now shows another name from receiving this translation.
     */
    private static class Waiting {

        private final WeakReference<TextView> translationView;
        private final WeakReference<TextView> nameView;
        private final String name;

        Waiting(TextView translationView, TextView nameView, String name) {
            this.translationView = new WeakReference<>(translationView);
            this.nameView = new WeakReference<>(nameView);
            this.name = name;
        }

        void show(String translation) {
            TextView translationView = this.translationView.get();
            TextView nameView = this.nameView.get();
            if (translationView != null && nameView != null && name.equals(nameView.getText().toString())) {
                TranslateUtils.show(translationView, translation);
            }
        }
    }
}
