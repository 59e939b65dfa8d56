/*
 * Shows a searchable, multi-select list of dependency coordinates and adds the chosen ones to the
 * module of the file browser's current directory. Two static lists, built once from
 * ArtifactMapping, hold the old coordinates and their new counterparts, and the More button
 * switches the adapter between them while keeping the search applied. Add opens a second dialog
 * with one editable line per selection, and its OK button passes each line containing ':' to
 * reflected IDE classes. show() creates mDialog, dialogView and adapter, which every listener here
 * reads, so it must run first.
 */
package com.s1243808733.aide.dependencies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.util.Toasty;
import com.s1243808733.util.Utils;
import com.s1243808733.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class DependencieDialog implements DialogInterface.OnClickListener,
    AdapterView.OnItemClickListener, DependencieAdapter.OnSelectionListener {

	final Activity activity;
	private AlertDialog mDialog;
	private DialogView dialogView;
	private DependencieAdapter adapter;
	/**
	 * Selects which static list the adapter holds; show() uses it for the initial list and
	 * toggleList updates it.
	 */
	int currentShow = FLAG_SHOW_ANDROIDX;
	static final int FLAG_SHOW_APPCOMPAT = 0x1;
	static final int FLAG_SHOW_ANDROIDX = 0x2;
	/**
	 * Static, so the entries persist across dialogs; row i of both lists comes from the same
	 * mapping row, so the two lists line up by index.
	 */
	static List<Dependencie> appCompatList = new ArrayList<>();
	static List<Dependencie> androidXList = new ArrayList<>();
	static {
		for (int i = 0; i < ArtifactMapping.DATAS.length; i++) {
			appCompatList.add(new Dependencie(ArtifactMapping.DATAS[i][0]));
			androidXList.add(new Dependencie(ArtifactMapping.DATAS[i][1], true));
		}
	}

	public DependencieDialog(Activity activity) {
		super();
		this.activity = activity;
	}

	public static void showDialog(Activity activity) {
		new DependencieDialog(activity).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The adapter's state decides the new value, not the checkbox, which ItemView makes
		// non-clickable; this assumes each row view is an ItemView.
		Dependencie item = adapter.getItem(pos);

		ItemView itemView = (ItemView) view;
		boolean checked = !adapter.isSelected(item);
		// The row is updated directly so it shows the change without waiting for a rebind.
		itemView.setChecked(checked);

		adapter.setSelected(item, checked);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive button's click listener is replaced after show()
	}

	/**
	 * Handles the More button with a popup of the two lists; the menu group is single-choice
	 * checkable and the current list's item is pre-checked.
	 */
	class VersionMenuListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			PopupMenu popupMenu = new PopupMenu(activity, view);
			Menu menu = popupMenu.getMenu();

			MenuItem menuItem = menu.add(1, 0, 0, "AppCompat");
			menuItem.setOnMenuItemClickListener(new AppCompatMenuItemListener());
			menuItem = menu.add(1, 0, 0, "AndroidX");
			menuItem.setOnMenuItemClickListener(new AndroidXMenuItemListener());

			menu.setGroupCheckable(1, true, true);

			popupMenu.show();
			switch (currentShow) {
				case FLAG_SHOW_APPCOMPAT:
					menu.getItem(0).setChecked(true);
					break;
				case FLAG_SHOW_ANDROIDX:
					menu.getItem(1).setChecked(true);
					break;
			}
		}

		/**
		 * Replaces both the full and the visible list, then reapplies non-blank search text so the
		 * filter carries over; blank text leaves the whole new list shown.
		 */
		private void toggleList(int flag, List<Dependencie> list) {
			currentShow = flag;

			adapter.setFullList(list);
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			Editable t = dialogView.searchView.getText();
			String s = t.toString();
			if (s.trim().length() != 0) {
				adapter.search(s);
			}
		}

		class AppCompatMenuItemListener implements MenuItem.OnMenuItemClickListener {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				toggleList(FLAG_SHOW_APPCOMPAT, getAppCompatList());
				return false;
			}

		}

		class AndroidXMenuItemListener implements MenuItem.OnMenuItemClickListener {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				toggleList(FLAG_SHOW_ANDROIDX, getAndroidXList());
				return false;
			}

		}

	}

	/**
	 * Handles Add: with nothing selected it warns and keeps the main dialog open; otherwise it
	 * closes the main dialog and opens an editor prefilled with the selections.
	 */
	class ConfirmAddListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			List<Dependencie> dependencieList = adapter.getSelectedList();

			if (dependencieList.size() == 0) {
				Toasty.warning(Utils.isCN() ? "未选择依赖": "No dependency selected").show();
				return;
			}

			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			final EditText input = new EditText(activity);
			input.setMinWidth(Utils.dp2px(300));
			layout.addView(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			ScrollView scrollView = new ScrollView(activity);
			HorizontalScrollView horizontalScrollView = new HorizontalScrollView(activity);
			horizontalScrollView.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			scrollView.addView(horizontalScrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			horizontalScrollView.setHorizontalScrollBarEnabled(false);

			LinearLayout container = new LinearLayout(activity);
			container.setOrientation(LinearLayout.VERTICAL);

			TextView tip = new TextView(activity);
			tip.setText(Utils.isCN() ?"如果无法下载请尝试把版本号改为+": "If you can't download it, try changing the version number to +");
			tip.setTextSize(16);
			tip.setTextColor(Utils.getThemeAttrColor(activity, android.R.attr.textColorPrimary));
			tip.setPadding(0, Utils.dp2px(10), 0, Utils.dp2px(5));

			container.setPadding(SizeUtils.dp2px(24), SizeUtils.dp2px(0), SizeUtils.dp2px(24), SizeUtils.dp2px(0));
			container.addView(tip);
			container.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			final AlertDialog addDialog = new AlertDialog.Builder(activity)
				.setTitle(Utils.isCN() ?"添加依赖": "Add Dependency")
				.setView(container)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
			// The main dialog is dismissed before the editor appears, so cancelling the editor
			// does not return to the list.
			mDialog.dismiss();
			addDialog.show();
			// The button listener is set after show(), once the button exists; replacing the
			// default listener keeps the editor open when OK adds nothing.
			addDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new AddToProjectListener(input, addDialog));
			input.addTextChangedListener(new NonEmptyTextWatcher(addDialog, input));

			String lines = "";

			// Joins each selection's toString with newlines, e.g. two selections give "a:b:1.0"
			// and "c:d:+" on two lines.
			for (int i = 0; i < dependencieList.size(); i++) {
				Dependencie d = dependencieList.get(i);
				lines += i != 0 ? "\n": "";
				lines += d.toString();
			}
			// The watcher is already attached, so setting the text runs onTextChanged and sets
			// OK's enabled state from the prefilled lines.
			input.setText(lines);
		}

		class NonEmptyTextWatcher implements TextWatcher {
			private final AlertDialog addDialog;
			private final EditText input;

			NonEmptyTextWatcher(final AlertDialog addDialog, final EditText input) {
				this.addDialog = addDialog;
				this.input = input;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// OK is disabled while the text is empty or whitespace only.
				addDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(input.getText().toString().trim().length() != 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		}

		class AddToProjectListener implements View.OnClickListener {
			private final EditText input;
			private final AlertDialog addDialog;

			AddToProjectListener(final EditText input, final AlertDialog addDialog) {
				this.input = input;
				this.addDialog = addDialog;
			}

			@Override
			public void onClick(View view) {
				final String currentDir = AIDEUtils.getFileBrowserCurrentDir();
				ReflectUtils gradleProject = ReflectUtils.reflect("abcd.Vi");
				// When the BT result is false nothing is written and the editor stays open.
				boolean inGradleProject = (boolean) gradleProject.method("BT", currentDir).get();

				if (inGradleProject) {
					// Every accepted line is passed to a fresh abcd.Be instance together with this
					// v5 result.
					String moduleDir = gradleProject.method("v5", currentDir).get();
					String lines = input.getText().toString();
					String[] dependencie = lines.split("\n");

					for (int i = 0; dependencie != null && i < dependencie.length; i++) {
						String s = dependencie[i];
						// Blank lines and lines without ':' are skipped; other lines go through
						// exactly as typed, surrounding spaces included.
						if (s.contains(":") && s.trim().length() != 0) {
							ReflectUtils.reflect("abcd.Be")
								.newInstance()
								.method("j6", moduleDir)
								.method("Hw", s);
						}
					}
					// These calls run once, after every line has been passed on, and before the
					// success toast and dismissal.
					ReflectUtils.reflect("com.aide.ui.U")
						.method("vy")
						.method("yS");

					Toasty.success(Utils.isCN() ?"已添加到项目": "Added to project").show();

					addDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Refilters the adapter on every keystroke with the raw text, spaces included.
	 */
	class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			adapter.search(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * The count is the size of the adapter's selectedMap; this runs at show() and after each
	 * selection change the adapter reports.
	 */
	void updateDialogTitle() {
		mDialog.setTitle(String.format(Utils.isCN() ? "添加依赖（已选%d项)" : "Add Dependency (%d items selected)", adapter.selectedMap.size()));
	}

	@Override
	public void onSelection(Dependencie dependencie, boolean isSelected) {
		updateDialogTitle();
	}

	/**
	 * Builds the main dialog, then wires listeners and creates the adapter for the list named by
	 * currentShow.
	 */
	void show() {
		dialogView = new DialogView(activity);
		mDialog = new AlertDialog.Builder(activity)
			.setTitle(Utils.isCN() ? "添加依赖" : "Add Dependency")
			.setView(dialogView)
			.setPositiveButton(Utils.isCN() ? "添加" : "Add", this)
			.setNegativeButton(android.R.string.cancel, null)
			.setNeutralButton(Utils.isCN() ? "更多" : "More", null)
			.create();
		mDialog.show();
		// Default button listeners would dismiss the dialog on click; replacing them after show(),
		// when the buttons exist, keeps it open so the Add and More handlers decide.
		mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ConfirmAddListener());
		mDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new VersionMenuListener());

		dialogView.getListView().setOnItemClickListener(this);
		dialogView.getSearchView().addTextChangedListener(new SearchTextWatcher());

		// The adapter is created after the listeners are wired, which is harmless because they
		// only fire on later user input.
		adapter = new DependencieAdapter(activity, currentShow == FLAG_SHOW_ANDROIDX ? getAndroidXList(): getAppCompatList());
		adapter.setOnSelectionListener(this);
		dialogView.setAdapter(adapter);

		updateDialogTitle();
	}

	List<Dependencie> getAppCompatList() {
		return appCompatList;
	}

	List<Dependencie> getAndroidXList() {
		return androidXList;
	}

	/**
	 * Content of the main dialog: a single-line search field padded 16dp on each side, above a
	 * fast-scrolling list.
	 */
	static class DialogView extends LinearLayout {
		Context ctx;
		private EditText searchView;
		private CustomListView listView;

		public DialogView(Context ctx) {
			super(ctx);
			this.ctx = ctx;

			setOrientation(LinearLayout.VERTICAL);
			searchView = new EditText(ctx);
			searchView.setHint(Utils.isCN() ? "搜索依赖.." :"Search dependence..");
			searchView.setSingleLine(true);

			listView = new CustomListView(ctx);
			listView.setFastScrollEnabled(true);

			LinearLayout searchContainer = new LinearLayout(ctx);
			searchContainer.setPadding(Utils.dp2px(16), 0, Utils.dp2px(16), 0);
			searchContainer.addView(searchView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(searchContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		void setAdapter(ListAdapter adapter) {
			listView.setAdapter(adapter);
		}

		public EditText getSearchView() {
			return searchView;
		}

		public ListView getListView() {
			return listView;
		}
	}

	/**
	 * Wraps each string in an old-style Dependencie, keeping order; an empty array gives an empty
	 * list.
	 */
	List<Dependencie> getList(String[] d) {
		List<Dependencie> dependencieList = new ArrayList<>();

		for (int i = 0; i < d.length; i++) {
			dependencieList.add(new Dependencie(d[i]));
		}

		return dependencieList;
	}
}
