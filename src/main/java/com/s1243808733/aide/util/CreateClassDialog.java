/*
 * Shows a dialog that collects a class name and a template kind, checks the name as it is typed,
 * and on Create writes generated Java source under the target directory. DialogView builds the
 * widgets and stores each checkbox state in shared preferences. The selected Item decides which
 * options are shown. The Create click checks that the path is writable, fills the shared
 * Configuration, optionally writes a layout XML, and asks the Item's CreateClass for the code. It
 * then optionally prepends a header comment, passes the code to Vl.j6 and hands the file path to
 * the callback. showDialog must run before any listener fires, because every handler dereferences
 * mDialog and mDialogView.
 */
package com.s1243808733.aide.util;

import abcd.Vl;
import abcd.gj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aide.common.ab;
import com.aide.ui.U;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.s1243808733.util.Utils;
import com.s1243808733.widget.CustomEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 创建新类
 */
public class CreateClassDialog implements View.OnClickListener, DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener {
    private final Activity mActivity;
    /**
     * Base directory for the new file; a name typed with slashes, such as "ui/Main", places the
     * class in a subdirectory of it.
     */
    private final String mCreateInDir;
    /**
     * Receives the absolute path of the new class file once its code has been handed to Vl.j6.
     */
    private final ab<String> callback;

    private DialogView mDialogView;
    private AlertDialog mDialog;
    /**
     * One instance is reused across clicks; updateConfiguration overwrites every field it reads
     * before makeCode runs.
     */
    private Configuration mConfiguration = new Configuration();
    private ArrayAdapter<Item> mAdapter;

    /**
     * Package-private so that callers go through the static showDialog, which constructs and shows
     * in one step.
     */
    CreateClassDialog(Activity activity, String createInDir, ab<String> callback) {
        this.mActivity = activity;
        this.mCreateInDir = createInDir;
        this.callback = callback;
    }

    public static void showDialog(Activity mActivity, String createInDir, ab<String> callback){
        CreateClassDialog createClassDialog = new CreateClassDialog(mActivity, createInDir, callback);
        createClassDialog.showDialog();
    }

