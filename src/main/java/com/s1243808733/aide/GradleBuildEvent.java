/*
 * Hooks the main activity's options menu so that the run item either goes to the activity's own
 * build handling or shows a popup of build, rebuild, terminal and custom command entries. The
 * popup appears only when Gradle mode is on and the current project is a Gradle project. onCreate
 * must run first, because it stores the activity that every later call uses. Repeated taps on the
 * run item are filtered through a map of timestamps keyed by item id. Menu labels are spans made
 * of a tinted, scaled drawable followed by text, and command entries start TermuxActivity with the
 * command string.
 */
package com.s1243808733.aide;

import mivaria.top.R;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.PopupMenu;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.s1243808733.aide.api.MainActivityEventWrapper;
import com.s1243808733.aide.application.activity.icons.IconActivity;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.aide.util.Command;
import com.s1243808733.aide.util.CustomCommand;
import com.s1243808733.aide.util.ProjectUtils;
import com.s1243808733.util.ItemText;
import com.s1243808733.util.Utils;
import com.termux.app.TermuxActivity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GradleBuildEvent extends MainActivityEventWrapper {

    AideMainActivity mActivity;
    private Menu mOptionsMenu;

    /**
     * Number of custom commands shown directly in the popup; commands from this index on go into
     * the more-commands submenu. The field is static and not final, so changing it affects every
     * instance.
     */
    public static int MAX_DISPLAY_CMD_MENU_ITEM_COUNT = 5;

    /**
     * Maps a menu item id to the time, in milliseconds, of its last accepted click.
     */
    Map<Integer, Long> mFastClickRecorder = new HashMap<>();

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // The cast requires the hosting activity to be an AideMainActivity, or a
        // ClassCastException is thrown.
        mActivity = (AideMainActivity)activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        mOptionsMenu = menu;
    }

    /**
     * Returns false when the same id was accepted less than 300 ms ago, and a rejected click does
     * not update the stored time. Example: a click accepted at 1000 followed by a tap at 1200
     * gives 200, which is rejected; a tap at 1350 gives 350, which is accepted and stored.
     */
    boolean verifyClick(int id){
        if(mFastClickRecorder.containsKey(id)){
            long time = System.currentTimeMillis() - mFastClickRecorder.get(id);
            if(time < 300){
                return false;
            }
        }

        mFastClickRecorder.put(id, System.currentTimeMillis());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_run) {
            // A rejected fast repeat still returns true, so the tap counts as handled and nothing
            // else runs.
            if(!verifyClick(itemId)){
                return true;
            }

            //非增强模式下，使用AIDE构建
            if(!AdvancedSetting.isEnableGradle()){
                showBuildDialog(item);
                return true;
            }

            //增强模式下，先判断是否是Gradle项目，如果是，弹出构建相关的菜单
            File currentProject = ProjectUtils.getCurrentProject();
            if(currentProject != null && ProjectUtils.isGradleProject(currentProject)){
                // The parent directory of the current project is passed as the project path.
                showGradleBuildDialog(item, currentProject.getParent());
                return true;
            }else{
                // In Gradle mode without a Gradle project, the keyboard is hidden and the tap
                // falls through to the wrapper's default handling.
                KeyboardUtils.hideSoftInput(mActivity);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 交由AIDE处理构建
     * @param item
     */
    void showBuildDialog(MenuItem item) {
        KeyboardUtils.hideSoftInput(mActivity);
        // Hands the run item to the activity's built-in handling through its
        // superOnOptionsItemSelected hook.
        mActivity.superOnOptionsItemSelected(item);
    }

    /**
     * 显示Gradle构建的下拉菜单
     * @param runMenuItem
     * @param projectPath
     */
    void showGradleBuildDialog(MenuItem runMenuItem, String projectPath){

        Command[] commands = CustomCommand.getCommands();

        boolean cn = Utils.isCN();

        // LinkedHashMap keeps insertion order, so entries appear as build, rebuild, terminal, then
        // commands; each value is either an action string or a Command.
        Map<CharSequence, Object> itemList = new LinkedHashMap<>();

        itemList.put(createText("ic_run_build", cn ? "构建应用" : "Build"), "build");
        itemList.put(createText("ic_run_refresh", mActivity.getString(R.string.command_refresh_build)), "rebuild");
        itemList.put(createText("ic_run_terminal", cn ? "运行终端" : "Terminal"), "terminal");

        // Only the first MAX_DISPLAY_CMD_MENU_ITEM_COUNT commands are added here. With seven
        // commands, indices 0 to 4 are added and indices 5 and 6 go to the submenu below.
        for(int i=0; i<commands.length; i++){
            if(i < MAX_DISPLAY_CMD_MENU_ITEM_COUNT){
                Command command = commands[i];
                itemList.put(createText(command), command);
            }else{
                break;
            }
        }

        PopupMenu popup = new PopupMenu(mActivity, mActivity.findViewById(R.id.menu_run));
        Menu rootMenu = popup.getMenu();

        for(CharSequence text : itemList.keySet()){
            rootMenu.add(text).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The label captured by this listener is the same key object that was
                    // inserted, and it is used to look its action back up.
                    Object action = itemList.get(text);
                    if(action instanceof Command){
                        Command command = (Command)action;
                        TermuxActivity.start(mActivity, command.getCmd());
                    }else if(action instanceof String){
                        switch((String)action){
                            case "build":
                                KeyboardUtils.hideSoftInput(mActivity);
                                mActivity.superOnOptionsItemSelected(runMenuItem);
                                break;
                            case "rebuild":
                                KeyboardUtils.hideSoftInput(mActivity);
                                mActivity.superRebuildItemSelected();
                                break;
                            case "terminal":
                                TermuxActivity.start(mActivity, null);
                                break;
                        }
                    }

                    // Returning false reports the click as not consumed, so normal menu handling
                    // continues.
                    return false;
                }
            });
        }

        //更多命令二级菜单
        if(commands.length > MAX_DISPLAY_CMD_MENU_ITEM_COUNT){
            SubMenu moreMenu = rootMenu.addSubMenu(createText("ic_run_more_vert", cn ? "更多命令.." : "More commands.."));
            for(int i=MAX_DISPLAY_CMD_MENU_ITEM_COUNT; i<commands.length; i++){
                Command command = commands[i];
                moreMenu.add(createText(command)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        TermuxActivity.start(mActivity, command.getCmd());
                        return false;
                    }
                });
            }
        }

        popup.show();
    }

    public void killTermuxProcess() {
        ActivityManager am = (ActivityManager) mActivity
                .getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : pids) {
            // Kills each running process named com.aide.ui:Termux that the activity manager
            // reports.
            if (info.processName.equals("com.aide.ui:Termux")) {
                android.os.Process.killProcess(info.pid);
            }
        }
    }

    private void saveFile() {
        AIDEUtils.saveFiles();
    }

    private CharSequence createText(Command command){
        // Commands whose trimmed text starts with "gradle " get the Gradle icon and all others get
        // the generic one. For example, "  gradle build" matches but "gradlew build" does not.
        return createText(command.getCmd().trim().startsWith("gradle ") ? "ic_run_gradle" : "ic_run_cmd", command.getName());
    }

    private class Option extends ItemText{

        public Option(String iconname, CharSequence text) {
            super(iconname, text);
        }

    }

    private CharSequence createText(String iconname, CharSequence text){
        // Builds the icon, a 10 dp gap and then the text, all vertically centred; when no icon can
        // be made, the label is plain text.
        SpanUtils spanUtils = SpanUtils.with(null);
        Bitmap icon = createIcon(iconname);
        if(icon != null){
            spanUtils.appendImage(icon, SpanUtils.ALIGN_CENTER)
                    .appendSpace(Utils.dp2px(10));
        }

        spanUtils.append(text);

        spanUtils.setVerticalAlign(SpanUtils.ALIGN_CENTER);

        return spanUtils.create();
    }

    private Bitmap createIcon(String iconname){
        try{
            // Resolves the drawable by name, tints it with the theme's primary text colour and
            // scales it to 22 by 22 dp.
            Bitmap iconSrc = ImageUtils.drawable2Bitmap(mActivity.getDrawable(ResourceUtils.getDrawableIdByName(iconname)));
            iconSrc = IconActivity.ImageUtils.drawColor(iconSrc, Utils.getThemeAttrColor(mActivity, android.R.attr.textColorPrimary));
            return ImageUtils.scale(iconSrc, Utils.dp2px(22), Utils.dp2px(22), true);
        }catch (Throwable e){
            return null;
        }
    }

    /**
     * Crops the bitmap to the bounding box of pixels whose alpha is non-zero by scanning every
     * pixel once.
     */
    public static Bitmap trimBitmap(Bitmap bitmap) {
        int top, bottom, left, right;
        top = bottom = left = right = 0;
        int minX, maxX, minY, maxY;
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        maxX = maxY = 0;
        minY = h;
        minX = w;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Color.alpha(pix[y * w + x]) != 0) {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        left = minX;
        right = maxX;
        top = minY;
        bottom = maxY;
        // The bounds are inclusive, hence the +1; for example, minX 2 and maxX 5 give a width of
        // 4. If no pixel is visible, minX stays w and maxX stays 0, so the width is not positive
        // and createBitmap throws.
        int oriHeight = bottom - top + 1;
        int oriWidth = right - left + 1;
        return Bitmap.createBitmap(bitmap, left, top, oriWidth, oriHeight);
    }
}
