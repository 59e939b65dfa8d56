// PLACEHOLDER: written for real by issue 7
package com.aide.common;

public interface ab<T> {
	void j6(T t);
}
