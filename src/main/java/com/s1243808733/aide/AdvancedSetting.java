package com.s1243808733.aide;

import com.s1243808733.util.Utils;

/**
 * The advanced settings that more than one place reads.
 */
public class AdvancedSetting {

    /**
     * Translate the completion items.
     */
    public static boolean isEnableTranslate() {
        return Utils.getSp().getBoolean("advanced_setting_enable_translate", false);
    }
}
