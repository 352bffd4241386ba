/*
 * Reads one plist dictionary into typed configuration fields; both constructors end in read. read
 * tolerates missing or wrongly typed entries: dict gives an empty map, strings drops non-string
 * values and tier falls back to 0. Collections and rows therefore come out empty rather than null,
 * except where the name string lookups give null.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The app's configuration: the static asset configuration/infoplist.xml or the backend's dynamic
 * config, both one plist dict. Serializable, since the dynamic copy is kept on disk.
 */
public class ConfigModel extends AbstractDataRowModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appId, appName, roadieLink, certType;
	private boolean badges;
	private int tier;
	/**
	 * Created at declaration because field initializers run before a constructor body, so read can
	 * add to these directly.
	 */
	private ArrayList<String> socialServices = new ArrayList<String>();
	private Hashtable<String, Hashtable<String, String>> inAppPurchase = new Hashtable<String, Hashtable<String, String>>();
	private ArrayList<DataRow> tabData = new ArrayList<DataRow>();
	private DataRow launcherData, bandData, adData, homeAnimData;
	private Hashtable<String, String> mailingListConfig, customStyleConfig, theme;

	public ConfigModel(InputStream in, Context context) throws Exception {
		read(PlistParser.parse(in));
	}

	public ConfigModel(String url, Context context) throws Exception {
		String body = HttpClient.getInstance(context).makeHttpGetRequestGetString(url);
		if (body == null) {
			// A null body from the GET becomes an IOException naming the URL.
			throw new IOException("no config from " + url);
		}
		// The string is re-encoded as UTF-8 bytes so the same stream parser serves both sources.
		read(PlistParser.parse(new ByteArrayInputStream(body.getBytes("UTF-8"))));
	}

	@SuppressWarnings("unchecked")
	private void read(Object root) {
		appId = string(root, "appId");
		appName = string(root, "appName");
		roadieLink = string(root, "roadieLink");
		certType = string(root, "certType");
		// Only the exact string "true" turns badges on; "TRUE" or "1" leave them off.
		badges = "true".equals(string(root, "badges"));
		try {
			// Integer.parseInt also throws NumberFormatException on null, so a missing tier
			// becomes 0 too.
			tier = Integer.parseInt(string(root, "tier"));
		} catch (NumberFormatException e) {
			tier = 0;
		}
		// String.valueOf turns non-string entries into their text form.
		for (Object o : list(root, "socialServices")) {
			socialServices.add(String.valueOf(o));
		}
		Map<String, Object> purchases = dict(root, "inAppPurchase");
		for (Map.Entry<String, Object> e : purchases.entrySet()) {
			// Each purchase entry must itself be a dict; its non-string values are dropped.
			inAppPurchase.put(e.getKey(), strings((Map<String, Object>) e.getValue()));
		}
		for (HashMap<String, Object> tab : maps(root, "tabs")) {
			tabData.add(DataRow.fromMap(tab));
		}
		// fromMap keeps only string values and gives an empty row for an empty map, so these rows
		// are never null.
		launcherData = DataRow.fromMap(dict(root, "launcher"));
		bandData = DataRow.fromMap(dict(root, "band"));
		adData = DataRow.fromMap(dict(root, "ad"));
		homeAnimData = DataRow.fromMap(dict(root, "HomeAnim"));
		mailingListConfig = strings(dict(root, "mailingList"));
		customStyleConfig = strings(dict(root, "customStyles"));
		theme = strings(dict(root, "theme"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> dict(Object root, String key) {
		Object v = ((Map<String, Object>) root).get(key);
		// A missing or non-dict value becomes a fresh empty map, so callers can iterate without
		// null checks.
		return v instanceof Map ? (Map<String, Object>) v : new HashMap<String, Object>();
	}

	/**
	 * Copies only String values; numbers, nested dicts and arrays are left out.
	 */
	private static Hashtable<String, String> strings(Map<String, Object> map) {
		Hashtable<String, String> out = new Hashtable<String, String>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (e.getValue() instanceof String) {
				out.put(e.getKey(), (String) e.getValue());
			}
		}
		return out;
	}

	/**
	 * The getters return the held collections themselves, so changes by a caller show in this
	 * model.
	 */
	public String getAppId() { return appId; }
	public String getAppName() { return appName; }
	public String getRoadieLink() { return roadieLink; }
	public String getCertType() { return certType; }
	public boolean hasBadges() { return badges; }
	public int getTier() { return tier; }
	public ArrayList<String> getSocialServices() { return socialServices; }
	public Hashtable<String, Hashtable<String, String>> getInAppPurchase() { return inAppPurchase; }
	public ArrayList<DataRow> getTabData() { return tabData; }
	public DataRow getLauncherData() { return launcherData; }
	public DataRow getBandData() { return bandData; }
	public DataRow getAdData() { return adData; }
	public DataRow getHomeAnimData() { return homeAnimData; }
	public Hashtable<String, String> getMailingListConfig() { return mailingListConfig; }
	public Hashtable<String, String> getCustomStyleConfig() { return customStyleConfig; }
	public Hashtable<String, String> getTheme() { return theme; }
}
