package com.s1243808733.aide.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.s1243808733.aide.application.activity.permission.ManifestActivity;
import com.s1243808733.util.Utils;

/**
 * Static helpers over the state the add-on shares with the host.
 */
public class AIDEUtils {

    private static final String KEY_LIGHT_THEME = "light_theme";

    /**
     * The light/dark flag of the theme, kept in the shared settings.
     */
    public static boolean isLightTheme() {
        return Utils.getSp().getBoolean(KEY_LIGHT_THEME, true);
    }

    /**
     * Opens the permission editor on the AndroidManifest.xml at {@code path}.
     */
    public static void launcherPermissionEditor(Context context, String path) {
        Intent intent = new Intent(context, ManifestActivity.class);
        intent.putExtra("path", path);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