    /**
     * Order matters: the view and adapter are built first, the dialog is created around them, the
     * listeners are attached, and only after show() is the positive button fetched. Before show()
     * getButton returns null, which the watcher and the editor listener both guard against.
     */
    public void showDialog() {
        this.initDialogView();
        ScrollView scrollView = new ScrollView(mActivity);
        mDialogView.setPadding(Utils.dp2px(24f), Utils.dp2px(0), Utils.dp2px(24f), 0);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the form fills the width and scrolls
        // when it is taller than the dialog.
        scrollView.addView(mDialogView, -1, -2);
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(Utils.isCN() ? "添加新类" : "Add New Class")
                .setView(scrollView)
                .setPositiveButton(Utils.isCN() ? "创建" : "Create", this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
        // Opens the soft keyboard with the dialog so the name field can be typed into at once.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialogView.input.requestFocus();

        mDialogView.input.addTextChangedListener(new ClassNameWatcher());
        mDialogView.input.setOnEditorActionListener(new EditorActionSubmitListener());
        // The description field only feeds the header comment, so it is hidden whenever header
        // comments are turned off.
        if(!isEnableClassHeaderAnnotation()){
            mDialogView.describecontainer.setVisibility(View.GONE);
        }
        mDialog.show();
        // Fires the watcher once the Create button exists, so the empty name disables it.
        mDialogView.input.setText("");
        BarUtils.setStatusBarLightMode(mDialog.getWindow(), true);
        // Replaces the dialog's default button handling, which would dismiss on every press; with
        // this, a failed check leaves the dialog open and success dismisses it explicitly in
        // onClick.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    /**
     * 是否启用类头部注释
     */
    public static boolean isEnableClassHeaderAnnotation() {
        // Preference defaults to false, so header comments are off until the setting is stored.
        return Utils.getSp().getBoolean("class_header_annotation", false);
    }

    private void initDialogView() {
        mDialogView = new DialogView(mActivity);
        // simple_list_item_1 shows each Item through its toString, which returns the title.
        mAdapter = new ArrayAdapter<Item>(mActivity, android.R.layout.simple_list_item_1);
        this.addAdapterData(mAdapter);
        mDialogView.spinner.setAdapter(mAdapter);
        mDialogView.spinner.setOnItemSelectedListener(this);
    }

    /**
     * The list order fixes the spinner positions, so position 0 ("Class") is selected by default.
     * Activity gets both flags; Service and BroadcastReceiver get only the manifest-registration
     * flag.
     */
    private void addAdapterData(ArrayAdapter<Item> adapter) {
        List<Item> array = new ArrayList<Item>();
        array.add(new Item("Class - 类", new CreateBasicClass()));
        array.add(new Item("Activity - 活动", new CreateActivity(), true, true));
        array.add(new Item("Interface - 接口", new CreateInterface()));
        array.add(new Item("Enum - 枚举", new CreateEnum()));
        array.add(new Item("Service - 服务", new CreateService(), true));
        array.add(new Item("BroadcastReceiver - 广播接收器", new CreateBroadcastReceiver(), true));
        // For non-Chinese locales the Chinese half of each title is cut off: "Activity - 活动" has "
        // - " at index 8, giving "Activity".
        if (!Utils.isCN()) {
            for (Item item : array) {
                int index = item.title.lastIndexOf(" - ");
                if (index > 0) {
                    item.title = item.title.substring(0, index).trim();
                }
            }
        }
        adapter.addAll(array);
    }

    /**
     * The suffix test is case-insensitive but strips by length, so "Foo.JAVA" gives "Foo" and
     * "Foo" is returned as is. The ext argument must be lowercase for the match to work.
     */
    private String getSimpleName(String className, String ext) {
        return className.toLowerCase(Locale.ENGLISH).endsWith(ext) ?
                className.substring(0, className.length() - ext.length())
                : className;
    }

    @Override
    public void onClick(View view) {
        // The same listener is installed on the button after show(); any other view id is ignored.
        if (view.getId() == mDialog.getButton(DialogInterface.BUTTON_POSITIVE).getId()) {
            // Only one ".java" suffix is removed here; slashes stay in, so "ui/Main" resolves to
            // mCreateInDir/ui/Main.java.
            String className = this.getSimpleName(mDialogView.getInputContent(), ".java");
            File classPath = new File(mCreateInDir, className + ".java");
            // mkdirs creates any subdirectories named in the input before the writability probe
            // below.
            if (null != classPath.getParentFile()) {
                classPath.getParentFile().mkdirs();
            }
            try {
                // 判断文件名是否可用
                if (classPath.createNewFile()) {
                    classPath.delete();
                }
            } catch (IOException e) {
                mDialogView.input.setError(Utils.isCN() ? "无法写入" : "Unable to write");
                return;
            }
            // The selected template is read here, before updateConfiguration refreshes the shared
            // Configuration.
            Item item = mAdapter.getItem(mDialogView.spinner.getSelectedItemPosition());
            this.updateConfiguration();
            // The layout is handled before any class code is produced, so a clash on the layout
            // name aborts without touching the class file or the manifest.
            if (mConfiguration.addLayout) {
                // Normalises the suffix: "activity_main" and "activity_main.XML" both become
                // "activity_main.xml".
                String layoutName = getSimpleName(mConfiguration.layoutName, ".xml") + ".xml";
                // The layout goes into the layout resource directory of the current project, not
                // next to the class.
                File layoutPath = new File(ProjectUtils.getRes(ProjectUtils.getCurrentProject(), "layout"), layoutName);
                if (layoutPath.exists()) {
                    mDialogView.layoutName.setError(Utils.isCN() ? "文件已存在" : "The file already exists");
                    return;
                } else {
                    Vl.j6(layoutPath.getAbsolutePath(), getBasicLayoutCode());
                }
            }
            // For Activity, Service and BroadcastReceiver templates this call may also edit the
            // manifest when autoAdd is set.
            String code = item.createClass.makeCode(mConfiguration);

            if (isEnableClassHeaderAnnotation()) {
                HeaderInfo headerInfo = new HeaderInfo();
                // Author and description may be null or empty; HeaderInfo.toString drops the
                // missing parts.
                headerInfo.author = Utils.getSp().getString("class_header_annotation_author_name", null);
                headerInfo.describe = mDialogView.describe.getText().toString();

                String dateFormat = Utils.getSp().getString("class_header_annotation_date_format", null);
                // Falls back to the pattern yyyy/MM/dd HH:mm when no format is stored or it is
                // empty.
                if (TextUtils.isEmpty(dateFormat)) {
                    dateFormat = "yyyy/MM/dd HH:mm";
                }
                headerInfo.date = TimeUtils.date2String(new Date(System.currentTimeMillis()), dateFormat);

                String headerInfoCode = headerInfo.toString();

                // An empty header (no author, date or description) leaves the code unchanged.
                if (!StringUtils.isTrimEmpty(headerInfoCode)) {
                    // Inserts the Javadoc before the first "public ", which in every template is
                    // the type declaration because only package and import lines come before it.
                    code = code.replaceFirst("public ", headerInfoCode + "\n" + "public ");
                }
            }

            Vl.j6(classPath.getAbsolutePath(), code);
            // The callback runs only after Vl.j6 has been given the path and code.
            this.callback.j6(classPath.getAbsolutePath());

            // Points the file browser at the directory of the file open in the editor, skipping
            // the call when it already shows that directory.
            if (AIDEUtils.getCurrentEditorFile() != null) {
                String parentDir = AIDEUtils.getCurrentEditorFile().getParentFile().getAbsolutePath();
                if (!parentDir.equals(AIDEUtils.getFileBrowserCurrentDir())) {
                    AIDEUtils.setFileBrowserCurrentDir(parentDir);
                }
            }
            // Reached only on success; every early return above keeps the dialog open so the user
            // can correct the input.
            mDialog.dismiss();
        }
    }

    /**
     * Template for a new layout: an empty, vertical LinearLayout filling its parent, with the
     * android and app namespaces declared.
     */
    private static String getBasicLayoutCode() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "\n<LinearLayout"
                + "\n    xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + "\n    xmlns:app=\"http://schemas.android.com/apk/res-auto\""
                + "\n    android:orientation=\"vertical\""
                + "\n    android:layout_width=\"match_parent\""
                + "\n    android:layout_height=\"match_parent\">"
                + "\n    "
                + "\n</LinearLayout>";
    }

    /**
     * Empty: the positive button is rebound in showDialog, and the negative button dismisses
     * through the dialog's default handling.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }

    /**
     * Copies the current form state into mConfiguration; onClick calls it after the writability
     * check and before any template is used.
     */
    private void updateConfiguration() {
        String content = mDialogView.getInputContent();

        String packageName = null;
        // With a slash in the input, the package is derived from the subdirectory: for "ui/Main"
        // the directory passed to gj.DW is mCreateInDir/ui; otherwise mCreateInDir itself is used.
        if (content.contains("/")) {
            packageName = gj.DW(
                    U.vy().J8(),
                    U.vy().tp(),
                    new File(mCreateInDir, new File(content).getParentFile().getPath()).getAbsolutePath()
            );
        } else {
            packageName = gj.DW(U.vy().J8(), U.vy().tp(), mCreateInDir);
        }

        mConfiguration.packageName = packageName;
        // The app package lets templates decide between a relative manifest name and an extra R
        // import.
        mConfiguration.appPackageName = ProjectUtils.getPackageName(ProjectUtils.getCurrentProject());
        // Strips ".java" and then the path, so "ui/Main.java" yields "Main".
        String className = getSimpleName(mDialogView.getInputContent(), ".java");
        int indexSeparator = className.lastIndexOf("/");
        if (indexSeparator >= 0) {
            className = className.substring(indexSeparator + 1, className.length());
        }
        mConfiguration.className = className;
        // TAG and abstract count only while "more options" is checked, so hidden boxes that are
        // still ticked have no effect.
        mConfiguration.isAddTag = mDialogView.cb_more.isChecked() && mDialogView.cb_addTag.isChecked();
        mConfiguration.abstractModifier = mDialogView.cb_more.isChecked() && mDialogView.cb_abstract.isChecked();
        // Not gated on visibility; the templates that hide this box (Class, Interface, Enum) never
        // read autoAdd.
        mConfiguration.autoAdd = mDialogView.cb_autoAdd.isChecked();

        // False while the layout option is hidden, whatever the hidden box holds.
        mConfiguration.addLayout = mDialogView.addlayoutcontainer.getVisibility() == View.VISIBLE
                && mDialogView.cb_addLayout.isChecked();

        // Read even when no layout is wanted; onClick uses it only when addLayout is true.
        mConfiguration.layoutName = mDialogView.layoutName.getText().toString();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Shows the manifest and layout options only for templates whose Item flags allow them;
        // for the Class, Interface and Enum items both flags are false.
        Item item = mAdapter.getItem(i);
        if (item.autoAdd) {
            mDialogView.cb_autoAdd.setVisibility(View.VISIBLE);
        } else {
            mDialogView.cb_autoAdd.setVisibility(View.GONE);
        }
        if (item.addLayout) {
            mDialogView.addlayoutcontainer.setVisibility(View.VISIBLE);
        } else {
            mDialogView.addlayoutcontainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Do Nothing
    }


    static class HeaderInfo {
        public String describe;
        public String date;
        public String author;

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            if (author != null) {
                builder.append("\n * @Author ").append(author);
            }
            if (date != null) {
                builder.append("\n * @Date ").append(date);
            }
            if (!StringUtils.isEmpty(describe)) {
                builder.append("\n * @Describe ").append(describe);
            }
            if (!StringUtils.isTrimEmpty(builder.toString())) {
                builder.insert(0, "/**");
                builder.append("\n */");
            }
            return builder.toString();
        }
    }

    /**
     * Programmatic form: name field, template spinner, layout options, manifest checkbox, and a
     * "more options" checkbox that reveals the description, TAG and abstract options. Every
     * checkbox listener writes its state back to shared preferences, so the next dialog opens with
     * the same choices.
     */
    static class DialogView extends LinearLayout {
        public final EditText input;
        public final Spinner spinner;
        public LinearLayout describecontainer;
        public EditText describe;
        public CheckBox cb_abstract, cb_addTag, cb_more;
        private CheckBox cb_autoAdd, cb_addLayout;
        private EditText layoutName;
        private LinearLayout layoutNamecontainer;
        private LinearLayout addlayoutcontainer;

        public DialogView(Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setText(Utils.isCN() ? "类名：" : "Class Name:");
            title.setTextSize(16);
            title.setTextColor(Utils.getThemeAttrColor(context, android.R.attr.textColorPrimary));
            title.setPadding(0, Utils.dp2px(14), 0, Utils.dp2px(5f));
            this.addView(title, -2, -2);
            // Single-line text field whose IME action is Done, which EditorActionSubmitListener
            // turns into a Create click.
            this.input = new CustomEditText(context);
            this.input.setSingleLine(true);
            this.input.setInputType(InputType.TYPE_CLASS_TEXT);
            this.input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            this.spinner = new Spinner(context);
            // Picks the dropdown background drawable that matches the editor's light or dark
            // theme.
            if (AIDEUtils.isLightTheme()) {
                this.spinner.setPopupBackgroundResource(ResourceUtils.getDrawableIdByName("spinner_bg"));
            } else {
                this.spinner.setPopupBackgroundResource(ResourceUtils.getDrawableIdByName("spinner_bg_2"));
            }
            this.spinner.setDropDownVerticalOffset(Utils.dp2px(0.5f));
            final LinearLayout moreOptionsLayout = new LinearLayout(context);
            moreOptionsLayout.setOrientation(VERTICAL);
            cb_abstract = new CheckBox(context);
            cb_abstract.setText(Utils.isCN() ? "添加Abstract修饰" : "Add Abstract Modification");
            cb_addTag = new CheckBox(context);
            cb_addTag.setText(Utils.isCN() ? "添加TAG" : "add TAG");
            cb_autoAdd = new CheckBox(context);
            cb_autoAdd.setText(Utils.isCN() ? "注册到清单文件" : "Register in the manifest file");
            // Hidden until onItemSelected finds a template whose Item has autoAdd set.
            cb_autoAdd.setVisibility(View.GONE);
            cb_autoAdd.setOnCheckedChangeListener(new RegisterCheckListener());

            describecontainer = new LinearLayout(context);
            describecontainer.setOrientation(VERTICAL);
            TextView describetext = new TextView(context);
            describetext.setText(Utils.isCN() ? "描述：" : "Description:");
            describetext.setTextSize(16);
            describetext.setTextColor(Utils.getThemeAttrColor(context, android.R.attr.textColorPrimary));
            describetext.setPadding(0, Utils.dp2px(5f), 0, Utils.dp2px(5f));
            describe = new CustomEditText(context);
            describecontainer.addView(describetext, -2, -2);
            describecontainer.addView(describe, -1, -2);
            describecontainer.setPadding(0, Utils.dp2px(10f), 0, Utils.dp2px(10f));
            // The description sits inside the more-options group, so it is visible only while
            // "more options" is checked and header comments are on.
            moreOptionsLayout.addView(describecontainer, -1, -2);
            describe.setMaxLines(3);

            cb_addLayout = new CheckBox(context);
            cb_addLayout.setText(Utils.isCN() ? "添加布局" : "Add layout");
            cb_addLayout.setOnCheckedChangeListener(new AddLayoutCheckListener());
            addlayoutcontainer = new LinearLayout(context);
            addlayoutcontainer.setOrientation(VERTICAL);
            addlayoutcontainer.setPadding(0, Utils.dp2px(0f), 0, Utils.dp2px(0f));
            addlayoutcontainer.setVisibility(View.GONE);
            TextView layoutTitle = new TextView(context);
            layoutTitle.setText(Utils.isCN() ? "布局名：" : "Layout name:");
            layoutTitle.setTextSize(15);
            layoutTitle.setTextColor(Utils.getThemeAttrColor(context, android.R.attr.textColorPrimary));
            layoutTitle.setPadding(0, Utils.dp2px(5f), 0, Utils.dp2px(5f));
            layoutName = new CustomEditText(context);
            layoutName.setSingleLine();
            // Prefilled prefix so the user only types the rest of the layout name, e.g. "main" to
            // get activity_main.
            layoutName.setText("activity_");
            layoutNamecontainer = new LinearLayout(context);
            layoutNamecontainer.setOrientation(VERTICAL);
            layoutNamecontainer.setPadding(0, 0, 0, Utils.dp2px(5f));
            // Hidden until cb_addLayout is checked; AddLayoutCheckListener toggles it.
            layoutNamecontainer.setVisibility(View.GONE);
            layoutNamecontainer.addView(layoutTitle);
            layoutNamecontainer.addView(layoutName, -1, -2);
            // The name field goes above the checkbox, so it appears between the spinner and "Add
            // layout" when enabled.
            addlayoutcontainer.addView(layoutNamecontainer);
            addlayoutcontainer.addView(cb_addLayout);
            cb_addTag.setOnCheckedChangeListener(new AddTagCheckListener());
            cb_abstract.setOnCheckedChangeListener(new AbstractCheckListener());
            moreOptionsLayout.addView(cb_addTag);
            moreOptionsLayout.addView(cb_abstract);
            moreOptionsLayout.setVisibility(View.GONE);

            cb_more = new CheckBox(context);
            cb_more.setText(Utils.isCN() ? "更多选项" : "More option..");
            cb_more.setOnCheckedChangeListener(new MoreOptionsCheckListener(moreOptionsLayout));

            this.addView(this.input);
            this.addView(this.spinner, -1, -2);
            // 2dp spacer between the spinner and the options below it.
            this.addView(new View(this.getContext()), -1, Utils.dp2px(2));
            this.addView(addlayoutcontainer, -1, -2);
            this.addView(cb_autoAdd);
            this.addView(cb_more);
            this.addView(moreOptionsLayout);
            // Restoring saved states fires the listeners only when a value changes from unchecked,
            // which also applies visibility. A saved false leaves a box unchecked, matching the
            // GONE state set above, so visibility and check state always agree.
            cb_addLayout.setChecked(Utils.getSp().getBoolean("create_new_class_cb_addlayout", false));
            cb_autoAdd.setChecked(Utils.getSp().getBoolean("create_new_class_cb_register", true));
            cb_more.setChecked(Utils.getSp().getBoolean("create_new_class_cb_more", false));
            cb_addTag.setChecked(Utils.getSp().getBoolean("create_new_class_cb_addTag", false));
            cb_abstract.setChecked(Utils.getSp().getBoolean("create_new_class_cb_abstract", false));

        }

        public String getInputContent() {
            return this.input.getText().toString();
        }

        class AddLayoutCheckListener implements CompoundButton.OnCheckedChangeListener {


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // commit writes synchronously, so the stored state is current even if the dialog
                // closes right after.
                layoutNamecontainer.setVisibility(b ? VISIBLE : GONE);
                Utils.getSp().edit().putBoolean("create_new_class_cb_addlayout", b).commit();
            }
        }

        class RegisterCheckListener implements CompoundButton.OnCheckedChangeListener {


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Utils.getSp().edit().putBoolean("create_new_class_cb_register", b).commit();
            }
        }

