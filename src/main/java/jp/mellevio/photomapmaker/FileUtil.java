/*
 * Lists a folder's entries filtered by extension and by kind, then sorts them, loads an image
 * scaled down near a target size with a placeholder fallback, and checks whether an image carries
 * GPS tags in its EXIF data. Both listing methods apply the same three-mode filter built on
 * isSupportedType and finish through a sortFile overload. The File[] overload shares one static
 * comparator that puts folders first. getBitmap decodes each file twice: once to read only its
 * dimensions, then again with the sample size derived from them.
 */
package jp.mellevio.photomapmaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

// ファイルを操作

public class FileUtil {

	// ファイルの比較を行うインスタンスを作成
	private static FileComparator comparator = new FileComparator();
	
	// 現在サポートしている写真のファイルタイプ
	public static String[] supportedImagesTypes = { ".jpg", ".jpeg", ".mpo" };
	public static String[] supportedImagesTypesWoMpo = { ".jpg", ".jpeg", ".mpo" };
	public static String[] supportedImagesTypesMpo =  { ".mpo" };

	// ファイルタイプをチェックする メイン手法
	public static boolean isSupportedType(File f, String[] types) {
		// Only the name is lowercased, so the entries in types must be lowercase; "IMG.JPG"
		// becomes "img.jpg" and matches ".jpg".
		String name = f.getName().toLowerCase();
		for (String ext : types) {
			if (name.endsWith(ext))
				return true;
		}
		// An empty types array matches nothing.
		return false;
	}
	

	// 画像をサイズ調整して読み込む
	public static Bitmap getBitmap(Context context, File imageFile, int size) {
		Bitmap mBitmap = null;
		if (imageFile.exists() && !imageFile.isDirectory()) {
			InputStream mInputStream = null;

			try {
				mInputStream = new FileInputStream(imageFile);

				BitmapFactory.Options mOptions = new BitmapFactory.Options();
				// Bounds-only pass: decodeStream returns no pixels here and only fills outWidth
				// and outHeight.
				mOptions.inJustDecodeBounds = true;
				mOptions.inSampleSize = 1;				
				mBitmap = BitmapFactory.decodeStream(mInputStream, null, mOptions);

				// The longer side is divided by the target size with integer division; a 4000x3000
				// image with size 1280 gets 4000/1280 = 3. A size of 0 throws ArithmeticException,
				// which the catch below absorbs.
				if ( (mOptions.outWidth > mOptions.outHeight) && (mOptions.outWidth > size)) {
					mOptions.inSampleSize = mOptions.outWidth / size;
				} else if ((mOptions.outWidth <= mOptions.outHeight) && (mOptions.outHeight > size)) {
					mOptions.inSampleSize = mOptions.outHeight / size;
				}
				
				if (mOptions.inSampleSize < 1) {
					mOptions.inSampleSize = 1;
				}

				mOptions.inJustDecodeBounds = false;

				// The first decode has consumed the stream, so it is closed and reopened to read
				// the file again from the start.
				mInputStream.close();

				mInputStream = new FileInputStream(imageFile);

				mBitmap = BitmapFactory.decodeStream(mInputStream, null, mOptions);
			} catch (Exception e) {
				// Any failure leaves mBitmap null, which the check below replaces with the
				// placeholder.
				e.printStackTrace();
			} finally {
				if (mInputStream != null) {
					try {
						mInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The decoder returns null for data it cannot read, so the placeholder drawable is
			// used instead.
			if (mBitmap == null) {
				mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty);
			}
		} else {
			// A missing path or a directory also gets the placeholder, so callers always receive a
			// bitmap.
			mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty);
		}
		return (mBitmap);
	}


	// ディレクトリ内の全てのファイル名を取得
	public static String[] getAllFileNamesInFolder(File file, final String[] types, final int mode) {
		// 存在しなかったら・・・
		if (!file.exists()) {
			// An empty array rather than null, so callers can loop without a check.
			return new String[0];
		}

		// ディレクトリ内のファイル名を取得
		String[] names = file.list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {

				File f = new File(dir, filename);

				// Mode 0 keeps supported files, 1 keeps folders, 2 keeps both; any other value
				// rejects every entry and yields an empty result.
				switch (mode) {
					case 0: // ファイルのみ
						if (f.isFile() && isSupportedType(f, types))
							return true;
						break;
	
					case 1: // フォルダのみ
						if (f.isDirectory())
							return true;
						break;
	
					case 2: // ファイルとフォルダ
						// In mode 2 a non-directory passes on its extension alone, without the
						// isFile check used in mode 0.
						if (f.isDirectory() || isSupportedType(f, types))
							return true;
						break;
				}
				return false;
			}

		});

		// File.list returns null when the path is not a directory or cannot be read.
		if (names == null) {
			return new String[0];
		} else {
			// Names are ordered by locale collation only, so folders are not grouped ahead of
			// files as in the File[] variant.
			sortFile(names);
			return names;
		}

	}


	// ディレクトリ内の全てのファイルを取得	
	public static File[] getAllInFolder(File file, final String[] types, final int mode) {
		// 存在しなかったら・・・
		if (!file.exists()) {
			return new File[0];
		}

		// ディレクトリ内のファイルを取得
		File[] names = file.listFiles( new FilenameFilter () {

			@Override
			public boolean accept(File dir, String filename) {
				File f = new File(dir, filename);
				// Same filter rules as the name-listing method above.
				switch (mode) {
					case 0: // ファイルのみ
						if (f.isFile() && isSupportedType(f, types))
							return true;
						break;
	
					case 1: // フォルダのみ
						if (f.isDirectory())
							return true;
						break;
	
				case 2: // ファイルとフォルダ
							if (f.isDirectory() || isSupportedType(f, types))
						return true;
						break;
				}
				return false;
			}
		} );

		if (names == null) {
			return new File[0];
		} else {
			// Sorted with FileComparator: folders first, then by name.
			sortFile(names);
			return names;
		}
	}

	// ファイル（複数）の並び替え
	public static void sortFile(File[] lists) {
		Arrays.sort(lists, comparator);
	}
	
	public static void sortFile(String[] lists) {
		Arrays.sort(lists, Collator.getInstance());
	}
	

	// ディレクトリを先に、その後は名前順に並べる比較器
	private static class FileComparator implements Comparator<File> {
		/**
		 * Collator for the default locale at class load.
		 */
		private Collator c = Collator.getInstance(); // 比較器

		public int compare(File f1, File f2) {
			if (f1 == f2)
				return 0;
			// A directory sorts before a file; two directories, two files, or paths that are
			// neither fall through to the name comparison.
			if (f1.isDirectory() && f2.isFile())
				return -1; // ディレクトリを前に
			if (f1.isFile() && f2.isDirectory())
				return 1; // ディレクトリを前に
			return c.compare(f1.getName(), f2.getName()); // 通常の比較
		}

	}
	
	/**
	 * True only when latitude, longitude and both reference tags are all present; their values are
	 * not parsed. A file ExifInterface cannot open gives false.
	 */
	public static boolean IsgeoDegree(String fileName ){
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}	
    	
    	String attrLATITUDE 	= exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
    	String attrLATITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
    	String attrLONGITUDE 	= exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
    	String attrLONGITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
    	
    	if(attrLATITUDE != null && attrLATITUDE_REF != null && attrLONGITUDE != null && attrLONGITUDE_REF != null){
    		return true;   	
    	} else {
    		return false;
    	}	
	}

	
}
