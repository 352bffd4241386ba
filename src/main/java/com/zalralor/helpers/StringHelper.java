/*
 * Collects stateless string utilities: joining parts, splitting, padding adapter items, hashing,
 * and converting counts to and from a short "k" form. inflateFormattedCount reverses what
 * formatCount produces, turning "1.2k" back into "1200".
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

/**
 * Provides a set of helpful String operations
 */

public class StringHelper {
    public static final String TAG = StringHelper.class.getName();

    public static final int LAST_SEGMENT = -1;
	
	/**
	 * Splits on any whitespace and rejoins with single spaces, so "hello   big\tworld" becomes
	 * "Hello Big World". A string of only spaces yields "".
	 */
	public static String capitalize(String text) {
		if(text.length()==0) return text;
		StringTokenizer st = new StringTokenizer(text);
	    StringBuffer result = new StringBuffer();
	    while(st.hasMoreTokens()) {
	        String token = st.nextToken();
	        String word = token.substring(0,1).toUpperCase().concat(token.substring(1));	        
	        result.append(word);
	        if(st.hasMoreTokens()) result.append(" ");
	    }
	    return result.toString();
	}
	
	public static String getRealPathFromURI(Uri contentUri, Activity activity) {
		
		String result = null;
		
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    result =  cursor.getString(column_index);
		} catch(Exception ex) {
			Logger.logd(TAG, ex.getMessage());
		}
		
