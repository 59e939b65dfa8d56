/*
 * Pairs an icon's metadata with its parsed SVG and turns the SVG into pictures, drawables or
 * bitmaps of a requested size. Each sized path renders the SVG to a Picture, then replays it
 * scaled into a new w-by-h recording. Drawables wrap that picture, and bitmaps are drawn from the
 * drawable. setSvg must be called before any render method, or svg is null.
 */
package com.s1243808733.aide.application.activity.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.caverock.androidsvg.SVG;

import java.util.Locale;

public class Icon {
	public Meta meta;
	
	private String filePath;
	String name;
	public TextHighlight highlight = new TextHighlight();
	
	public class TextHighlight {
		public Highlight
			title = new Highlight();
	}
	
	public class Highlight {
		public int start = -1;
		public int end = -1;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	private SVG svg;
	
	public void setSvg(SVG svg) {
		this.svg = svg;
	}
	
	public SVG getSvg() {
		return svg;
	}
	
	/**
	 * Cuts the last extension only when the dot is past index 0, then prefixes and lowercases. For
	 * example, "Arrow-Left.svg" with ".png" gives "ic_arrow_left.png".
	 */
	public String getFileName(String suffix) {
		String name = getName();
		int pos = name.lastIndexOf(".");
		if (pos > 0) {
			name = name.substring(0, pos);
		}
		name = "ic_" + name.replace("-", "_") + suffix;
		name = name.toLowerCase(Locale.ENGLISH);
		return name;
	}
	
	public void setFilePath(String path) {
		filePath = path;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * A name given to setName wins; otherwise the metadata's name is used, so meta must be
	 * non-null in that case.
	 */
	public String getName() {
		return name == null ? meta.getName() : name;
	}
	
	public Icon(Meta meta) {
		this.meta = meta;
	}
	
	public String getFileNameNoExtension() {
		return FileUtils.getFileNameNoExtension(getName());
	}
	
	public Picture renderToPicture() {
		return svg.renderToPicture();
	}
	
	public Picture createPicture(int w) {
		return createPicture(w, w);
	}
	public Picture createPicture(int w, int h) {
		return createPicture(svg.renderToPicture(), w, h);
	}
	public static Picture createPicture(Picture picture, int w, int h) {
		Picture target = new Picture();
		Canvas canvas = target.beginRecording(w, h);
		// Drawing into this Rect stretches the source picture to fill w by h, without keeping its
		// aspect ratio.
		canvas.drawPicture(picture, new Rect(0, 0, w, h));
		target.endRecording();
		return target;
	}
	
	public PictureDrawable createDrawable(int w) {
		return createDrawable(w, w);
	}
	public PictureDrawable createDrawable(int w, int h) {
		return createDrawable(svg.renderToPicture(), w, h);
	}
	public static PictureDrawable createDrawable(Picture picture, int w, int h) {
		return new PictureDrawable(createPicture(picture, w, h));
	}
	
	public Bitmap createBitmap(int w) {
		return createBitmap(w, w);
	}
	public Bitmap createBitmap(int w, int h) {
		return ImageUtils.drawable2Bitmap(createDrawable(w, h));
	}
}
