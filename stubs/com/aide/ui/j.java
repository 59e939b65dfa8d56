package com.aide.ui;

// Stand-in for the host's code completion of an editor (com.aide.ui.j). It watches a text field:
// when an identifier (or a ".") is typed, it offers in its CompletionListView the classes and
// members that the typed prefix selects, asking the add-on's CompletionAdapter.acceptSourceEntity
// and hookSourceEntity as the patched host does. The host has a code analysis; here the known
// classes and members are the ones of the shipped assets/data/api-versions.xml. The add-on reads
// the typed prefix from the field VH by reflection.

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;

import com.aide.engine.SourceEntity;
import com.aide.ui.views.CompletionListView;
import com.s1243808733.aide.completion.CompletionAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.objectweb.asm.Type;
import org.xmlpull.v1.XmlPullParser;

public class j implements TextWatcher {

	private static List<SourceEntity> sEntities;

	String VH = "";

	private final EditText editor;
	private final CompletionListView listView;
	private int prefixStart;
	private boolean inserting;

	public j(EditText editor, CompletionListView listView) {
		this.editor = editor;
		this.listView = listView;
		listView.bind(this);
		editor.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (inserting) {
			return;
		}
		int end = editor.getSelectionEnd();
		if (end < 0) {
			end = s.length();
		}
		int start = end;
		while (start > 0 && Character.isJavaIdentifierPart(s.charAt(start - 1))) {
			start--;
		}
		if (start == end && (start == 0 || s.charAt(start - 1) != '.')) {
			listView.setVisibility(View.GONE);
			return;
		}
		prefixStart = start;
		VH = s.subSequence(start, end).toString();
		List<SourceEntity> found = new ArrayList<>();
		for (SourceEntity entity : entities(editor.getContext())) {
			if (CompletionAdapter.acceptSourceEntity(entity, VH)) {
				found.add(entity);
			}
		}
		CompletionAdapter.hookSourceEntity(found);
		listView.show(found);
	}

	/**
	 * Puts the entry's name in place of the typed prefix and closes the popup.
	 */
	void insert(SourceEntity entity) {
		inserting = true;
		editor.getText().replace(prefixStart, prefixStart + VH.length(), entity.we());
		inserting = false;
		listView.setVisibility(View.GONE);
	}

	private static synchronized List<SourceEntity> entities(Context context) {
		if (sEntities == null) {
			List<SourceEntity> list = new ArrayList<>();
			try (InputStream in = context.getAssets().open("data/api-versions.xml")) {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				String page = null;
				for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
					if (ev != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getAttributeValue(null, "name");
					if (parser.getName().equals("class")) {
						page = name.replace('$', '.');
						String simple = page.substring(Math.max(page.lastIndexOf('.'), page.lastIndexOf('/')) + 1);
						list.add(new SourceEntity(simple, page + ".html", SourceEntity.Kind.Class));
					} else if (parser.getName().equals("field")) {
						list.add(new SourceEntity(name, page + ".html#" + name, SourceEntity.Kind.Field));
					} else if (parser.getName().equals("method") && !name.startsWith("<")) {
						String method = name.substring(0, name.indexOf('('));
						// "(Ljava/lang/CharSequence;I[B)V" as the documentation writes parameters:
						// "java.lang.CharSequence, int, byte[]".
						StringBuilder params = new StringBuilder();
						for (Type type : Type.getArgumentTypes(name.substring(name.indexOf('(')))) {
							params.append(params.length() > 0 ? ", " : "").append(type.getClassName().replace('$', '.'));
						}
						list.add(new SourceEntity(method, page + ".html#" + method + "(" + params + ")", SourceEntity.Kind.Method));
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			Collections.sort(list, new Comparator<SourceEntity>() {
				@Override
				public int compare(SourceEntity a, SourceEntity b) {
					return a.we().compareToIgnoreCase(b.we());
				}
			});
			sEntities = list;
		}
		return sEntities;
	}
}
