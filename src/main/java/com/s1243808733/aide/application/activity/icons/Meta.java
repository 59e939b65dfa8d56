/*
 * Holds one icon's descriptive fields, filled from JSON by Gson using the keys in the
 * SerializedName annotations. Each setter returns this, so calls can be chained. Icon.getName
 * falls back to this object's name when no name was set on the Icon itself.
 */
package com.s1243808733.aide.application.activity.icons;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Meta {
	@SerializedName("id")
	private String id;

	@SerializedName("baseIconId")
	private String baseIconId;
	@SerializedName("name")
	private String name;
	@SerializedName("codepoint")
	private String codepoint;
	@SerializedName("aliases")
	private List<String> aliases = new ArrayList<>();
	@SerializedName("styles")
	private List<String> styles = new ArrayList<>();
	@SerializedName("version")
	private String version;
	/**
	 * Stays false unless the JSON or setDeprecated supplies true.
	 */
	@SerializedName("deprecated")
	private boolean deprecated;
	@SerializedName("tags")
	private List<String> tags = new ArrayList<>();
	@SerializedName("author")
	private String author;
	
	public Meta setId(String id) {
		this.id = id;
		return this;
	}
	
	public String getId() {
		return id;
	}	
	
	public Meta setBaseIconId(String baseIconId) {
		this.baseIconId = baseIconId;
		return this;
	}
	
	public String getBaseIconId() {
		return baseIconId;
	}	
	
	public Meta setName(String name) {
		this.name = name;
		return this;
	}
	
	public String getName() {
		return name;
	}	

	public Meta setCodepoint(String codepoint) {
		this.codepoint = codepoint;
		return this;
	}
	
	public String getCodepoint() {
		return codepoint;
	}	
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show up
	 * here.
	 */
	public Meta setAliases(List<String> aliases) {
		this.aliases = aliases;
		return this;
	}
	
	/**
	 * Returns the stored list, not a copy, so a caller's edits change this object.
	 */
	public List<String> getAliases() {
		return aliases;
	}	
	
	public Meta setStyles(List<String> styles) {
		this.styles = styles;
		return this;
	}
	
	public List<String> getStyles() {
		return styles;
	}

	public Meta setVersion(String version) {
		this.version = version;
		return this;
	}
	
	public String getVersion() {
		return version;
	}	
	
	public Meta setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
		return this;
	}
	
	public boolean isDeprecated() {
		return deprecated;
	}	
	
	public Meta setTags(List<String> tags) {
		this.tags = tags;
		return this;
	}
	
	public List<String> getTags() {
		return tags;
	}	
	
	public Meta setAuthor(String author) {
		this.author = author;
		return this;
	}
	
	public String getAuthor() {
		return author;
	}
}
