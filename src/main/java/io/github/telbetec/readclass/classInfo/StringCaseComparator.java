package io.github.telbetec.readclass.classInfo;

import java.util.Comparator;

class StringCaseComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        // A null sorts first and two nulls are equal. Otherwise the order ignores case.
        if (s1 == null || s2 == null) {
            return s1 == s2 ? 0 : s1 == null ? -1 : 1;
        }
        return s1.compareToIgnoreCase(s2);
    }
    
}