        class AddTagCheckListener implements CompoundButton.OnCheckedChangeListener {


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Utils.getSp().edit().putBoolean("create_new_class_cb_addTag", b).commit();
            }
        }

        class AbstractCheckListener implements CompoundButton.OnCheckedChangeListener {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Utils.getSp().edit().putBoolean("create_new_class_cb_abstract", b).commit();
            }
        }

        class MoreOptionsCheckListener implements CompoundButton.OnCheckedChangeListener {
            private final LinearLayout moreOptionsLayout;

            MoreOptionsCheckListener(LinearLayout layout) {
                this.moreOptionsLayout = layout;
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                moreOptionsLayout.setVisibility(b ? VISIBLE : GONE);
                Utils.getSp().edit().putBoolean("create_new_class_cb_more", b).commit();
            }
        }
    }

    /**
     * Validates the name on each edit, enabling or disabling Create and setting or clearing the
     * field's error.
     */
    class ClassNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Do Nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Slot 0 holds whether Create is allowed (starts true); slot 1 holds an optional error
            // message (starts null). verify only ever sets them toward failure.
            Object[] result = new Object[2];
            result[0] = true;
            result[1] = null;
            this.verify(s.toString(), result);
            // Null before the dialog is shown, which is why showDialog re-sets the text after
            // show() to run this check with the button present.
            if (mDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null)
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled((Boolean) result[0]);
            // A null message clears any earlier error, so fixing the name removes the warning.
            mDialogView.input.setError(result[1] != null ? result[1] + "" : null);
        }

        @Override
        public void afterTextChanged(Editable edit) {
            // Nothing
        }

        private void verify(String className, Object[] result) {
            // Empty input disables Create without a message, so the freshly opened dialog shows no
            // error.
            if (StringUtils.isTrimEmpty(className)) {
                result[0] = false;
                return;
            }

            className = getSimpleName(className, ".java");

            // Catches input that is only a suffix: ".java" strips to "" and gets a prompt.
            if (StringUtils.isTrimEmpty(className)) {
                result[0] = false;
                result[1] = Utils.isCN() ? "请输入类名" : "Please enter a class name";
                return;
            }

            // Only the first character is checked: "1Foo" is rejected while "Foo1" passes.
            if (Character.isDigit(className.charAt(0))) {
                result[0] = false;
                result[1] = Utils.isCN() ? "不能以数字开头" : "Cannot start with a number";
                return;
            }
            className = getSimpleName(className, ".java");
            // Same path rule as onClick, so "ui/Main" is checked as mCreateInDir/ui/Main.java.
            File file = new File(mCreateInDir, className + ".java");
            if (file.exists()) {
                result[0] = false;
                result[1] = Utils.isCN() ? "文件已存在" : "file already exist";
            }
        }

    }

    /**
     * Lets the keyboard's Done key submit the form through the same onClick the button uses.
     */
    class EditorActionSubmitListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (mDialog.getButton(DialogInterface.BUTTON_POSITIVE) == null) {
                return false;
            }

            // Done is acted on only while the watcher keeps Create enabled.
            if (mDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(mDialog.getButton(DialogInterface.BUTTON_POSITIVE));
                }
            }
            // Returns true (consumed) while Create is disabled, keeping the keyboard's Done key
            // from taking its default action; when enabled it returns false so default handling
            // still runs.
            return !mDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled();
        }
    }

    /**
     * 生成配置信息
     */
    class Configuration {

        /**
         * Placeholders; updateConfiguration overwrites packageName and className before any makeCode
         * call.
         */
        public String packageName = "pkg";
        public String className = "clazz";
        public String appPackageName;
        public boolean isAddTag;
        public boolean abstractModifier;
        public boolean autoAdd;
        public boolean addLayout;
        public String layoutName;
    }

    /**
     * 创建类
     */
    public static abstract class CreateClass {

        /**
         * Returns the complete source text for configuration. The Activity, Service and
         * BroadcastReceiver implementations may also edit the project manifest as a side effect.
         */
        public abstract String makeCode(Configuration configuration);
    }

    /**
     * 基本类
     */
    class CreateBasicClass extends CreateClass {

        @Override
        public String makeCode(Configuration configuration) {
            // Assembles package line, declaration, optional TAG field and closing brace; for
            // package "com.a" and class "Foo" it starts "package com.a;\n\npublic class Foo {".
            StringBuffer stringBuffer = new StringBuffer();

            /* Package */
            if (!TextUtils.isEmpty(configuration.packageName)) {
                // An empty package name produces a file in the default package with no package
                // line.
                stringBuffer.append(String.format("package %s;", configuration.packageName));
                stringBuffer.append("\n\n");
            }

            /* Modifier */
            stringBuffer.append("public ");

            /* Abstract Keyword */
            if (configuration.abstractModifier) {
                stringBuffer.append("abstract ");
            }

            /* Keyword + ClassName */
            stringBuffer.append("class ");
            stringBuffer.append(configuration.className);
            stringBuffer.append(" ");
            stringBuffer.append(
                    "{"
                            + "\n    "
                            + "\n    ");

            /* Add-Tag */
            if (configuration.isAddTag) {
                // The TAG value is the class name, e.g. TAG = "Foo" for class Foo.
                stringBuffer.append(String.format("public static final String TAG = \"%s\";\n    \n    ",
                        configuration.className));
            }

            /* End Code*/
            stringBuffer.append(
                    "\n    "
                            + "\n}");

            return stringBuffer.toString();
        }
    }

    /**
     * 接口
     */
    class CreateInterface extends CreateClass {

        @Override
        public String makeCode(Configuration configuration) {
            // Same layout as the basic class, built in one expression, with "interface" as the
            // keyword; TAG becomes a constant field of the interface.
            return (
                    /* Package */
                    (!TextUtils.isEmpty(configuration.packageName) ?
                            "package " + configuration.packageName + ";" + "\n\n" : "") +
                            /* Modifier */
                            "public " +
                            /* Abstract Keyword */
                            (configuration.abstractModifier ? "abstract " : "") +
                            /* Keyword + ClassName */
                            ("interface " + configuration.className + " {") +
                            /* Add-Tag */
                            "\n    " +
                            ("\n    " + (configuration.isAddTag ?
                                    ("public static final String TAG = \"" + configuration.className + "\";\n    ") + "\n    " : "")) +

                            /* End Code*/
                            ("\n    " +
                                    "\n}")
            );
        }
    }

    /**
     * 枚举
     */
    class CreateEnum extends CreateClass {

        @Override
        public String makeCode(Configuration configuration) {
            // The lone ";" ends an empty constant list, which lets the optional TAG field follow
            // inside the enum body.
            return (
                    /* Package */
                    (!TextUtils.isEmpty(configuration.packageName) ?
                            "package " + configuration.packageName + ";" + "\n\n" : "") +
                            /* Modifier */
                            "public " +
                            /* Abstract Keyword */
                            (configuration.abstractModifier ? "abstract " : "") +
                            /* Keyword + ClassName */
                            ("enum " + configuration.className + " {") +
                            /* Add-Tag */
                            "\n    " +
                            ("\n    " +
                                    // 添加枚举选项
                                    "\n    " +
                                    "\n    " +
                                    ";\n    " +
                                    (configuration.isAddTag ?
                                            ("\n    public static final String TAG = \"" + configuration.className + "\";\n    ") : "")) +

                            /* End Code*/
                            ("\n    " +
                                    "\n    " +
                                    "\n}")
            );
        }
    }

    /**
     * 活动
     */
    class CreateActivity extends CreateClass {

        @Override
        public String makeCode(Configuration configuration) {
            // Produces an Activity subclass with an onCreate override; when a layout is requested
            // it sets that layout as content view, and when autoAdd is set it registers the class
            // in the manifest.
            StringBuffer stringBuffer = new StringBuffer();

            /* Package */
            if (!TextUtils.isEmpty(configuration.packageName)) {
                stringBuffer.append(String.format("package %s;", configuration.packageName));
                stringBuffer.append("\n\n");
            }

            stringBuffer.append("import android.app.Activity;"
                    + "\nimport android.os.Bundle;");
            /* Import R */
            stringBuffer.append(configuration.addLayout && !configuration.appPackageName.equals(configuration.packageName) ? "\nimport " + configuration.appPackageName + ".R;" : "");
            stringBuffer.append("\n");
            /* Modifier */
            stringBuffer.append("\npublic ");

            /* Abstract Keyword */
            if (configuration.abstractModifier) {
                stringBuffer.append("abstract ");
            }

            /* Keyword + ClassName + Object*/
            stringBuffer.append("class ");
            stringBuffer.append(configuration.className);
            stringBuffer.append(" extends Activity {");

            stringBuffer.append("\n    ");

            /* Add-TAG */
            stringBuffer.append(
                    configuration.isAddTag ? "\n    public static final String TAG = \""
                            + configuration.className + "\";\n    " : "");

            /* End Code*/
            stringBuffer.append(
                    "\n    @Override"
                            + "\n    protected void onCreate(Bundle savedInstanceState) {"
                            + "\n        super.onCreate(savedInstanceState);"
                            + (configuration.addLayout ? String.format("\n        setContentView(R.layout.%s);", getSimpleName(configuration.layoutName, ".xml")) : "\n        ") +
                            "\n        " +
                            "\n    }" +
                            "\n    "
                            + "\n}"
            );
            if (configuration.autoAdd) {
                try {
                    // Reads the manifest at src/main/AndroidManifest.xml under the current project
                    // root.
                    AndroidManifestRead amr = new AndroidManifestRead(new File(ProjectUtils.getCurrentProject().getAbsolutePath() + File.separator + "src/main/AndroidManifest.xml"));
                    ManifestComponent info = new ManifestComponent();
                    // Classes in the app package get the relative form ".Foo"; others get the
                    // fully qualified name, e.g. "com.a.ui.Foo".
                    if (configuration.packageName.equals(configuration.appPackageName)) {
                        info.name = "." + configuration.className;
                    } else {
                        info.name = configuration.packageName + "." + configuration.className;
                    }
                    amr.addActivity(info);
                    amr.save();
                    // Reformats the manifest found through ProjectUtils after the entry is saved.
                    AndroidManifestRead.format(mActivity, ProjectUtils.getAndroidManifest(ProjectUtils.getCurrentProject()), false);
                } catch (Exception e) {
                    Utils.showExDialog(mActivity, e);
                }
            }
            return stringBuffer.toString();
        }

    }

    /**
     * 服务
     */
    class CreateService extends CreateClass {

        @Override
        public String makeCode(Configuration configuration) {
            // Produces a Service subclass whose onBind returns null, and registers it as a service
            // when autoAdd is set, using the same naming rule as the Activity template.
            StringBuffer stringBuffer = new StringBuffer();

            /* Package */
            if (!TextUtils.isEmpty(configuration.packageName)) {
                stringBuffer.append(String.format("package %s;", configuration.packageName));
                stringBuffer.append("\n\n");
            }

            stringBuffer.append("import android.app.Service;"
                    + "\nimport android.content.Intent;"
                    + "\nimport android.os.IBinder;");
            stringBuffer.append("\n");
            /* Modifier */
            stringBuffer.append("\npublic ");

            /* Abstract Keyword */
            if (configuration.abstractModifier) {
                stringBuffer.append("abstract ");
            }

            /* Keyword + ClassName + Object*/
            stringBuffer.append("class ");
            stringBuffer.append(configuration.className);
            stringBuffer.append(" extends Service {");

            stringBuffer.append("\n    ");

            /* Add-TAG */
            stringBuffer.append(
                    configuration.isAddTag ? "\n    public static final String TAG = \""
                            + configuration.className + "\";\n    " : "");

            /* End Code*/
            stringBuffer.append(
                    "\n    @Override"
                            + "\n    public IBinder onBind(Intent intent) {"
                            + "\n        " +
                            "\n        return null;" +
                            "\n    }" +
                            "\n    "
                            + "\n}"
            );
            if (configuration.autoAdd) {
                try {
                    AndroidManifestRead amr = new AndroidManifestRead(new File(ProjectUtils.getCurrentProject().getAbsolutePath() + File.separator + "src/main/AndroidManifest.xml"));
                    ManifestComponent info = new ManifestComponent();
                    if (configuration.packageName.equals(configuration.appPackageName)) {
                        info.name = "." + configuration.className;
                    } else {
                        info.name = configuration.packageName + "." + configuration.className;
                    }
                    amr.addService(info);
                    amr.save();
                    AndroidManifestRead.format(mActivity, ProjectUtils.getAndroidManifest(ProjectUtils.getCurrentProject()), false);
                } catch (Exception e) {
                    Utils.showExDialog(mActivity, e);
                }
            }
            return stringBuffer.toString();
        }

    }

    /**
     * 广播接收器
     */
    class CreateBroadcastReceiver extends CreateClass {

        @Override
        public String makeCode(Configuration configuration) {
            // Produces a BroadcastReceiver subclass with an empty onReceive, and registers it as a
            // receiver when autoAdd is set; manifest errors are shown without blocking creation.
            StringBuffer stringBuffer = new StringBuffer();

            /* Package */
            if (!TextUtils.isEmpty(configuration.packageName)) {
                stringBuffer.append(String.format("package %s;", configuration.packageName));
                stringBuffer.append("\n\n");
            }

            stringBuffer.append("import android.content.BroadcastReceiver;"
                    + "\nimport android.content.Context;"
                    + "\nimport android.content.Intent;");
            stringBuffer.append("\n");
            /* Modifier */
            stringBuffer.append("\npublic ");

            /* Abstract Keyword */
            if (configuration.abstractModifier) {
                stringBuffer.append("abstract ");
            }

            /* Keyword + ClassName + Object*/
            stringBuffer.append("class ");
            stringBuffer.append(configuration.className);
            stringBuffer.append(" extends BroadcastReceiver {");

            stringBuffer.append("\n    ");

            /* Add-TAG */
            stringBuffer.append(
                    configuration.isAddTag ? "\n    public static final String TAG = \""
                            + configuration.className + "\";\n    " : "");

            /* End Code*/
            stringBuffer.append(
                    "\n    @Override"
                            + "\n    public void onReceive(Context context, Intent intent) {"
                            + "\n        " +
                            "\n    }" +
                            "\n    "
                            + "\n}"
            );
            if (configuration.autoAdd) {
                try {
                    AndroidManifestRead amr = new AndroidManifestRead(new File(ProjectUtils.getCurrentProject().getAbsolutePath() + File.separator + "src/main/AndroidManifest.xml"));
                    ManifestComponent info = new ManifestComponent();
                    if (configuration.packageName.equals(configuration.appPackageName)) {
                        info.name = "." + configuration.className;
                    } else {
                        info.name = configuration.packageName + "." + configuration.className;
                    }
                    amr.addReceiver(info);
                    amr.save();
                    AndroidManifestRead.format(mActivity, ProjectUtils.getAndroidManifest(ProjectUtils.getCurrentProject()), false);
                } catch (Exception e) {
                    Utils.showExDialog(mActivity, e);
                }
            }
            return stringBuffer.toString();
        }

    }

    /**
     * Pairs a spinner title with its template and the flags that onItemSelected uses to show the
     * manifest and layout options. Flags left out by the shorter constructors stay false. title is
     * not final because addAdapterData trims it for non-Chinese locales.
     */
    class Item {
        public String title;
        public final CreateClass createClass;
        public boolean autoAdd;
        public boolean addLayout;

        public Item(String title, CreateClass createClass, boolean autoAdd, boolean addLayout) {
            this.title = title;
            this.createClass = createClass;
            this.autoAdd = autoAdd;
            this.addLayout = addLayout;
        }

        public Item(String title, CreateClass createClass, boolean autoAdd) {
            this.title = title;
            this.createClass = createClass;
            this.autoAdd = autoAdd;
        }

        public Item(String title, CreateClass createClass) {
            this.title = title;
            this.createClass = createClass;
        }

        @Override
        public String toString() {
            return title;
        }
    }

}
