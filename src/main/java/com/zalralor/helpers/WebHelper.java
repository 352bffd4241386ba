package com.zalralor.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Bidi;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebHelper {
	
	public static final String TAG = WebHelper.class.getName();

	/**
	 * Retrieve the HTML container template from the APK's assets folder
	 * 
	 * @param context Context of the calling activity
	 * @param htmlFilename asset path of the template
	 * @return string of HTML
	 */
	private static String constructWebTemplate(Context context, final String htmlFilename) {
		final AssetManager am = context.getResources().getAssets();
		final StringBuilder sb = new StringBuilder();
		// readLine drops line breaks, so template lines are joined without them, and the reader
		// uses the default charset. An IO error returns null, which constructWebDetail turns into
		// "".
		try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(htmlFilename)))) {
			String line;
			while((line = br.readLine()) != null) {
				sb.append(line);
		    }
		} catch (IOException e) {
			Logger.loge(TAG, e.getMessage());
			return null;
		}
		
		return sb.toString();
	}

	/**
	 * Insert the body and format styles to the web page
	 * 
	 * @param context
	 * @param body
	 * @param confMan
	 * @return
	 */
	public static String constructWebDetail(Context context, String body, ConfigurationManager confMan) {
		return constructWebDetail(context, body, confMan, "htmltemplates/web_detail.html");
	}
	
	/**
	 * Insert the body and format styles to the web page
	 * 
	 * @param context
	 * @param body
	 * @param confMan
	 * @param htmlFilename
	 * @return
	 */
	public static String constructWebDetail(Context context, String body, ConfigurationManager confMan, final String htmlFilename) {
		String template = constructWebTemplate(context, htmlFilename);
		String result;
		if (!Utils.isEmpty(template)) {
			// "finish" the HTML details
			result = StringHelper.replaceValues(template, "$body$", body);
			result = StringHelper.replaceValues(result, "$textcolor$", GraphicsHelper.removeAlpha(confMan.getListColorTextBody()));
			result = StringHelper.replaceValues(result, "$linkcolor$", GraphicsHelper.removeAlpha(confMan.getListColorTextInfo()));
			// The template lost its line breaks when read, so this only turns breaks from the body
			// and inserted values into <br />.
			result = result.replaceAll("\n", "<br />");
			
			// set role links and imgs to display or not based on network availability
			if (Utils.isNetworkUp()) {
				result = result.replace("$linkdisplay$", "");
				result = result.replace("$imgdisplay$", "display: block;");
			} else {
				result = result.replace("$linkdisplay$", "display: none;");
				result = result.replace("$imgdisplay$", "display: none;");
			}
			
			// check if we need RTL
			Bidi bidi = new Bidi(body, Bidi.DIRECTION_LEFT_TO_RIGHT);
			if (!bidi.isLeftToRight()) {
			     result = StringHelper.replaceValues(result, "class=\"container\"", "class=\"container rtl\"");
			}			
			
			// link bare URLs, except in the news template
			if (!("htmltemplates/news_detail.html".equals(htmlFilename))) {
				try {
					result = linkLinks(result);
				} catch (Exception e) {
					Logger.loge(TAG, e.toString());
				}
			}
			
			// set images to display or not based on network availability
			if (Utils.isNetworkUp()) {
				// Offline, disableLinks runs after linkLinks, so anchors it just created are
				// disabled too.
				result = StringHelper.replaceValues(result, "$imgdisplay$", "display: block;");
			} else {
				result = StringHelper.replaceValues(result, "$imgdisplay$", "display: none;");
				result = disableLinks(result);
			}
		} else {
			result = "";
		}
		return result;
	}
	
	/**
	 * Loads a page using the given webview
	 * 
	 * @param webView
	 * @param formattedContent
	 */
	public static void loadWebPage(WebView webView, String formattedContent) {
		// Relative paths in the content resolve against the APK assets.
		loadWebPage(webView, formattedContent, "file:///android_asset/");	
	}
	
	/**
	 * Loads a page using the given webview and designates a base url
	 * 
	 * @param webView
	 * @param formattedContent
	 * @param baseUrl
	 */
	public static void loadWebPage(WebView webView, String formattedContent, String baseUrl) {
		if(webView != null) {
			// true also deletes the cache's files on disk.
			webView.clearCache(true);
			webView.loadDataWithBaseURL(baseUrl, formattedContent, "text/html", "UTF-8", null);			
		}
	}

	/**
	 * Point all links within this text to javascript calls, which will do nothing.
	 */
	public static String disableLinks(String text) {
		String result = text;
		try {
			// Non-greedy, so each href is rewritten separately. Either quote style matches.
			String pattern = "href=(\"|')(.*?)(\"|')";
			result = result.replaceAll(pattern, "<a href=\"javascript:void();\"");
		} catch (Exception e) {
            Logger.loge(TAG, e.getMessage());
		}
		return result;
	}
	
	/**
	 * Examine the body of the html to find all the URLs that are not already encapsulated in anchors and add 
	 * the tags around them.
	 * @param text
	 * @return string containing HTML
	 */
	public static String linkLinks(String text) {
		String result = text;
		String regex = "(?<=\\b|\\s|\\A| |<b>)(?<!\"[>]?|http[s]?://)(http[s]?://|www[.])[-a-z0-9+&@#/%?=~_()|!:,.;]*[-a-z0-9+&@#/%!=~_()|]";
		Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(result);
		// A URL met again was already wrapped everywhere by replaceAll below.
		Set<String> linked = new HashSet<String>();
		while (m.find()) {
	    	String urlStr = m.group();
	    	
	    	if (urlStr.indexOf("href") < 0 && linked.add(urlStr)) {
                // Parentheses around the whole match stay outside both the href and the link text.
                if (urlStr.startsWith("(") && urlStr.endsWith(")"))
                {
                    urlStr = urlStr.substring(1, urlStr.length() - 1);
                }
		    	String newUrl = urlStr;
		    	if (!newUrl.toLowerCase().startsWith("http://") && !newUrl.toLowerCase().startsWith("https://")) {
		    		newUrl = "http://" + newUrl;
		    	}
	            newUrl = StringHelper.formatString(urlStr, "<a href=\"%s\">%s</a>", newUrl, urlStr);
	            // quoteReplacement keeps "$" and "\" in the URL literal. Every occurrence of the
	            // URL in the text is wrapped.
	            result = result.replaceAll(Pattern.quote(urlStr), Matcher.quoteReplacement(newUrl));
	    	}
	    }
		return result;
	}
}
