/*
 * Changes how a file browser lists and opens entries. sortList splits paths into plain
 * directories, build-output directories, hidden directories, plain files and hidden files. It
 * sorts each group by name and joins them in that order. onFileBrowserItemClick sends the special
 * rows to their actions and opens APKs and images through FileOptions. Before other files open, it
 * closes the split view. For directories it keeps the scroll position of each directory left, in
 * sLastDir, so going back restores it. The browser's own click handler and fields are reached
 * through reflection by name.
 */
package com.s1243808733.aide.filebrowser;

import abcd.ExtraItemAction;
import abcd.ProjectItemAction;

import android.view.View;
import android.widget.AdapterView;

import com.aide.ui.browsers.FileBrowser;
import com.aide.ui.views.CustomKeysListView;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.github.promeg.pinyinhelper.Pinyin;
import com.s1243808733.aide.project.ProjectDialog;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.util.Utils;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileBrowserListener {
    /**
     * Keyed by a directory's absolute path, it holds its first visible row when it was left. A
     * later visit overwrites the entry, and the shown code removes none.
     */
    private static Map<String,FileInfo> sLastDir = new HashMap<>();
    public static List<String> sortList(FileBrowser browser, List<String> list) {
        if (list.isEmpty()) {
            return list;
        }
        // Only the first entry is checked. If it does not exist, the list goes unsorted to the
        // browser's "j6" method and is returned as is.
        File file = new File(list.get(0));
        if (!file.exists()) {
            ReflectUtils.reflect(browser).method("j6", list);
            return list;
        }

        List<String> files = new ArrayList<>();
        List<String> dirs = new ArrayList<>();
        List<String> specialDirs = new ArrayList<>();//特殊目录

        List<String> hiddenFiles = new ArrayList<>();
        List<String> hiddenDirs = new ArrayList<>();

        // Hidden is tested before special, so a hidden directory always lands in the hidden group
        // whatever its name.
        for (String s : list) {
            File f = new File(s);
            if (f.isDirectory()) {
                if (f.isHidden()) {
                    hiddenDirs.add(s);
                } else if (isSpecialDir(f)) {
                    specialDirs.add(s);
                } else {
                    dirs.add(s);
                }
            } else {
                if (f.isHidden()) {
                    hiddenFiles.add(s);
                } else {
                    files.add(s);
                }
            }
        }
        Collections.sort(dirs, new FileComparator(dirs, 1));
        Collections.sort(specialDirs, new FileComparator(specialDirs, 2));
        Collections.sort(hiddenDirs, new FileComparator(hiddenDirs, 3));
        Collections.sort(files, new FileComparator(files, 4));
        Collections.sort(hiddenFiles, new FileComparator(hiddenFiles, 5));

        // The result reuses the dirs list, which ends up ordered as directories, special
        // directories, hidden directories, files, then hidden files.
        dirs.addAll(specialDirs);
        dirs.addAll(hiddenDirs);
        dirs.addAll(files);
        dirs.addAll(hiddenFiles);
        return dirs;
    }

    private static boolean isSpecialDir(File f) {
        String fName = f.getName();
        // Special means "bin" beside .classpath or AndroidManifest.xml, "bin" whose grandparent
        // holds build.gradle, "obj" beside AndroidManifest.xml, or "build" beside build.gradle.
        return ("bin".equals(fName) && (new File(f.getParentFile(), ".classpath").exists() || new File(f.getParentFile(), "AndroidManifest.xml").exists()))
                || ("bin".equals(fName) && f.getParentFile().getParentFile() != null && new File(f.getParentFile().getParentFile(), "build.gradle").exists())
                || ("obj".equals(fName) && new File(f.getParentFile(), "AndroidManifest.xml").exists())
                || ("build".equals(fName) && new File(f.getParentFile(), "build.gradle").exists());
    }

    static class FileInfo{
        public FileInfo(int listPos, long lastModification) {
            this.listPos = listPos;
            this.lastModification = lastModification;
        }
        int listPos;
        long lastModification;
    }

    private static class FileComparator implements Comparator<String> {
        final List<String> list;
        final int type;

        public FileComparator(List<String> list, int type) {
            this.list = list;
            this.type = type;
        }

        @Override
        public int compare(String path1, String path2) {
            try {
                String fn1 = getFileName(path1);
                String fn2 = getFileName(path2);

                String matchStr1 = getNameFromString(fn1);
                String matchStr2 = getNameFromString(fn2);

                // Names with digits removed are compared without case. A tie falls back to the
                // digits joined as one number. "file2.txt" and "file10.txt" both strip to
                // "file.txt", then 2 < 10 puts file2 first. "a.txt" gets -1 and sorts before
                // "a1.txt".
                int cmp = matchStr1.compareToIgnoreCase(matchStr2);
                if (cmp == 0) {
                    BigInteger number1 = getIntFromString(fn1);
                    BigInteger number2 = getIntFromString(fn2);
                    return number1.compareTo(number2);
                }
                return cmp;
            } catch (Throwable e) {
                LogUtils.e(e);
                // A failing comparison is logged and treated as equal, so one bad name cannot stop
                // the whole sort.
                return 0;
            }
        }

        private String getNameFromString(String str1) {
            String str2 = str1.replaceAll("\\d+", "");
            // An all-digit name would strip to empty, so the original digit text is compared
            // instead.
            if (str2.isEmpty()) {
                return str1;
            }
            // Chinese characters become space-separated pinyin, so Chinese names sort
            // alphabetically among Latin ones.
            return Pinyin.toPinyin(str2, " ");
        }

        private BigInteger getIntFromString(String str1) {
            // Every digit in the name is concatenated, so "v1.2.3" yields 123. BigInteger keeps
            // very long digit runs from overflowing.
            String str2 = str1.replaceAll("[^\\d]", "");
            if (str2.isEmpty()) {
                return BigInteger.ONE.negate();
            }
            return new BigInteger(str2);
        }

        private String getFileName(String s) {
            // Only "/" is treated as a separator; a string without one is taken whole as the name.
            int lastIndexOf = s.lastIndexOf("/");
            if (lastIndexOf == -1) {
                return s;
            }
            return s.substring(lastIndexOf + 1);
        }
    }

    public static void onFileBrowserItemClick(final Object browserObj, final AdapterView<?> adapterView, 
                                              final View view, final int position, final long itemId) {
        CustomKeysListView listView = (CustomKeysListView) ReflectUtils.reflect(browserObj).field("FH").get();
        final FileBrowser.FileEntry item = (FileBrowser.FileEntry) listView.getItemAtPosition(position);
        // The view is assumed to be a FileBrowserAdapter.ItemView; its type decides the branch
        // below.
        int itemType = ((FileBrowserAdapter.ItemView) view).getItemType();
        // The ItemType rows have their own actions. Other rows are files or directories.
        switch (itemType) {
            case FileBrowserAdapter.ItemType.TYPE_NEW_ADD_CLASS:
            case FileBrowserAdapter.ItemType.TYPE_NEW_ADD_XML:
                new ProjectItemAction().run();
                return;
            case FileBrowserAdapter.ItemType.TYPE_NEW_PROJECT:
                ProjectDialog.showCreateDialog(Utils.getMainActivity());
                return;
            case FileBrowserAdapter.ItemType.TYPE_GIT_REPOSITORY:
                new ExtraItemAction().run();
                return;
            default:
                if (item.isFile) {
                    // APKs and images are handled by FileOptions instead of the browser, and the
                    // click ends there.
                    if(proxyOpenableFile(new File(item.path))){
                        return;
                    }
                    if (AIDEUtils.getMainDrawerLayout() != null) {
                        AIDEUtils.closeSplit(false);
                    }
                    // With a drawer layout present, opening waits 200 ms after closeSplit,
                    // otherwise it runs at once. Once the browser's own handler opens the file,
                    // the current editor file is added to the open tabs and the list is redrawn.
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callBrowserItemClick(browserObj, adapterView, view, position, itemId);
                            if (AIDEUtils.getCurrentEditorFile() != null) {
                                AIDEUtils.appendOpenFile(AIDEUtils.getCurrentEditorFile(), 0);
                                AIDEUtils.getMainActivity().setFileTabVisible(true);
                            }
                            FileBrowserAdapter.notifyDataSetChanged();
                        }
                    }, AIDEUtils.getMainDrawerLayout() == null ? 0 : 200);
                } else {
                    // The position is saved under the current directory before navigating. This
                    // relies on the original handler switching the current directory before it
                    // returns, so the lookup below finds the new one.
                    File file = FileUtils.getFileByPath(AIDEUtils.getFileBrowserCurrentDir());
                    if (file!=null) {
                        sLastDir.put(file.getAbsolutePath(),new FileInfo(listView.getFirstVisiblePosition(),file.lastModified()));
                    }
                    callBrowserItemClick(browserObj, adapterView, view, position, itemId);

                    file = FileUtils.getFileByPath(AIDEUtils.getFileBrowserCurrentDir());
                    if (file!=null) {
                        FileInfo info = sLastDir.get(file.getAbsolutePath());
                        if(info!=null){
                            // The saved row is applied only if the directory still has that many
                            // entries, since it may have shrunk since the visit.
                            if(info.listPos < listView.getAdapter().getCount()){
                                listView.setSelection(info.listPos);
                            }
                        }
                    }
                }
                return;
        }
    }
    
    public static void callBrowserItemClick(Object browserObj, AdapterView<?> adapterView, View view, int position, long itemId){
        try {
            // Calls the browser's own onItemClick_SOURCE by reflection. Any failure is shown as a
            // toast rather than thrown to the list view.
            ReflectUtils.reflect(browserObj).method("onItemClick_SOURCE", adapterView, view, position, itemId);
        }catch (Throwable e){
            Utils.toast(e,true);
        }
    }
    
    public static boolean proxyOpenableFile(File file){
        String name = file.getName();
        // Suffix tests are case-sensitive, so "IMG.PNG" falls through to the browser. True tells
        // the caller the file was handled.
        if (name.endsWith(".apk") || name.endsWith(".apk.bak") || name.endsWith(".apk.1")){
            FileOptions.showApkInfoDialog(Utils.getMainActivity(),file);
            return true;
        }else if (name.endsWith(".png") || name.endsWith(".jpg") ||  name.endsWith(".jpeg") ||  name.endsWith(".gif") ||  name.endsWith(".webp")){
            FileOptions.openImage(Utils.getMainActivity(),file);
            return true;
        }
        return false;
    }
}
