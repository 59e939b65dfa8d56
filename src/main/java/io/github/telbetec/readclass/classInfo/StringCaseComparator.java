package io.github.telbetec.readclass.classInfo;

import java.util.Comparator;

class StringCaseComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        // Any null argument returns -1. Otherwise the order ignores case.
        if (s1 == null || s2 == null) {
            return -1;
        }
        return s1.compareToIgnoreCase(s2);
    }
    
}
