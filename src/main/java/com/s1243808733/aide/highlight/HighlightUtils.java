package com.s1243808733.aide.highlight;

import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.s1243808733.aide.highlight.color.ColorDefault;
import com.s1243808733.aide.highlight.color.ColorItem;
import com.s1243808733.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The saved colour scheme. init() reads the saved colours once; getColorInt answers from them, or
 * from the item's default when the user never changed it.
 */
public class HighlightUtils {
	private static final String SP_NAME = "highlight_colors";

	private static final Map<String, Integer> sColors = new HashMap<>();

	// Groups, in order: comment, string or char, annotation, number, keyword.
	private static final Pattern TOKEN = Pattern.compile(
		"(//[^\\n]*|/\\*[\\s\\S]*?\\*/)"
		+ "|(\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*')"
		+ "|(@[A-Za-z_]\\w*)"
		+ "|\\b(0[xX][0-9a-fA-F]+[lL]?|\\d+(?:\\.\\d+)?[fFdDlL]?)\\b"
		+ "|\\b(abstract|boolean|break|byte|case|catch|char|class|continue|default|do|double|else|enum|extends|false|final|finally|float|for|if|implements|import|instanceof|int|interface|long|new|null|package|private|protected|public|return|short|static|super|switch|this|throw|throws|true|try|void|while)\\b");

	public static void init() {
		SharedPreferences sp = Utils.getSp(SP_NAME);
		sColors.clear();
		for (ColorItem item : new ColorDefault().getItems()) {
			if (sp.contains(item.key)) {
				sColors.put(item.key, sp.getInt(item.key, item.defaultColor));
			}
		}
	}

	public static int getColorInt(ColorItem item) {
		Integer color = sColors.get(item.key);
		return color == null ? item.defaultColor : color;
	}

	public static void setColor(ColorItem item, int color) {
		Utils.getSp(SP_NAME).edit().putInt(item.key, color).apply();
		sColors.put(item.key, color);
	}

	/**
	 * "#RRGGBB" (opaque) or "#AARRGGBB"; the "#" may be left out. Anything else throws
	 * IllegalArgumentException.
	 */
	public static int parseColor(String hex) {
		String s = hex.trim();
		if (s.startsWith("#")) {
			s = s.substring(1);
		}
		if (!s.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
			throw new IllegalArgumentException(hex);
		}
		long value = Long.parseLong(s, 16);
		if (s.length() == 6) {
			value |= 0xFF000000L;
		}
		return (int) value;
	}

	public static String toHex(int color) {
		return String.format(Locale.ENGLISH, "#%08X", color);
	}

	/**
	 * Java source coloured with the current scheme; the text and background colours are left to
	 * the view that shows it.
	 */
	public static CharSequence highlight(CharSequence code) {
		ColorDefault colors = new ColorDefault();
		ColorItem[] groups = {colors.COMMENT, colors.STRING, colors.ANNOTATION, colors.NUMBER, colors.KEYWORD};
		SpannableStringBuilder text = new SpannableStringBuilder(code);
		Matcher m = TOKEN.matcher(code);
		while (m.find()) {
			for (int g = 1; g <= groups.length; g++) {
				if (m.group(g) != null) {
					text.setSpan(new ForegroundColorSpan(getColorInt(groups[g - 1])), m.start(g), m.end(g), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			}
		}
		return text;
	}
}
