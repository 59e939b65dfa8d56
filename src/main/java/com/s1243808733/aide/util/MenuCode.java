package com.s1243808733.aide.util;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Adds code snippets to the options menu from a menu-code XML:
 *
 * <pre>
 * &lt;menucode&gt;
 *     &lt;menu title="Java" suffix=".java"&gt;
 *         &lt;item title="Log.d"&gt;&lt;![CDATA[Log.d("TAG", "");]]&gt;&lt;/item&gt;
 *     &lt;/menu&gt;
 * &lt;/menucode&gt;
 * </pre>
 *
 * A menu becomes a sub-menu, an item a menu item whose text is its code. suffix (a
 * comma-separated list, case ignored) says which files a menu or item is for; without it, it is
 * for every file, and a menu's suffix holds for what is in it. A menu left with no items is not
 * added.
 */
public class MenuCode {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(MenuItem item, String command);
	}

	/**
	 * The whole XML is read before anything is added, so a broken file throws and adds nothing.
	 */
	public static void add(Menu menu, InputStream xml, String editorFilePath, OnMenuItemClickListener listener) throws Exception {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		} finally {
			xml.close();
		}
		String path = editorFilePath.toLowerCase(Locale.ENGLISH);
		addChildren(menu, root, path, listener);
	}

	private static void addChildren(Menu menu, Element parent, String path, OnMenuItemClickListener listener) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) node;
			if (!appliesTo(e, path)) {
				continue;
			}
			String title = e.getAttribute("title");
			if ("menu".equals(e.getTagName())) {
				if (hasItems(e, path)) {
					SubMenu subMenu = menu.addSubMenu(title);
					addChildren(subMenu, e, path, listener);
				}
			} else if ("item".equals(e.getTagName())) {
				menu.add(title).setOnMenuItemClickListener(new ItemClickListener(e.getTextContent(), listener));
			}
		}
	}

	private static boolean appliesTo(Element e, String path) {
		String suffix = e.getAttribute("suffix").trim();
		if (suffix.length() == 0) {
			return true;
		}
		for (String s : suffix.split(",")) {
			s = s.trim().toLowerCase(Locale.ENGLISH);
			if (s.length() > 0 && path.endsWith(s)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasItems(Element menu, String path) {
		NodeList children = menu.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && appliesTo((Element) node, path)) {
				String tag = ((Element) node).getTagName();
				if ("item".equals(tag) || ("menu".equals(tag) && hasItems((Element) node, path))) {
					return true;
				}
			}
		}
		return false;
	}

	private static class ItemClickListener implements MenuItem.OnMenuItemClickListener {
		private final String command;
		private final OnMenuItemClickListener listener;

		ItemClickListener(String command, OnMenuItemClickListener listener) {
			this.command = command;
			this.listener = listener;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			listener.onMenuItemClick(item, command);
			return true;
		}
	}
}
