package com.aide.engine;

// Stand-in for the host's code-analysis entity (com.aide.engine.SourceEntity) as its completion
// popup offers it: a name (we()), the path of its documentation page (VH(), "a/b/C.html" or
// "a/b/C.html#member") and its kind (EQ()). As in the patched host it extends the add-on's
// BaseObject, on which the add-on keeps data per entity.

import com.s1243808733.aide.util.BaseObject;

public class SourceEntity extends BaseObject {

	public enum Kind {
		Class, Field, Method
	}

	private final String name;
	private final String docPath;
	private final Kind kind;

	public SourceEntity(String name, String docPath, Kind kind) {
		this.name = name;
		this.docPath = docPath;
		this.kind = kind;
	}

	public String we() {
		return name;
	}

	public String VH() {
		return docPath;
	}

	public Kind EQ() {
		return kind;
	}
}
