package com.s1243808733.aide.completion.translate;

/**
 * A row of the translation table: a completion name, its translation and the state of its
 * lookup (0 asked, 1 translated, -1 the engines gave none).
 */
public class TranslateTable {

    private String name;
    private String translation;
    private int state;

    public TranslateTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
