package com.s1243808733.aide.util;

import java.util.Map;

/**
 * The base the patched host gives its completion entries (com.aide.engine.SourceEntity), so that
 * the add-on can keep data on an entry: CompletionAdapter caches the entry's API levels under "api".
 * Null until the add-on first stores something.
 */
public class BaseObject {

    public Map<String, Object> baseObject_Data;
}
