/*
 * Shows the app theme as a settings row and applies a choice by storing it, switching the launcher
 * entry and restarting the app. The constructor loads AppTheme before init reads its code and
 * names. bind must be given the ListView that shows this row, and a click on the row opens a popup
 * of themes anchored on the row's title. A choice saves the code, sets the light flag, updates the
 * summary and ends in switchTo, which leaves one launcher activity enabled and relaunches the app.
 */
package com.s1243808733.aide.preference;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.s1243808733.aide.application.App;
import com.s1243808733.aide.application.AppTheme;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.util.Toasty;
import com.s1243808733.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class PreferenceTheme extends Preference {
    /**
     * Maps an icon key to a launcher activity class name; switchTo toggles these values, so the
     * keys must match the strings the set...Icon methods pass.
     */
    private static final Map<String, String> LAUNCHER = new LinkedHashMap<>();
    private Switch mSwitch;

    static {
        LAUNCHER.put("Light", "com.s1243808733.aide.application.activity.LightLaunchActivity");
        LAUNCHER.put("Dark", "com.aide.ui.DarkActivity");
        LAUNCHER.put("Indigo", "com.aide.ui.IndigoActivity");
        LAUNCHER.put("Teal", "com.aide.ui.TealActivity");
        LAUNCHER.put("Red", "com.aide.ui.RedActivity");
    }

    public PreferenceTheme(Context context, AttributeSet attrs) {
        super(context, attrs);

        //此处会强制加载AppTheme
        AppTheme.init();

        // init reads the stored code and the THEME names, so AppTheme is loaded before it.
        init();
    }


    /**
     * A click scans the visible rows for the title whose text equals this preference's title and
     * anchors the menu there; with no match the click is not consumed.
     */
    public void bind(final ListView listView) {
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View v = listView.getChildAt(i);
                    TextView title = (TextView) v.findViewById(android.R.id.title);
                    if (title != null && getTitle().toString().equals(title.getText().toString())) {
                        show(title);
                        return true;
                    }
                }
                return false;
            }

            private void show(View v) {
                //点击弹出主题菜单
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                Menu menu = popupMenu.getMenu();

                String selectedCode = AppTheme.getThemeCode();
                // Keys are theme codes in THEME order; index i is also the item id and lets each
                // listener find its code.
                final String[] keys = AppTheme.THEME.keySet().toArray(new String[0]);
                for (int i = 0; i < keys.length; i++) {
                    final int finalIndex = i;
                    MenuItem newItem = menu.add(1, i, 0, AppTheme.THEME.get(keys[i])).setOnMenuItemClickListener(
                            new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Choosing the theme that is already checked does nothing.
                                    if (item.isChecked()) {
                                        return false;
                                    }
                                    item.setChecked(true);
                                    String selectCode = keys[finalIndex];

                                    AppTheme.setThemeCode(selectCode);

                                    // 判断是否是浅色主题
                                    if (!"default".equals(selectCode)) {
                                        // 强制开启深色主题
                                        AIDEUtils.setIsLightTheme(false);
                                        // mSwitch comes from onBindView, so the row must be bound
                                        // first; if the switch was off, setChecked(true) also runs
                                        // the change listener set there.
                                        mSwitch.setChecked(true);
                                        mSwitch.setEnabled(false);
                                    } else {
                                        AIDEUtils.setIsLightTheme(true);
                                        mSwitch.setEnabled(true);
                                    }

                                    AIDEUtils.notifyThemeChanged();
                                    // The summary and the menu item show the same THEME display
                                    // name.
                                    setSummary(AppTheme.THEME.get(selectCode));
                                    Toasty.success(Utils.isCN() ? "设置成功，即将重启" : "The setting is successful and is about to restart").show();

                                    // icon
                                    switch (selectCode) {
                                        // Theme codes are lower case and LAUNCHER keys are
                                        // capitalised. Other codes fall to default, where the flag
                                        // just set picks the icon: "default" gives Light and any
                                        // other code gives Dark. Every branch ends in switchTo,
                                        // which relaunches the app.
                                        case "indigo":
                                            setIndigoIcon();
                                            break;
                                        case "red":
                                            setRedIcon();
                                            break;
                                        case "teal":
                                            setTealIcon();
                                            break;
                                        default:
                                            if (AIDEUtils.isLightTheme())
                                                setLightIcon();
                                            else
                                                setDarkIcon();
                                    }

                                    return false;
                                }
                            });
                    // Pre-checks the item for the stored code; setGroupCheckable with exclusive
                    // true makes the group single-choice.
                    if (keys[i].equals(selectedCode)) {
                        newItem.setChecked(true);
                    }
                }
                menu.setGroupCheckable(1, true, true);
                popupMenu.show();
            }
        });
    }

    private void init() {
        setKey("apptheme");
        setTitle(Utils.isCN() ? "软件主题" : "App Theme");
        // A summary from XML is kept; otherwise the stored code's name is shown, or none if no
        // code is stored.
        if (StringUtils.isEmpty(getSummary())) {
            String code = AppTheme.getThemeCode();
            if (!StringUtils.isEmpty(code)) {
                setSummary(AppTheme.THEME.get(code));
            }
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        LinearLayout widgetFrame = view.findViewById(android.R.id.widget_frame);
        if (widgetFrame == null) {
            return;
        }
        widgetFrame.setVisibility(View.VISIBLE);
        // The row view can be bound again, so old children are removed and a fresh switch is
        // added; mSwitch then points at the newest one.
        int childCount = widgetFrame.getChildCount();
        if (childCount > 0) {
            widgetFrame.removeViews(0, childCount);
        }
        mSwitch = new Switch(getContext());
        mSwitch.setText(Utils.isCN() ? "深色主题" : "Dark mode");
        // Checked means dark, the inverse of the light flag.
        mSwitch.setChecked(!AIDEUtils.isLightTheme());
        // Not focusable, so the list row keeps taking clicks.
        mSwitch.setFocusable(false);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the inverse flag, then switches to the Light or Dark launcher, which
                // relaunches the app.
                AIDEUtils.setIsLightTheme(!isChecked);
                AIDEUtils.notifyThemeChanged();
                Toasty.success(Utils.isCN() ? "设置成功，即将重启" : "The settingis successful and is about to restart").show();

                if (AIDEUtils.isLightTheme())
                    setLightIcon();
                else
                    setDarkIcon();
            }
        });
        if (mSwitch != null) {
            // The switch is enabled only under the "default" theme and is otherwise also not
            // clickable; it is then set GONE, so the row shows no switch.
            mSwitch.setEnabled("default".equals(AppTheme.getThemeCode()));
            if (!mSwitch.isEnabled()) {
                mSwitch.setClickable(false);
            }
            mSwitch.setVisibility(View.GONE);
        }

        widgetFrame.addView(mSwitch);
    }

    public static void switchTo(String key) {
        // Open files are saved before the launcher change and the relaunch.
        AIDEUtils.saveFiles();
        PackageManager pm = App.getApp().getPackageManager();
        // All launchers, the chosen one too, are disabled first, and then only the chosen one is
        // enabled; key must be a LAUNCHER key. DONT_KILL_APP keeps the process alive so restart
        // can run.
        for (String value : LAUNCHER.values()) {
            pm.setComponentEnabledSetting(new ComponentName(App.getApp(), value), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        pm.setComponentEnabledSetting(new ComponentName(App.getApp(), LAUNCHER.get(key)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        restart();
    }

    public static void setLightIcon() {
        switchTo("Light");
    }

    public static void setDarkIcon() {
        switchTo("Dark");
    }

    private void setRedIcon() {
        switchTo("Red");
    }

    private void setTealIcon() {
        switchTo("Teal");
    }

    private void setIndigoIcon() {
        switchTo("Indigo");
    }

    /**
     * Starts the app again from the launcher that is enabled now, on a cleared task, so every
     * screen is made anew in the chosen theme.
     */
    static void restart() {
        AppUtils.relaunchApp();
    }
}
