package com.s1243808733.aide;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aide.ui.browsers.FileBrowser;
import com.android.internal.view.menu.MenuItemImpl;
import com.blankj.utilcode.util.FileIOUtils;
import com.s1243808733.aide.util.AIDEUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The tests' shared steps: finds views on a screen, reads the texts of a list's rows as the adapter
 * draws them, picks menu items (also of the file browser's long-press menu), makes the project and
 * the stand-in commands the tests run on.
 */
public final class ScreenViews {
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) found.addAll(all(g.getChildAt(i), type));
        }
        return found;
    }

    public static <T extends View> T first(View root, Class<T> type) {
        return all(root, type).get(0);
    }

    /** Each row's visible texts joined by " | ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            for (TextView t : all(list.getAdapter().getView(i, null, list), TextView.class)) {
                if (t.getVisibility() != View.VISIBLE) continue;
                if (sb.length() > 0) sb.append(" | ");
                sb.append(t.getText());
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item with this title in the menu or its sub-menus, or null. */
    public static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) return item;
            MenuItem found = item.hasSubMenu() ? item(item.getSubMenu(), title) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Picks the item with this title, as a tap on it does. */
    public static void pick(Menu menu, String title) {
        ((MenuItemImpl) item(menu, title)).invoke();
    }

    /** Long-presses the file browser's entry of that name ("..": the first) and picks the command. */
    public static void browserCommand(String entry, String title) {
        ListView list = first(AIDEUtils.getFileBrowser(), ListView.class);
        int position = 0;
        while (!((FileBrowser.b) list.getAdapter().getItem(position)).FH.equals(entry)) position++;
        list.getOnItemLongClickListener().onItemLongClick(list, list, position, position);
        pick(ShadowPopupMenu.getLatestPopupMenu().getMenu(), title);
        idle();
    }

    /**
     * Grants storage and makes the Gradle module MyApp/app in the app's files folder, with an empty
     * build.gradle and the given files (path, text, path, text...), the open project.
     */
    public static File project(String... files) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File module = new File(app.getFilesDir(), "MyApp/app");
        FileIOUtils.writeFileFromString(new File(module, "build.gradle"), "");
        for (int i = 0; i < files.length; i += 2) FileIOUtils.writeFileFromString(new File(module, files[i]), files[i + 1]);
        app.getSharedPreferences("ProjectService", Context.MODE_PRIVATE).edit().putString("CurrentProject", module.getPath()).commit();
        return module;
    }

    /** A stand-in of a device command in target/test-bin, which the build puts first on the tests' PATH. */
    public static void command(String name, String script) {
        File file = new File("target/test-bin", name).getAbsoluteFile();
        FileIOUtils.writeFileFromString(file, "#!/bin/sh\n" + script);
        file.setExecutable(true);
    }
}
