/*
 * Loads the api-versions.xml asset into a map from class name to ClassApi, each holding its
 * members' ApiInfo keyed by name. getClassApis parses on first use; a failed parse is logged and
 * leaves the map null, so the next call tries again. findClass checks a concurrent cache before
 * the full map, and findApi then asks the found ClassApi for one member.
 */
package com.s1243808733.aide.completion.apiversion;

import com.blankj.utilcode.util.LogUtils;
import com.s1243808733.aide.application.App;
import com.s1243808733.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ApiVersion {

	private static Map<String, ClassApi> sClassApis;

	//缓存
	private static Map<String, ClassApi> sClassApisCache = new ConcurrentHashMap<>();

	private static Set<String> keySet;

	/**
	 * The key set is taken once and kept for later calls.
	 */
	public static Set<String> getKeySet()
	{
		if(keySet == null){
			keySet = getClassApis().keySet();
		}
		return keySet;
	}

	public static void preload()
	{
		getClassApis();
	}

	public static Map<String, ClassApi> getClassApis()
	{
		if (sClassApis == null)
		{
			try
			{
				sClassApis = parseClassApi();
			}
			catch (Throwable e)
			{
				LogUtils.e(e);
			}
		}
		return sClassApis;
	}


	public static ClassApi findClass(Class cls)
	{
		return findClass(cls.getName());
	}

	public static ClassApi findClass(String cls)
	{

		// Only hits are cached, so an unknown name reaches the full map on every call.
		ClassApi info = sClassApisCache.get(cls);
		if (info == null)
		{
			info = getClassApis().get(cls);
			//加入缓存
			if (info != null)
			{
				sClassApisCache.put(cls, info);
			}
		}
		return info;
	}

	public static ApiInfo findApi(String cls, String api)
	{

		ClassApi info = findClass(cls);
		if (info == null)
		{
			return null;
		} else
		{
			return info.findApi(api);
		}
	}

	private static Map<String, ClassApi> parseClassApi()
		throws ParserConfigurationException, SAXException, IOException
	{

		Map<String, ClassApi> classApis = new HashMap<>();
		Document doc = DocumentBuilderFactory.newInstance()
			.newDocumentBuilder()
			.parse(App.getApp().getAssets().open(Utils.getAssetsDataFile("api-versions.xml")));

		// Only the children of the first "api" element are read. Each element child becomes a
		// ClassApi, while text nodes make createApiInfo return null and are skipped.
		NodeList nodeList = doc.getElementsByTagName("api").item(0).getChildNodes();
		for (int pos = 0;pos < nodeList.getLength();pos++)
		{
			try
			{
				Node node = nodeList.item(pos);
				ClassApi classApi = (ClassApi) createApiInfo(node, new ClassApi());

				if (classApi == null)
				{
					continue;
				}
				String name = classApi.name;

				//转换内部类名
				name = name.replace("$", ".");
				classApi.name = name;

				NodeList children = node.getChildNodes();
				for (int i = 0;i < children.getLength();i++)
				{
					try
					{

						Node child = children.item(i);
						ApiInfo api = createApiInfo(child, new ApiInfo());
						// Text nodes between members give a null api, so this line throws and the
						// empty catch skips them; a member with a non-numeric level is skipped the
						// same way.
						api.parent = classApi;
						String apiName = api.name;
						if (ApiInfo.Type.METHOD.equals(api.type))
						{
							//把方法简化为简单名称
							apiName = apiName.substring(0, apiName.lastIndexOf(")") + 1);
						}
						classApi.apiInfos.put(apiName, api);
					}
					catch (Throwable e)
					{}
				}

				// A failure inside one class is logged, and only that class is left out.
				classApis.put(name, classApi);
			}
			catch (Throwable e)
			{
				LogUtils.e(e);
			}

		}
		return classApis;
	}
	//empty is null
	private static ApiInfo createApiInfo(Node item, ApiInfo apiInfo)
	{
		if (item instanceof Element)
		{
			Element elm = (Element) item;
			NamedNodeMap attrs = elm.getAttributes();
			switch (item.getNodeName())
			{
				case "class":
					apiInfo.type = ApiInfo.Type.CLASS;
					break;
				case "method":
					apiInfo.type = ApiInfo.Type.METHOD;
					break;
				case "field":
					apiInfo.type = ApiInfo.Type.FIELD;
					break;
				default:
					return null;
			}

			for (int i = 0;attrs != null && i < attrs.getLength();i++)
			{
				Node attr = attrs.item(i);
				String name = attr.getNodeName();
				String value = attr.getNodeValue();
				if (name.equals("name"))
				{
					apiInfo.name = value;
				} else if (name.equals("since"))
				{
					apiInfo.since = Integer.parseInt(value);
				} else if (name.equals("deprecated"))
				{
					apiInfo.deprecated = Integer.parseInt(value);
				} else if (name.equals("removed"))
				{
					apiInfo.removed = Integer.parseInt(value);
				}
			}
			return apiInfo;
		} else
		{
			return null;
		}
	}
}
