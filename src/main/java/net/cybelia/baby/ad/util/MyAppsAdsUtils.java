/*
 * Builds lists of app ads from XML in two formats. getMyAppsAds walks a bundled XML resource with
 * a pull parser and reads each entry from its attributes. getAdApps fetches XML over HTTP and
 * hands the stream to analyzeXML, which reads a DOM tree of app elements whose fields are child
 * elements; AppsAdsUtils also calls analyzeXML on cached data. No state is shared, and the
 * constants are the tag and field names used by both formats.
 */
package net.cybelia.baby.ad.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.cybelia.baby.ad.data.AppAdData;
import net.cybelia.baby.ad.data.MyAppAdData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyAppsAdsUtils {
	
	private static final String IMAGE = "image";
	
	private static final String URL = "url";
	
	private static final String APP = "app";
	
	private static final String NAME = "name";
	
	private static final String DESC = "desc";
	
	private static final String ICON = "icon";

	public static ArrayList<MyAppAdData> getMyAppsAds(Context context, int resId) {
		Resources res = context.getResources();
		XmlResourceParser parser = res.getXml(resId);
		ArrayList<MyAppAdData> list = null;
		try {
			list = new ArrayList<MyAppAdData>();
			// The list exists before the loop, so a parse error returns the entries read so far,
			// and a resource with no matches returns an empty list.
			while(parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// Any tag ending in "app" matches, so "myapp" counts as well as "app".
					if (tag.endsWith(APP)) {
						String name = parser.getAttributeValue(null, NAME);
						// The name and desc attributes may name string resources; when the lookup
						// returns 0, the attribute text is used as is.
						int nameResId = res.getIdentifier(name, "string", context.getPackageName());
						if (nameResId != 0) {
							name = res.getString(nameResId);
						}
						
						String desc = parser.getAttributeValue(null, DESC);
						int descResId = res.getIdentifier(desc, "string", context.getPackageName());
						if (descResId != 0) {
							desc = res.getString(descResId);
						}
						
						String icon = parser.getAttributeValue(null, ICON);
						// Unlike name and desc, the icon is kept as a drawable id, which is 0 when
						// no drawable of that name exists.
						int iconResId = context.getResources().getIdentifier(icon,  "drawable", context.getPackageName());
						
						String image = parser.getAttributeValue(null, IMAGE);
						String url = parser.getAttributeValue(null, URL);
						
						list.add(new MyAppAdData(image, name, desc, url, iconResId));
					}
				}
				
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		
		return list;
	}
	
	/**
	 * 下载网络上APPS的XML列表 
	 * 
	 * @param url
	 * @return
	 */
	public static ArrayList<AppAdData> getAdApps(String url) {
		
		if (!TextUtils.isEmpty(url)) {
			InputStream is = null;
			
			// Only the scheme is compared without case; path and query are kept as written, and an
			// address without http or https gets http.
			String scheme = url.toLowerCase(Locale.CHINESE);
			if (!scheme.startsWith("http://") && !scheme.startsWith("https://")) {
				url = "http://" + url;
			}
			
			HttpURLConnection conn = null;
			try {
				URL u = new URL(url);
				conn = (HttpURLConnection) u.openConnection();
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(6000);
				// Any status other than 200, or any thrown exception, leaves the stream null, so
				// analyzeXML returns null.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Parsing runs before disconnect because the stream must still be readable while the
			// document is built.
			ArrayList<AppAdData> apps = analyzeXML(is);
			if (conn != null) {
				conn.disconnect();
			}
			return apps;
		}
		
		return null;
	}

	/**
	 * 分析XML的内容
	 * 
	 * @param is
	 * @return
	 */
	public static ArrayList<AppAdData> analyzeXML(InputStream is) {
		// A null stream gives null, while a stream that fails to parse gives an empty list,
		// because the exception is thrown before any item is added.
		ArrayList<AppAdData> apps = null;
		if (is != null) {
			apps = new ArrayList<AppAdData>();
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// 解析器不支持该特性时按默认方式解析
				}
				Document doc = factory.newDocumentBuilder().parse(is);
				Element root = doc.getDocumentElement();
				if (root.getNodeType() == Node.ELEMENT_NODE) {
					NodeList appList = root.getChildNodes();
					for (int i = 0, len = appList.getLength(); i < len; i++) {
						Node appItem = appList.item(i);
						// Only direct children of the root that are named app, in any case, become
						// entries; deeper elements are not searched.
						if (appItem.getNodeType() == Node.ELEMENT_NODE && appItem.getNodeName().equalsIgnoreCase(APP)) {
							String iconurl = null;
							String name = null;
							String desc = null;
							String url = null;
							NodeList attrs = appItem.getChildNodes();
							// Recognised child elements are name, desc, icon and url in any case;
							// a missing one leaves its field null, and a repeated one keeps the
							// last value.
							for (int k = 0, attrLength = attrs.getLength(); k < attrLength; k++) {
								Node attr = attrs.item(k);
								if (attr.getNodeType() == Node.ELEMENT_NODE) {
									if (attr.getNodeName().equalsIgnoreCase(NAME)) {
										name = getNodeValue(attr);
									} else if (attr.getNodeName().equalsIgnoreCase(DESC)) {
										desc = getNodeValue(attr);
									} else if (attr.getNodeName().equalsIgnoreCase(ICON)) {
										iconurl = getNodeValue(attr);
									} else if (attr.getNodeName().equalsIgnoreCase(URL)) {
										url = getNodeValue(attr);
									}
								}
							}
							// The icon text is passed as AppAdData's first, image argument.
							apps.add(new AppAdData(iconurl, name, desc, url));
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return apps;
	}

	
	private static String getNodeValue(Node attr) {
		StringBuffer sb = new StringBuffer();
		NodeList items = attr.getChildNodes();
		for (int i = 0, len = items.getLength(); i < len; i++) {
			Node item = items.item(i);
			sb.append(item.getNodeValue());
		}
		
		// Each whitespace character becomes one space before trimming, for example "  Baby\n Games
		// " gives "Baby  Games" with two spaces.
		return sb.toString().replaceAll("\\s", " ").trim();
	}
}
