package jp.mellevio.photomapmaker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

// MediaStore に登録済みのサムネイルを読み込む

public class ThumbnailUtil {

	/**
	 * Decodes the file of the thumbnail of kind that thumbnailsUri holds for imageId, or returns
	 * null when there is none or it can't be decoded.
	 */
	public static Bitmap getThumbnailBitmap(ContentResolver cr, int imageId, int kind,
			BitmapFactory.Options options, Uri thumbnailsUri) {
		Bitmap bitmap = null;
		Cursor c = cr.query(thumbnailsUri, new String[] { MediaStore.Images.Thumbnails.DATA },
				MediaStore.Images.Thumbnails.IMAGE_ID + " = ? AND " + MediaStore.Images.Thumbnails.KIND + " = ?",
				new String[] { Integer.toString(imageId), Integer.toString(kind) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				bitmap = BitmapFactory.decodeFile(c.getString(0), options);
			}
			c.close();
		}
		return bitmap;
	}
}