		return result;
	}
	
	public static String removeSpaces(String inString) {
		// Removes only space characters, so "a b  c" gives "abc", while tabs and newlines stay.
		StringTokenizer tk = new StringTokenizer(inString," ",false);
		String t="";
		while (tk.hasMoreElements()){
			t+=tk.nextElement();
		}
		return t;
	}
	
	/**
	 * Removes at most one "..." and then one ":", in that order, so "Note: more... see: x" becomes
	 * "Note more see: x".
	 */
	public static String stripPresChars(String text) {
		StringBuilder sb = new StringBuilder(text);
		int cont = sb.indexOf("...");
		if(cont>=0) sb.replace(cont, cont+3, "");
		int decl = sb.indexOf(":");
		if(decl>=0) sb.replace(decl, decl+1, "");
		return sb.toString();
	}
	
	public static String convertBit(String value) {
		// Only null, empty or exactly "0" give "false"; values such as "00" or "false" give
		// "true".
		if(Utils.isEmpty(value) || value.equals("0")){
			return "false";
		}
		return "true";
	}
	
	public static String appendCount(String display, long count) {
		StringBuffer sb = new StringBuffer(display);
		sb.append(" ").append("(").append(String.valueOf(count)).append(")");
		return sb.toString();
	}
	
	public static ArrayAdapter<CharSequence> buildPaddedArrayAdapter(Context context, int arrayId, int layoutId, int padChars ) {
		ArrayAdapter<CharSequence> origAdapter = ArrayAdapter.createFromResource(context, arrayId, layoutId);
		ArrayAdapter<CharSequence> paddedAdapter = new ArrayAdapter<CharSequence>(context, layoutId); 
		int cnt = origAdapter.getCount(); 
		for(int i=0; i < cnt; i++) {
			StringBuffer sb = new StringBuffer();
			for(int j = 0; j < padChars; j++) { sb.append(" "); }
			sb.append(origAdapter.getItem(i));
			paddedAdapter.add(sb.toString()); }
		return paddedAdapter; 
	}
	
	public static String getSplitStringPart(String stringToSplit, String token, int partToReturn) {
		// The token is a regex, and split drops trailing empty parts. So ("a/b/", "/",
		// LAST_SEGMENT) gives "b", and an index past the end gives null instead of throwing. With
		// token "." every character matches, the array is empty and the result is null.
		String[] temp = stringToSplit.split(token);
		String returnString = null;
		try {
			if(partToReturn == LAST_SEGMENT) {
				returnString = temp[temp.length - 1];
			} else {
				returnString = temp[partToReturn];
			}
		} catch (Exception ex) { }
		return returnString;
	}
	
	public static String build(String...parts) {
		StringBuilder result = new StringBuilder();
		int len = parts.length;
		for(int i=0; i<len; i++) {
			result.append(parts[i]);
		}
		return result.toString();
	}
	
	/**
	 * Integer parts are read as string-resource ids, so a plain number passed as an Integer is
	 * looked up rather than printed. If the resource text is empty, the number itself is appended.
	 * Parts of any other type, including null, are skipped.
	 */
	public static String build(Context c, Object...parts) {
		StringBuilder result = new StringBuilder();
		int len = parts.length;
		for(int i=0; i<len; i++) {
			Object part = parts[i];
			if(part instanceof Integer) {
				String text = c.getString((int)part);
				if(!Utils.isEmpty(text)) {
					result.append(text);
				} else {
					result.append(String.valueOf(part));
				}
			} else if(part instanceof String) {
				result.append((String)part);
			}
		}
		return result.toString();
	}
	
	public static String[] explode(String str, String by) {
		
		return str.split(by);
	}
	
	public static String replaceValues(String source, String replAttr, String replVal) {
		if(replVal!= null) {
			source = source.replace(replAttr, replVal);
		}
		return source;
	}
	
	public static String getFileExtension(String file) {
		int dot = file.lastIndexOf('.');
    	// dot > 0 rejects names like ".profile", and the upper bound rejects a trailing dot. So
    	// "photo.jpg" gives "jpg", "file." gives "" and "a.tar.gz" gives "gz".
    	return ((dot > 0) && (dot <= file.length() - 2 )) ? file.substring(dot + 1) : "";
	}
	
	public static String md5(String string, String key) {
    	
    	String hash = "";
    	
    	try {
	    	MessageDigest md = MessageDigest.getInstance("MD5");
	    	
	    	md.reset();
	    	// The key is fed in before the text, so the digest covers the key followed by the
	    	// string. BigInteger hex drops leading zeros, so the result can be shorter than 32
	    	// characters, and any failure returns "".
	    	md.update(key.getBytes());
	    	BigInteger hashData = new BigInteger(1, md.digest(string.getBytes())); 
	    	hash = hashData.toString(16);
    	} catch (NoSuchAlgorithmException ex) {
    		Logger.loge(TAG, ex.getMessage());
    	} catch (Exception ex) {
    		Logger.loge(TAG, ex.getMessage());
    	}
	    
		return hash;
	}
	
	public static String formatString(String def, String format, Object...args) {
		String result = def;
		
		if(!Utils.isEmpty(format) && args!=null) {
			result = String.format(format, args);
		}
		
		return result;
	}
	
	
	/**
	 * Used to format item counts in the iconText view. 
	 * @param count initial count value
	 * @return small count. If count is 1000 or more it is displayed as 1.2k.
	 */
	public static String formatCount(String count) {
		boolean formated = true;
		String result = count;
		int countInt = 0;
		try {
			result = count.replace(",", "");
			countInt = Integer.parseInt(result);
			
		} catch(NumberFormatException ex) {
			formated = false;
		}
		// "12,500" parses as 12500, giving "12" plus the rounded hundreds digit 5, so the result
		// is "12.5k". 2000 gives "2k" because a zero digit is left out. Text that does not parse
		// is returned with its commas already removed.
		if (formated && countInt >= 1000) {
			result = Integer.toString(countInt/1000);
			int afterPoint = (int) Math.floor( ((countInt % 1000)*0.01)+0.5 );
			if(afterPoint!=0) result += "." + afterPoint;
			result = result + "k";
		}
		return result;
	}
	
	/**
	 * Inverse format(convert 1.2k to 1200)
	 * @param formattedCount count
	 * @return expanded count
	 */
	public static String inflateFormattedCount(String formattedCount ) { 
		char[] array = formattedCount.toCharArray();
		boolean dot = false;
		String result = "";
		for(char t : array) {
			// Each digit after the dot stands for hundreds, so "1.2k" builds "1" then "200" to
			// give "1200". A 'k' with no dot before it appends "000", and any other character is
			// dropped.
			if(Character.isDigit(t)) {
				result += dot? t+"00" : t+"";
			} else {
				if(t=='.') {
					dot = true;
				} else if(t=='k' && !dot) {
					// whole thousands, as "1k" for 1000
					result += "000";
				}
			}
		}
		return result;
    }
	

}
