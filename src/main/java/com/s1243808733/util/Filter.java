package com.s1243808733.util;

/**
 * Picks items, e.g. the views ViewUtil.findView looks for.
 */
public interface Filter<T> {

	boolean accept(T t);
}
