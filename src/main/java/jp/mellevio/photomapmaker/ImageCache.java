/*
 * Keeps bitmaps by string key in one static map that all callers share. Entries stay until
 * clearCache replaces the map with an empty one.
 */
package jp.mellevio.photomapmaker;

import android.graphics.Bitmap;

import java.util.HashMap;

// キーと画像のペアを管理

public class ImageCache {
	private static HashMap<String ,Bitmap > cache = new HashMap<String ,Bitmap >() ;
	
	public static Bitmap getImage( String key ) {
		// A key stored with a null bitmap also gives null, just as a missing key does.
		if( cache.containsKey(key)){
			return ( cache.get( key ));
		} else {
			return null ;
		}
	}
	
	public static void setImage( String key , Bitmap image ){
		cache.put(key, image);
		return ;
	}

	public static void clearCache() {
		cache = new HashMap<String ,Bitmap >() ;
	}
}
