/*
 * Parses migration.xml from the app's assets once, on the first get(), into two maps: old
 * "group:artifact" to new "group:artifact", and new "group:artifact" to its base version. Only
 * migrate-dependency elements that are direct children of the first migration-map element are
 * read. Any failure while opening or parsing is logged, and the maps keep only the entries added
 * before it, possibly none.
 */
package com.s1243808733.aide.dependencies;

import com.blankj.utilcode.util.LogUtils;
import com.s1243808733.util.Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Migration {
	private static Migration INSTANCE;
	HashMap<String, String> newVersion = new HashMap<>();// <新依赖，版本>
	HashMap<String, String> migrateDependency = new HashMap<>();// <旧依赖，新依赖>
	/**
	 * Creates the shared instance on the first call, which triggers the parse; later calls return
	 * the same object.
	 */
	public static Migration get() {
		if (INSTANCE == null) {
			INSTANCE = new Migration();
		}
		return INSTANCE;
	}
	
	/**
	 * Returns the internal map itself, so changes by a caller affect every later lookup.
	 */
	public Map<String, String> getMigrateDependency(){
		return migrateDependency;
	}
	
	public String getNewDependency(String oldDependency){
		return migrateDependency.get(oldDependency);
	}
	
	public String getNewDependencyBaseVersion(String newGroupAndArtifact){
		return newVersion.get(newGroupAndArtifact);
	}
	
	Migration() {
		try (InputStream in = Utils.getApp().getAssets().open(Utils.getAssetsDataFile("migration.xml"))) {
			Document document = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder()
				.parse(in);
			NodeList list = document.getElementsByTagName("migration-map")
				.item(0)
				.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				// Children also include text and comment nodes, which this name check skips.
				if ("migrate-dependency".equals(node.getNodeName())) {
					// All five attributes are required: a missing one makes getNamedItem return
					// null, the resulting exception is caught below, and parsing stops at that
					// entry.
					String oldGroupName = node.getAttributes()
						.getNamedItem("old-group-name")
						.getNodeValue();
					String oldArtifactName = node.getAttributes()
						.getNamedItem("old-artifact-name")
						.getNodeValue();
					String newGroupName = node.getAttributes()
						.getNamedItem("new-group-name")
						.getNodeValue();
					String newArtifactName = node.getAttributes()
						.getNamedItem("new-artifact-name")
						.getNodeValue();
					String baseVersion = node.getAttributes()
						.getNamedItem("base-version")
						.getNodeValue();
					String oldGroupAndArtifact = new StringBuffer()
						.append(oldGroupName)
						.append(":")
						.append(oldArtifactName)
						.toString();// {oldGroupName}:{oldArtifactName}
					String newGroupAndArtifact = new StringBuffer()
						.append(newGroupName)
						.append(":")
						.append(newArtifactName)
						.toString();// {newGroupName}:{newArtifactName}

					// A repeated old coordinate keeps its last mapping, and a repeated new
					// coordinate keeps its last base version.
					migrateDependency.put(oldGroupAndArtifact, newGroupAndArtifact);
					newVersion.put(newGroupAndArtifact, baseVersion);
				}
			}
		} catch (Throwable e) {
			LogUtils.e(e);
		}
	}
}
