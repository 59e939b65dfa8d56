/*
 * Lets the user edit the uses-permission entries of the manifest file named by the "path" intent
 * extra, then writes the file back. The list is loaded into a ManifestAdapter once the options
 * menu exists. A tap offers to delete one entry, a long press or menu item opens an action mode
 * for bulk selection and deletion, and the Add dialog replaces the whole list. Each edit sets the
 * dataChange flag, which enables Save and makes Back ask before leaving. Saving parses the file
 * again from disk and hands the DOM and the adapter's list to ManifestUtils, which rebuilds the
 * XML text with the permission entries swapped for the list.
 */
package com.s1243808733.aide.application.activity.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.s1243808733.aide.application.activity.permission.ManifestAdapter.ItemView;
import com.s1243808733.app.base.BaseActivity;
import com.s1243808733.util.EscapeUtils;
import com.s1243808733.util.Toasty;
import com.s1243808733.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves as its own list click listener, action-mode callback and adapter listener, so every UI
 * event lands here and works on the shared adapter and flag fields.
 */
public class ManifestActivity extends BaseActivity implements 
																	OnItemClickListener, OnItemLongClickListener, Callback, 
																	ManifestAdapter.Listener
{
	private TextView emptyView;
	private ManifestView manifestView;
	private ManifestAdapter mainAdapter;
	private File manifestFile;
	private MenuItem saveItem;
	/**
	 * Set by each edit and by toggling the comment option; only a successful save clears it.
	 */
	private boolean dataChange;
	/**
	 * Kept after the mode ends; onSelection writes the selection count into it while it is
	 * non-null.
	 */
	private ActionMode actionMode;
	
	/**
	 * `saveItem` is null until the options menu is built, so the flag can be set earlier without
	 * touching the menu.
	 */
	public void setDataChange(boolean dataChange)
	{
		this.dataChange = dataChange;
		
		if(saveItem != null)
			saveItem.setEnabled(dataChange);
	}
	
	public boolean isDataChange()
	{
		return dataChange;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		
		getActionBar().setTitle(Utils.isCN() ? "权限编辑": "Permission Edit");
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * If the "path" extra is absent, manifestFile keeps its previous value. Any failure while
	 * loading shows the exception message in a toast and closes the activity, and the click
	 * listeners are then never attached.
	 */
	private void load()
	{
		try
		{
			if(getIntent().hasExtra("path"))
			{
				manifestFile = new File(getIntent().getStringExtra("path"));
			}
			List<Permission> list = PManifestUtils.load(manifestFile);
			mainAdapter = new ManifestAdapter(this, list);
			mainAdapter.setListener(this);
			manifestView.setAdapter(mainAdapter);
			onDataSetChanged();
		}
		catch (Throwable e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		manifestView.setOnItemClickListener(this);
		manifestView.setOnItemLongClickListener(this);
	}
	
	private View getContentView()
	{
		FrameLayout layout = new FrameLayout(this);
		// The list view is stored in its field as it is added, because load attaches the adapter
		// to it later.
		layout.addView(manifestView = new ManifestView(this));
		
		emptyView = new TextView(this);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(Utils.isCN() ? "没有权限": "No Permission");
		emptyView.setTextAppearance(this, android.R.style.TextAppearance_Large);
		emptyView.setTextSize(18);
		emptyView.setVisibility(View.GONE);
		// The empty view is laid over the list and fills the frame.
		layout.addView(emptyView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		return layout;
	}

	@Override
	public void onDataSetChanged()
	{
		// Called by the adapter through its listener and once by load, so the overlay tracks every
		// change in the list's size.
		if(mainAdapter.getCount() == 0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onSelection(Permission item, boolean selected)
	{
		// The count is the size of the adapter's selection map, so three selected names give "3
		// selected items".
		if(actionMode != null)
			actionMode.setSubtitle(String.format(Utils.isCN() ? "已选 %d 项": "%d selected items", mainAdapter.getSelected().size()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		final Permission item = mainAdapter.getItem(position);
		
		if(mainAdapter.isSelectMode())
		{
			// In select mode a tap flips the row holder's check state, and the value it returns is
			// recorded in the adapter for this item.
			ManifestAdapter.ViewHolder holder = ((ItemView)view).holder;
			mainAdapter.setSelected(item, holder.invertSelection());
			mainAdapter.notifyDataSetChanged();
		}
		else
			new AlertDialog.Builder(this)
				.setTitle(item.getLabel())
				.setMessage(item.getDescribe())
				.setPositiveButton(Utils.isCN() ? "删除": "Delect", new OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Deletes only from the adapter's list; the file is not written until
						// Save.
						mainAdapter.remove(mainAdapter.getCurrentList(), item);
						mainAdapter.notifyDataSetChanged();
						setDataChange(true);
					}
				})

				.setNegativeButton(android.R.string.cancel, null)
				.create()
				.show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
	{
		// Returning true consumes the long press. In select mode it is left unconsumed and nothing
		// else happens here.
		if(!mainAdapter.isSelectMode())
		{
			multipleMode();

			ManifestAdapter.ViewHolder holder = ((ItemView)view).holder;
			Permission item = mainAdapter.getItem(position);

			holder.setSelection(true);
			mainAdapter.setSelected(item, true);

			mainAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		
    	// Save starts disabled; setDataChange enables it once something has changed.
    	saveItem = menu.add(Utils.isCN() ? "保存": "Sava")
    	.setOnMenuItemClickListener(new OnMenuItemClickListener(){

				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					save(false);
					return false;
				}
			}).setEnabled(false);
    	saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
    	MenuItem add = menu.add(Utils.isCN() ? "添加": "Add")
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					PermissionDialog d = new PermissionDialog();
					d.show(ManifestActivity.this, mainAdapter.getCurrentList(), new PermissionDialog.Listener()
					{
							@Override
							public void onAdd(List<Permission> list)
							{
								mainAdapter.setCurrentList(list);
								mainAdapter.getSelected().clear();
								mainAdapter.notifyDataSetChanged();
								setDataChange(true);
							}
						});
					return false;
				}
		});
		add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
    	MenuItem commentItem = menu.add(Utils.isCN() ? "自动注释权限": "Comment permission")
	    	.setOnMenuItemClickListener(new OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// Toggling the option changes what a save writes, so it also counts as a
						// change. The menu reports the result of committing the preference.
						item.setChecked(!item.isChecked());
						setDataChange(true);
						return getSp().edit().putBoolean("annotation_permission", item.isChecked()).commit();
					}
				});
    	commentItem.setCheckable(true);
    	commentItem.setChecked(isAnnotationPermission());
		
    	menu.add(Utils.isCN() ? "多选操作": "Multi select")
			.setOnMenuItemClickListener(new OnMenuItemClickListener(){

				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					multipleMode();
					return false;
				}
			});
		
        // Loading happens here so `saveItem` already exists. Each time the menu is built, the
        // list is read from the file again.
        load();
		
        return super.onCreateOptionsMenu(menu);
    }
	
	private void multipleMode()
	{
		// Passing this activity as the callback leads to onCreateActionMode, which turns on select
		// mode. The subtitle is cleared until the first selection is reported.
		actionMode = startActionMode(ManifestActivity.this);
		actionMode.setTitle(Utils.isCN() ? "多选操作": "Multi select");
		actionMode.setSubtitle(null);
	}
	
	@Override
	public boolean onCreateActionMode(final ActionMode mode, Menu menu)
	{
		// Select mode stays on until onDestroyActionMode, whichever way the mode is ended.
		mainAdapter.setSelectMode(true);
		mainAdapter.notifyDataSetChanged();
		
		menu.add(Utils.isCN() ? "删除": "Delect")
			.setOnMenuItemClickListener(new OnMenuItemClickListener(){
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					// Selections are keyed by permission name, so each selected name is removed
					// from the current list.
					Iterator<String> iter = mainAdapter.getSelected().keySet().iterator();
					while(iter.hasNext())
					{
						mainAdapter.remove(mainAdapter.getCurrentList(), iter.next());
					}
					setDataChange(true);
					mainAdapter.notifyDataSetChanged();
					// Finishing the mode runs onDestroyActionMode, which leaves select mode.
					mode.finish();
					return false;
				}
			}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			menu.add(android.R.string.selectAll)
				.setOnMenuItemClickListener(new OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						Map<String, Boolean> s = mainAdapter.getSelected();
						// Marks every row the adapter currently shows; names already present are
						// simply set to true again.
						for(int i=0;i < mainAdapter.getCount();i++)
							s.put(mainAdapter.getItem(i).getName(), true);
						mainAdapter.notifyDataSetChanged();
						return false;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				
				
			menu.add(Utils.isCN() ? "全不选": "Unselect all")
				.setOnMenuItemClickListener(new OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						mainAdapter.getSelected().clear();
						mainAdapter.notifyDataSetChanged();
						return false;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				
			menu.add(Utils.isCN() ? "反选": "Invert Select")
				.setOnMenuItemClickListener(new OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// Each shown name is toggled: selected names leave the map and the others
						// are added.
						Map<String, Boolean> s = mainAdapter.getSelected();

						for(int i=0;i < mainAdapter.getCount();i++)
						{
							String name = mainAdapter.getItem(i).getName();
							if(mainAdapter.isSelected(name))
								s.remove(name);
							else
								s.put(name, true);
						}
						mainAdapter.notifyDataSetChanged();
						return false;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
		return true;
	}
	
	

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		mainAdapter.setSelectMode(false);
		mainAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Routing the Up button through onBackPressed makes it ask about unsaved changes
				// too.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
    
    public static boolean isAnnotationPermission()
    {
    	// Static so other code can read the option; it is on unless the user has turned it off.
    	return Utils.getSp().getBoolean("annotation_permission", true);
    }
	
	SharedPreferences getSp()
	{
		return Utils.getSp();
	}
	
	@Override
	public void onBackPressed() {
		// With no pending changes Back behaves normally. Otherwise Save closes the activity only
		// if writing succeeds, while the other button discards the edits and closes it.
		if(isDataChange())
		{
			new AlertDialog.Builder(this)
				.setTitle(Utils.isCN() ? "保存修改": "Save modified")
				.setMessage(Utils.isCN() ? "数据已发生变化，是否保存？": "Data has changed, do you want to save?")
				.setPositiveButton(Utils.isCN() ? "保存": "Save", new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						save(true);
					}
				})
				.setNegativeButton(Utils.isCN() ? "不保存": "no", new OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					})
				.create()
				.show();
		}
		else
			super.onBackPressed();
	}
	
	private void save(boolean exit)
	{
		FileWriter w = null;
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The file is parsed fresh, so everything except the permission entries is written
			// from its current contents on disk.
			Document document = builder.parse(manifestFile);

			// The text is built in full before the FileWriter opens the file, so a failure while
			// building leaves the file untouched.
			String data = ManifestUtils.save(mainAdapter.getCurrentList(), document, isAnnotationPermission());

			w = new FileWriter(manifestFile);
			w.write(data);
			// Closed here, so a failure to write the buffered text shows as an error, not as saved.
			w.close();
			setDataChange(false);

			Toast toast = Toasty.success(Utils.isCN() ? "保存成功": "Saved success");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Reached only after a successful write, so a failed save keeps the activity open,
			// with the error shown, and the flag stays set.
			if(exit)
				finish();
		}
		catch (Throwable e)
		{
			Utils.showExDialog(this, e);
		}
		finally
		{
			// Any error from flushing or closing a second time is ignored here; errors from the
			// write itself were already reported above.
			try
			{
				w.flush();
			}
			catch (Throwable e)
			{}
			try
			{
				w.close();
			}
			catch (Throwable e)
			{}
		}
	}
	
	/**
	 * Serialises a DOM manifest back to text by hand, replacing its uses-permission entries with a
	 * given list of Permission objects.
	 */
	public static class ManifestUtils
    {
        /**
         * All the work happens in the constructor, and result() only returns the buffer. Field
         * initialisers run before this body, so sb and isAdded are ready before the recursion
         * starts at the document's children with nesting level 0.
         */
        public ManifestUtils(List<Permission> permission, Document doc, boolean isAnnotation)
        {
            this.permission = permission;
            this.isAnnotation = isAnnotation;
            this.entries = PManifestUtils.entries(doc.getDocumentElement());
            sb.append("<?xml version='1.0' encoding='utf-8'?>");
            loadNodeList(sb, doc.getChildNodes(), null, 0);
        }
		
		public static String save(List<Permission> list, Document doc, boolean isAnnotation)
		{
			ManifestUtils utils = new ManifestUtils(list, doc, isAnnotation);
			return utils.result();
		}
        
        private void loadNodeList(StringBuffer sb, NodeList list, Node parentNode, int format)
        {
            // Only a list whose parent is the manifest element can insert the permission block;
            // deeper calls never do.
            boolean inManifest = parentNode != null && "manifest".equals(parentNode.getNodeName());
            int count = list.getLength();
            for (int i=0;i < count;i++)
            {
                Node node = list.item(i);
                String name = node.getNodeName();
                NamedNodeMap att = node.getAttributes();
                // Nodes named with a leading "#" (text, comments, CDATA) are never written, so the
                // manifest's original whitespace and comments are dropped and the layout is
                // rebuilt from scratch. The permission entries under `manifest` (those
                // `PManifestUtils.entries` gives, which the editor listed) are all replaced by the
                // adapter's list, written once where the first of them stood; a manifest without
                // one gets the list before its first other child, one without children at its end.
                boolean entry = inManifest && "uses-permission".equals(name) && entries.containsKey(((Element)node).getAttribute("android:name"));
                if(inManifest && !isAdded && !name.startsWith("#") && (entry || entries.isEmpty()))
                    addPermissions(sb, format);
                // Nodes named with a leading "#" produce no output. Matched permission entries are
                // skipped as well, because addPermissions writes their replacements.
                if(name.startsWith("#"))
                {}
                else if(!entry)
                {
                    NodeList children = node.getChildNodes();
                    String space = getSpace(format);
                    String attSpace = getSpace(indent+format);

                    // Nested elements are separated by a blank line, while a top-level element
                    // starts on a fresh line.
                    if(format > 0)
                        sb.append("\n\n");
                    else
                        sb.append("\n");

                    if(format > 0)
                        sb.append(space);

                    sb.append("<").append(name);
                    loadNodeAttributes(sb, att, attSpace);

                    // A childless element is written self-closed. The exception is a childless
                    // manifest when the list is non-empty: it gets open and close tags so that the
                    // recursion can place the permissions between them.
                    if(children.getLength() == 0 && (permission.isEmpty() || !"manifest".equals(name)))
                        sb.append("/>");
                    else
                    {
                        sb.append(">");
                        // Children sit one indent deeper. Under a manifest at level 0 they get 4
                        // spaces and their own children 8, and each element's attributes sit one
                        // indent past the element.
                        loadNodeList(sb, children, node, indent + format);
                        sb.append("\n\n");
                        if(format > 0)
                            sb.append(space);
                        sb.append("</").append(name).append(">");
                    }
                }
            }
            // If no child triggered the insertion, the permissions go at the end of the manifest's
            // children.
            if(inManifest && !isAdded)
                addPermissions(sb, format);
        }

        /**
         * Each permission of the list on its own line, after a blank line; an entry the file had
         * keeps its attributes.
         */
        private void addPermissions(StringBuffer sb, int format)
        {
			for(Permission p:permission)
			{
				Element entry = entries.get(p.getName());
				sb.append("\n\n").append(getSpace(format));
				// With the option on, each entry is preceded by an XML comment holding its label,
				// at the same indent.
				if(isAnnotation)
					sb.append("<!-- ").append(p.getLabel()).append(" -->\n").append(getSpace(format));
				sb.append("<uses-permission");
				if(entry != null)
					loadNodeAttributes(sb, entry.getAttributes(), getSpace(indent+format));
				else
					sb.append(" android:name=\"").append(EscapeUtils.XML.escapeText(p.getName())).append("\"");
				sb.append("/>");
			}
			// Marks the block as written, so later children and the end-of-list check do not
			// insert it again.
			isAdded = true;
        }

        private void loadNodeAttributes(StringBuffer sb, NamedNodeMap att, String space)
        {
            if (att != null)
            {
                int length = att.getLength();
                for (int j=0;j < length;j++)
                {
                    Node an = att.item(j);
                    String n = an.getNodeName();
                    String v = an.getNodeValue();
                    // A single attribute stays on the element's line, as in <uses-permission
                    // android:name="x"/>. With two or more, each attribute goes on its own line at
                    // the given indent.
                    if(length > 1)
                    {
                        sb.append("\n");
                        sb.append(space);
                    }
                    else if(length > 0)
                        sb.append(" ");

                    sb.append(n).append("=\"").append(EscapeUtils.XML.escapeText(v)).append("\"");
                }
            }
        }

        /**
         * Spaces per nesting level; every indent in the output is a multiple of this.
         */
        private static int indent = 4;
        private StringBuffer sb = new StringBuffer();
        /**
         * Set once addPermissions runs, so the permission block appears exactly once per document.
         */
        private boolean isAdded = false;
        private Map<String, Element> entries;
        private List<Permission> permission;
        private boolean isAnnotation;
        /**
         * Returns count spaces, so getSpace(8) gives eight; a count of 0 or less gives an empty
         * string.
         */
        private String getSpace(int count)
        {
            StringBuffer sb = new StringBuffer();
            for (int i=0;i < count;i++)
            {
                sb.append(" ");
            }
            return sb.toString();
        }
        public String result()
        {
            return sb.toString();
        }
    }
}
