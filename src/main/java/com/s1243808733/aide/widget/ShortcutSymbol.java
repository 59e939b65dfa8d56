/*
 * Holds regex patterns for file names together with shortcut symbols; match tells whether a name
 * fully matches any pattern.
 */
package com.s1243808733.aide.widget;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ShortcutSymbol{
	
	private List<String> type = new ArrayList<>();
	private List<String> symbol = new ArrayList<>();

	//创建快捷符号过滤类型
	public void setType(List<String> type) {
		this.type = type;
	}
	public List<String> getType() {
		return type;
	}
	
	//在type下的文件类型下添加快捷符号
	public void setSymbol(List<String> symbol) {		
		this.symbol = symbol;
	}
	public List<String> getSymbol() {
		return symbol;
	}

	public boolean match(String 源文件) {
		for (String t : type) {
			// String.matches needs the whole string to match, so ".*\\.java" matches "Main.java";
			// an empty pattern list gives false.
			if(源文件.matches(t)){
				return true;
			}
		}
		return false;
	}

	
}
