package com.s1243808733.util;

public class XMLEscape extends EscapeUtils {

    private static final String[][] ENTITIES = {
        {"&", "&amp;"}, {"<", "&lt;"}, {">", "&gt;"}, {"\"", "&quot;"}, {"'", "&apos;"}
    };

    @Override
    public String escapeText(String text) {
        // "&" comes first, so the entities written by the later rows are not escaped again.
        for (String[] entity : ENTITIES) {
            text = text.replace(entity[0], entity[1]);
        }
        return text;
    }

    @Override
    public String unEscapeText(String text) {
        // "&amp;" comes last, so "&amp;lt;" turns into "&lt;" and not into "<".
        for (int i = ENTITIES.length - 1; i >= 0; i--) {
            text = text.replace(ENTITIES[i][1], ENTITIES[i][0]);
        }
        return text;
    }
}
