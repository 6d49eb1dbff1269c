/*
 * Keeps an app-wide in-memory map of strings by key; setText overwrites, getText returns null for
 * unknown keys, and clearCache swaps in an empty map.
 */
package jp.mellevio.photomapmaker;

import java.util.HashMap;

// キーと文字列のペアを管理

public class TextCache {
	private static HashMap<String ,String > cache = new HashMap<String ,String >() ;
	
	public static String getText( String key ) {
		// A key stored with a null value also returns null.
		if( cache.containsKey(key)){
			return ( cache.get( key ));
		} else {
			return null ;
		}
	}
	
	public static void setText( String key , String stText ){
		cache.put(key, stText);
		return ;
	}

	public static void clearCache() {
		cache = new HashMap<String ,String >() ;
	}

		
}
