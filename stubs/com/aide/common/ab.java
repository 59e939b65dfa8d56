package com.aide.common;

// Stand-in for the host's one-value callback (com.aide.common.ab): the host hands it to the
// add-on's create dialogs, which call j6 with the path of the file they wrote.

public interface ab<T> {

	void j6(T value);
}
