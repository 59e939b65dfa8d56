package com.s1243808733.aide.application.activity.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import com.s1243808733.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PManifestUtils
{
	/**
	 * The permissions of the manifest's `entries`, in file order, each once.
	 * A file whose root is not `manifest` is refused with an exception that says so.
	 */
	public static List<Permission> load(File file) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		Element root = doc.getDocumentElement();
		if(!"manifest".equals(root.getNodeName()))
			throw new IllegalArgumentException((Utils.isCN() ? "不是AndroidManifest文件：": "Not an AndroidManifest file: ") + file.getName());

		PackageManager pm = Utils.getApp().getPackageManager();
		List<Permission> list = new ArrayList<>();
		for(String name : entries(root).keySet())
			list.add(create(pm, name));
		return list;
	}

	/**
	 * The `uses-permission` entries directly under the manifest's root that name a permission, by
	 * name in file order, the first of each name: what `load` lists and what a save replaces.
	 */
	public static Map<String, Element> entries(Element root)
	{
		Map<String, Element> entries = new LinkedHashMap<>();
		NodeList children = root.getChildNodes();
		for(int i=0;i < children.getLength();i++)
		{
			Node node = children.item(i);
			if(node.getNodeType() != Node.ELEMENT_NODE || !"uses-permission".equals(node.getNodeName()))
				continue;
			String name = ((Element)node).getAttribute("android:name");
			if(name.length() != 0 && !entries.containsKey(name))
				entries.put(name, (Element)node);
		}
		return entries;
	}

	/**
	 * The permission with the label and description the platform gives it; one the platform does
	 * not know is labelled with its name and has no description.
	 */
	public static Permission create(PackageManager pm, String name)
	{
		try
		{
			return create(pm, pm.getPermissionInfo(name, 0));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return new Permission(name, name, "");
		}
	}

	private static Permission create(PackageManager pm, PermissionInfo info)
	{
		CharSequence label = info.loadLabel(pm);
		CharSequence describe = info.loadDescription(pm);
		return new Permission(info.name, label == null ? info.name : label.toString(), describe == null ? "" : describe.toString());
	}

	/**
	 * The permissions the system knows, grouped or not, that an app can ask for in its manifest
	 * (protection level normal or dangerous), each once, sorted by name.
	 */
	public static List<Permission> getPlatformPermissions(Context context)
	{
		PackageManager pm = context.getPackageManager();
		List<PermissionInfo> infos = new ArrayList<>();
		try
		{
			infos.addAll(pm.queryPermissionsByGroup(null, 0));
		}
		catch (PackageManager.NameNotFoundException e)
		{}
		for(PermissionGroupInfo group : pm.getAllPermissionGroups(0))
		{
			try
			{
				infos.addAll(pm.queryPermissionsByGroup(group.name, 0));
			}
			catch (PackageManager.NameNotFoundException e)
			{}
		}

		List<Permission> list = new ArrayList<>();
		Set<String> names = new HashSet<>();
		for(PermissionInfo info : infos)
		{
			int base = info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
			if((base == PermissionInfo.PROTECTION_NORMAL || base == PermissionInfo.PROTECTION_DANGEROUS) && names.add(info.name))
				list.add(create(pm, info));
		}
		Collections.sort(list, new Comparator<Permission>(){
				@Override
				public int compare(Permission a, Permission b)
				{
					return a.getName().compareTo(b.getName());
				}
			});
		return list;
	}
}
