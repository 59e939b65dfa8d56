/*
 * Escapes text for a Java string literal and turns it back. showDialog passes the default text and
 * an Escape to EscapeUtils.showDialog, and Escape supplies the title and the two conversions by
 * overriding getTitle, escapeText and unEscapeText. Both conversions walk the text one char at a
 * time and build the result in a StringBuilder.
 */
package com.s1243808733.util;

import android.app.Activity;

/**
 * The escape dialog for the text of a Java string literal.
 */
public class JavaEscape {

    public static void showDialog(Activity activity, String defaultText) {
        EscapeUtils.showDialog(activity, defaultText, new Escape());
    }

    static class Escape extends EscapeUtils {

        @Override
        protected String getTitle() {
            return Utils.isCN() ? "Java转义" : "Java escape";
        }

        @Override
        public String escapeText(String text) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    case '\b': sb.append("\\b"); break;
                    case '\f': sb.append("\\f"); break;
                    case '"': sb.append("\\\""); break;
                    case '\'': sb.append("\\'"); break;
                    case '\\': sb.append("\\\\"); break;
                    default:
                        if (c < 0x20 || c > 0x7e) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            return sb.toString();
        }

        @Override
        public String unEscapeText(String text) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // A backslash that ends the text has nothing to escape and is copied as it is.
                if (c != '\\' || i + 1 >= text.length()) {
                    sb.append(c);
                    continue;
                }
                // The pre-increment consumes the escaped character, so the loop's own i++ moves
                // past it.
                char n = text.charAt(++i);
                switch (n) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (i + 4 < text.length()) {
                            try {
                                sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                                i += 4;
                                break;
                            } catch (NumberFormatException e) {
                                // not four hex digits: kept as it stands
                            }
                        }
                        // When the digits are too few or not hex, the backslash and 'u' are kept
                        // and the following characters are copied on later turns.
                        sb.append('\\').append(n);
                        break;
                    default:
                        // \" \' \\ and any other escaped character stand for themselves.
                        sb.append(n);
                }
            }
            return sb.toString();
        }
    }
}
