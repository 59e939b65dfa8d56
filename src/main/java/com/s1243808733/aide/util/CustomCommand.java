/*
 * Keeps a list of named commands as JSON in commands.json in the app's files directory and lets
 * the user edit them as plain text, one "name,command" line each. showDialog fills an editor with
 * convert(getCommands()), and OK parses the text back with convert(String) and saves it through
 * setCommands. getCommands gives three gradle defaults whenever the file is missing, unreadable or
 * holds no commands.
 */
package com.s1243808733.aide.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.s1243808733.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomCommand {
    /**
     * Set on the first getFile call and reused after that.
     */
    static File sFile;

    public static void showDialog(final Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(activity);
        input.setMinWidth(Utils.dp2px(300));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the vertical scroll wraps a horizontal one,
        // so both long lines and many lines can scroll.
        layout.addView(input, -1, -2);
        input.setText(convert(getCommands()));

        ScrollView sv = new ScrollView(activity);
        HorizontalScrollView hsv = new HorizontalScrollView(activity);
        hsv.addView(layout, -1, -2);
        sv.addView(hsv, -1, -1);
        sv.setPadding(SizeUtils.dp2px(24), SizeUtils.dp2px(0), SizeUtils.dp2px(24), SizeUtils.dp2px(0));
        hsv.setHorizontalScrollBarEnabled(false);


        new AlertDialog.Builder(activity)
                .setTitle(Utils.zhOrEn("自定义命令", "Custom command"))
                .setView(sv)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Text with no valid line saves an empty array, which getCommands later
                        // replaces with the defaults.
                        setCommands(convert(input.getText().toString()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Joins "name,cmd" pairs with newlines and no trailing newline; for example, the defaults give
     * "clean,gradle clean" as the first line.
     */
    public static String convert(Command[] commands) {
        StringBuilder sb = new StringBuilder();
        for (Command command : commands) {
            if (sb.length() != 0)
                sb.append("\n");
            sb.append(command.getName());
            sb.append(",");
            sb.append(command.getCmd());
        }
        return sb.toString();
    }

    public static Command[] convert(String commands) {
        List<Command> list = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new StringReader(commands));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                try {
                    // 每行格式为 名称,命令；命令中的逗号保留
                    String[] parts = line.split(",", 2);
                    if (parts == null || parts.length < 2) {
                        continue;
                    }
                    String name = parts[0];
                    String cmd = parts[1];
                    // Blank or whitespace-only parts drop the line; kept parts are not trimmed, so
                    // " clean" keeps its space.
                    if (StringUtils.isTrimEmpty(name) || StringUtils.isTrimEmpty(cmd)) {
                        continue;
                    }
                    list.add(new Command(name, cmd));
                } catch (Exception e) {
                    continue;
                }
            }
        } catch (IOException ignored) {
        }
        CloseUtils.closeIOQuietly(reader);

        return list.toArray(new Command[0]);
    }

    /**
     * Any error while reading or parsing is swallowed and leaves cmds null, which, like an empty
     * JSON array, falls through to the defaults.
     */
    public static Command[] getCommands() {
        Command[] cmds = null;

        try {
            if (getFile().exists()) {
                cmds = GsonUtils.fromJson(FileIOUtils.readFile2String(getFile()), Command[].class);
            }
        } catch (Throwable e) {
        }

        List<Command> list = new ArrayList<>();
        if (cmds != null) {
            list.addAll(Arrays.asList(cmds));
        }
        if (list.isEmpty()) {
            list.add(new Command("clean", "gradle clean"));
            list.add(new Command("assembleDebug", "gradle assembleDebug"));
            list.add(new Command("assembleRelease", "gradle assembleRelease"));
        }

        return list.toArray(new Command[0]);
    }

    public static void setCommands(Command[] cmds) {
        // Overwrites the whole file with the JSON array.
        FileIOUtils.writeFileFromString(getFile(), GsonUtils.toJson(cmds));
    }

    public static File getFile() {
        if (sFile == null) {
            sFile = new File(Utils.getApp().getFilesDir(), "commands.json");
        }
        return sFile;
    }

}
