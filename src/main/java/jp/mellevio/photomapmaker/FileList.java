/*
 * Shows a full-screen Android list of the folders and files under a directory and hands the chosen
 * folder, or the chosen file names, back to the calling activity as its result. populateFileList
 * fills a MatrixCursor with one row per visible entry, binds it to a CheckboxCursorAdapter and
 * sets the shared currPath; onItemChosen keeps the chosen rows as list positions in selectedItems,
 * which are cleared on every rebuild. Selecting or clicking an image shows a preview, preferring a
 * copy under /sdcard/.spm_cache when the cache preference is on, and recycles the bitmap it
 * replaces. Long press, the OK button, the centre or back key and the delete button all read names
 * from cursor column 2 at the stored positions; prepareReturns sends the path, the names and the
 * incoming "gid" back, then finishes.
 */
package jp.mellevio.photomapmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Handles the clicks of the OK, cancel, delete and go-to-parent buttons itself through onClick.
 */
public class FileList extends Activity implements OnClickListener {

	/**
	 * Extra keys used both on the starting intent and on the result; the name array is only put on
	 * results that return single files.
	 */
	public static final String	PROP_FILE_PATH			= "file.path";
	public static final String	PROP_FILE_NAME_ARRAY	= "file.name.array";
	public static final String	PROP_FILELIST_TYPE		= "filelist.type";

	/**
	 * Filter values passed to FileUtil.getAllInFolder; onCreate uses FILELIST_TYPE_FILEFOLDER when
	 * the starting intent gives none.
	 */
	public static final int		FILELIST_TYPE_INVALID	= -1;
	public static final int		FILELIST_TYPE_FILEONLY	= 0;
	public static final int		FILELIST_TYPE_FOLDERONLY= 1;
	public static final int		FILELIST_TYPE_FILEFOLDER= 2;

	public static ListView		fileListView;
	/**
	 * Static and set by populateFileList; every listener resolves row names against it, so it must
	 * match the cursor now shown.
	 */
	public static String		currPath;

	private int					mode;

	private TextView			currDirView;
	private TextView			FileInfoView;
	private ImageView			previewImageView;
	/**
	 * Kept so the shown preview can be recycled once it is replaced or cleared.
	 */
	private Bitmap				previewBitmap;
	/**
	 * Read from the "file_thumbnail" preference, default true; when on, the size text under the
	 * preview is hidden.
	 */
	public boolean				bthumbnailmode			= false;
	/**
	 * Read from the "thumbnail_cache" preference, default false, and only when thumbnail mode is
	 * on.
	 */
	public boolean				bthumbfilemode			= false;
	/**
	 * Holds adapter positions, not names, so entries are valid only for the cursor that is
	 * showing.
	 */
	private ArrayList<Integer>	selectedItems;
	/**
	 * Taken from the "gid" extra, -1 when absent, and echoed back unchanged in every OK result.
	 */
	private int gID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The thumbnail cache is only used when thumbnail mode is on
		bthumbfilemode = false;
		bthumbnailmode = getthumbnailmode();
		if (bthumbnailmode) {
			bthumbfilemode = getthumbfilemode();
		}

		// The window feature must be requested before setContentView, or the call fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.filelist);

		currDirView = (TextView) findViewById(R.id.curr_dir_id);
		FileInfoView = (TextView) findViewById(R.id.curr_fileinfo_id);
		fileListView = (ListView) findViewById(R.id.filelist_id);
		previewImageView = (ImageView) findViewById(R.id.file_preview_id);

		mode = getIntent().getIntExtra(PROP_FILELIST_TYPE, FILELIST_TYPE_FILEFOLDER);
		gID = getIntent().getIntExtra("gid", -1);

		currPath = getIntent().getStringExtra(PROP_FILE_PATH);
		// Without a start path, /sdcard is used if it exists, otherwise the system root directory.
		if ((currPath == null) || (currPath.length() == 0)) {
			File f = new File("/sdcard"); // check if external card is mounted
			if (f.exists())
				currPath = f.getAbsolutePath();
			else
				currPath = Environment.getRootDirectory().getAbsolutePath();
		}
		// Must be created before populateFileList, which clears it.
		selectedItems = new ArrayList<Integer>();
		populateFileList(currPath);

		(findViewById(R.id.filelist_ok_btn)).setOnClickListener(this);
		(findViewById(R.id.filelist_cancel_btn)).setOnClickListener(this);
		(findViewById(R.id.filelist_delete_btn)).setOnClickListener(this);
		(findViewById(R.id.goparent_dir_id)).setOnClickListener(this);

		fileListView.setFastScrollEnabled(true); // use scroller when View
													// is more items
		fileListView.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				// getItem returns the adapter's cursor moved to that row; column 2 is "name".
				MatrixCursor mc = (MatrixCursor) fileListView.getAdapter().getItem(position);
				File f = new File(currPath, mc.getString(2));
				if (f.isFile()) {
					if (FileUtil.isSupportedType(f, FileUtil.supportedImagesTypes)) {
						Bitmap t = null;
						if (bthumbfilemode) {
							// The cache mirrors the full source path, e.g. /sdcard/DCIM/a.jpg is
							// looked up as /sdcard/.spm_cache/sdcard/DCIM/a.jpg.
							String path = "/sdcard/.spm_cache" + f.getPath();
							File fthum = new File(path);
							if (fthum.exists()) {
								t = FileUtil.getBitmap(FileList.this, fthum, 100);
							}
						}
						// Falls back to the original file when there is no cached copy or it could
						// not be decoded.
						if (t == null) {
							t = FileUtil.getBitmap(FileList.this, f, 100);
						}
						if (t != null) {
							previewImageView.setImageBitmap(t);
							// The old bitmap is recycled only after the view shows the new one, so
							// the view never draws a recycled bitmap.
							if (previewBitmap != null) {
								previewBitmap.recycle();
							}
							previewBitmap = t;

							// Size comes from the original file, not the cached copy, and reads
							// 0X0 when the header can't be read.
							int[] si = getimagesizefromfile(f);
							String strsi = Integer.toString(si[0]) + "X" + Integer.toString(si[1]);
							if (bthumbnailmode) {
								FileInfoView.setVisibility(View.GONE);
							} else {
								FileInfoView.setVisibility(View.VISIBLE);
							}
							FileInfoView.setText(strsi);
						} else if (previewBitmap != null) {
							previewImageView.setImageResource(R.drawable.empty);
							previewBitmap.recycle();
							previewBitmap = null;
							FileInfoView.setText("");
						}
					} else if (previewBitmap != null) {
						previewImageView.setImageResource(R.drawable.empty);
						previewBitmap.recycle();
						previewBitmap = null;
						FileInfoView.setText("");
					}
				} else if (previewBitmap != null) {
					previewImageView.setImageResource(R.drawable.empty);
					previewBitmap.recycle();
					previewBitmap = null;
					FileInfoView.setText("");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		fileListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				MatrixCursor mc = (MatrixCursor) fileListView.getAdapter().getItem(position);
				File f = new File(currPath, mc.getString(2));
				// A click on a folder opens it; a click on a file runs the same preview steps as
				// selection.
				if (f.isDirectory()) {
					populateFileList(f.getPath());
				} else if (FileUtil.isSupportedType(f, FileUtil.supportedImagesTypes)) {
					Bitmap t = null;
					if (bthumbfilemode) {
						String path = "/sdcard/.spm_cache" + f.getPath();
						File fthum = new File(path);
						if (fthum.exists()) {
							t = FileUtil.getBitmap(FileList.this, fthum, 100);
						}
					}
					if (t == null) {
						t = FileUtil.getBitmap(FileList.this, f, 100);
					}

					if (t != null) {
						previewImageView.setImageBitmap(t);
						if (previewBitmap != null) {
							previewBitmap.recycle();
						}
						previewBitmap = t;

						int[] si = getimagesizefromfile(f);
						String strsi = Integer.toString(si[0]) + "X" + Integer.toString(si[1]);
						if (bthumbnailmode) {
							FileInfoView.setVisibility(View.GONE);
						} else {
							FileInfoView.setVisibility(View.VISIBLE);
						}
						FileInfoView.setText(strsi);

					} else if (previewBitmap != null) {
						previewImageView.setImageResource(R.drawable.empty);
						previewBitmap.recycle();
						previewBitmap = null;
						FileInfoView.setText("");
					}
				} else if (previewBitmap != null) {
					previewImageView.setImageResource(R.drawable.empty);
					previewBitmap.recycle();
					previewBitmap = null;
					FileInfoView.setText("");
				}
			}
		});
		fileListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
				MatrixCursor mc = (MatrixCursor) fileListView.getAdapter().getItem(position);
				// Folder rows are told apart by the icon resource stored in the "icon" column.
				if (mc.getInt(mc.getColumnIndex("icon")) == R.drawable.folder) { // Folder
																					// type
					String path = currPath + File.separator + mc.getString(mc.getColumnIndex("name"));
					// The folder is returned only if it directly holds at least one supported
					// image; the result then has a path but no name array.
					String[] files = FileUtil.getAllFileNamesInFolder(new File(path), FileUtil.supportedImagesTypes, FILELIST_TYPE_FILEONLY);
					if (files.length == 0) {
						Toast.makeText(FileList.this, "No images found in this folder.", Toast.LENGTH_SHORT).show();
					} else {
						prepareReturns(path);
					}
				} else { // File type
					CheckboxCursorAdapter adapter = ((CheckboxCursorAdapter) fileListView.getAdapter());
					int len = selectedItems.size();
					// If the pressed row is already chosen, all chosen names are returned in the
					// order they were chosen; otherwise only the pressed file, and other choices
					// are ignored.
					if ((len > 0) && (selectedItems.contains(position))) {
						String[] results = new String[len];
						for (int i = 0; i < len; ++i) {
							MatrixCursor tmc = (MatrixCursor) adapter.getItem(selectedItems.get(i));
							results[i] = tmc.getString(2);
						}
						prepareReturns(currPath, results);
					} else {
						prepareReturns(currPath, new String[] { mc.getString(mc.getColumnIndex("name")) });
					}
				}
				// Returning true consumes the long press so no click event follows it.
				return true;
			}
		});
	}

	// Returns the image width and height, or 0 and 0 if they cannot be read
	public int[] getimagesizefromfile(File itemFile) {
		// Sizes stay 0 when the stream can't be opened or decoding throws, since the catch leaves
		// them unchanged.
		int width = 0;
		int height = 0;
		Uri uri = Uri.fromFile(itemFile);
		ContentResolver cont_reslv = getContentResolver();

		if (uri != null) {
			try {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// we only want the bitmap size, not the bitmap.
				option.inJustDecodeBounds = true;

				InputStream in = cont_reslv.openInputStream(uri);
				BitmapFactory.decodeStream(in, null, option);
				in.close();
				width = option.outWidth;
				height = option.outHeight;
			} catch (Exception e) {
			}
		}
		int[] outsize = { width, height };
		return outsize;
	}

	/**
	 * Returns false and changes nothing for a null, empty or non-directory path.
	 */
	private boolean populateFileList(String path) {
		if ((path != null) && (path.length() != 0)) {
			File f = new File(path);
			if (f.isDirectory()) {
				this.currPath = path;

				String[] columns = { BaseColumns._ID, "icon", "name", "attr" };
				File[] files = FileUtil.getAllInFolder(f, FileUtil.supportedImagesTypes, mode);
				int len = files.length;

				// The preview belongs to the old folder, so it is cleared before the new list is
				// built.
				if (previewBitmap != null) {
					previewImageView.setImageResource(R.drawable.empty);
					previewBitmap.recycle();
					previewBitmap = null;
					FileInfoView.setText("");
				}

				MatrixCursor mc = new MatrixCursor(columns, len);
				ImageCache.clearCache();

				// j counts only rows actually added, so _ID stays consecutive; entries a, .x, b
				// get ids 0 and 1.
				int j = 0;
				for (int i = 0; i < len; ++i) {
					File ff = files[i];
					// Hidden entries are skipped, except the thumbnail cache
					if (!ff.isHidden() || ff.getPath().indexOf(".spm_cache") != -1) {
						if (ff.isDirectory()) {
							mc.addRow(new Object[] { (long) j, R.drawable.folder, ff.getName(), DateFormat.format("yyyy/MM/dd kk:mm", ff.lastModified()).toString() });
						} else {
							// Size is whole kilobytes by integer division, e.g. 1500 bytes shows
							// as 1kB.
							mc.addRow(new Object[] { (long) j, R.drawable.file, ff.getName(), DateFormat.format("yyyy/MM/dd kk:mm", ff.lastModified()).toString() + "   " + ff.length() / 1024 + "kB" });
						}
						j++;
					}
				}

				// Lets the activity close the cursor with its own lifecycle.
				startManagingCursor(mc);
				String[] fromColumns = { "icon", "name", "attr" };

				// Old positions refer to the previous cursor, so they are dropped before the new
				// adapter is bound.
				selectedItems.clear();
				SimpleCursorAdapter fileListAdapter = new CheckboxCursorAdapter(this, R.layout.fileelement, mc, fromColumns, new int[] { R.id.file_icon_id, R.id.file_name_id, R.id.file_attr_id });

				fileListView.setAdapter(fileListAdapter);
				currDirView.setText(currPath);
				return true;
			}
		}

		return false;
	}

	/**
	 * Empty so the system back action does not close the screen; onKeyUp handles the back key.
	 */
	@Override
	public void onBackPressed() {
	} // block back-btn function

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Left moves to the parent; at the root getParent is null and the list stays as it is.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			File f = new File(currPath);
			String parent = f.getParent();
			if (parent != null)
				populateFileList(parent);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK) {
			CheckboxCursorAdapter adapter = ((CheckboxCursorAdapter) fileListView.getAdapter());
			int len = selectedItems.size();
			if (len > 0) {
				String[] results = new String[len];
				for (int i = 0; i < len; ++i) {
					MatrixCursor mc = (MatrixCursor) adapter.getItem(selectedItems.get(i));
					results[i] = mc.getString(2);
				}
				prepareReturns(currPath, results);
			} else {
				setResult(RESULT_CANCELED);
				ImageCache.clearCache();
				finish();
			}
		}
		// Only the left key reports itself as consumed.
		return false;
	}

	/**
	 * Asks for confirmation; on OK each chosen entry and a sibling text file named after it are
	 * deleted, then the list is reloaded.
	 */
	public void createdialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FileList.this);
		alertDialogBuilder.setTitle(getString(R.string.confirm)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				CheckboxCursorAdapter adapter = ((CheckboxCursorAdapter) fileListView.getAdapter());
				int len = selectedItems.size();
				{
					for (int i = 0; i < len; ++i) {
						MatrixCursor mc = (MatrixCursor) adapter.getItem(selectedItems.get(i));
						try {
							String filename = currPath + File.separator + mc.getString(2);
							// The sibling is the entry name plus ".txt", e.g. a.jpg pairs with
							// a.jpg.txt.
							String filenametxt = currPath + File.separator + mc.getString(2) + ".txt";
							File file = new File(filename);
							// A folder whose path lacks "/sdcard/" is logged and left in place;
							// files are deleted wherever they are.
							if (file.isDirectory() && file.getPath().indexOf("/sdcard/") == -1) {
								// Folders outside /sdcard/ are never deleted
								Log.d("debug", "Can not delete the internal folder !" + filename);
							} else {
								File filet = new File(filenametxt);
								if (filet.exists()) {
									filet.delete();
								}
								if (file.exists()) {
									deleteFile(file);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Reloading also clears selectedItems, since the deleted rows' positions no longer
				// apply.
				populateFileList(currPath);
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).create();

		alertDialogBuilder.show();

	}

	public void onClick(View v) {
		CheckboxCursorAdapter adapter;
		switch (v.getId()) {
		case R.id.goparent_dir_id:
			File f = new File(currPath);
			String parent = f.getParent();
			if (parent != null)
				populateFileList(parent);
			break;

		// Returns the names only when every chosen entry is a regular file; a chosen folder gives
		// a toast instead.
		case R.id.filelist_ok_btn:
			adapter = ((CheckboxCursorAdapter) fileListView.getAdapter());
			int len = selectedItems.size();
			if (len > 0) {
				boolean bOK = true;
				String[] results = new String[len];
				for (int i = 0; i < len; ++i) {
					MatrixCursor mc = (MatrixCursor) adapter.getItem(selectedItems.get(i));
					try {
						results[i] = mc.getString(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					f = new File(currPath, results[i]);
					if (!f.isFile())
						bOK = false;
				}
				if (bOK)
					prepareReturns(currPath, results);
				else
					Toast.makeText(FileList.this, getString(R.string.selectimage), Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(FileList.this, getString(R.string.noimage), Toast.LENGTH_SHORT).show();
			break;

		// Cancelling clears the image cache as every exit path does.
		case R.id.filelist_cancel_btn:
			setResult(RESULT_CANCELED);
			ImageCache.clearCache();
			finish();
			break;
		case R.id.filelist_delete_btn:
			adapter = ((CheckboxCursorAdapter) fileListView.getAdapter());
			len = selectedItems.size();
			if (len > 0) {
				boolean bOK = true;
				String[] results = new String[len];
				for (int i = 0; i < len; ++i) {
					MatrixCursor mc = (MatrixCursor) adapter.getItem(selectedItems.get(i));
					try {
						results[i] = mc.getString(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					f = new File(currPath, results[i]);
					// Repeats the folder rule of the dialog so it only opens when no chosen folder
					// lies outside /sdcard/.
					if ((f.isDirectory()) && (f.getPath().indexOf("/sdcard/") == -1)) {
						bOK = false;
					}
				}
				if (bOK) {
					createdialog();
				} else
					Toast.makeText(FileList.this, getString(R.string.intfolder), Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(FileList.this, getString(R.string.noimage), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Adds or removes a position; removal uses an Integer so it goes by value, not by list index.
	 */
	public boolean onItemChosen(String file, int position, boolean chosen) {
		File f = new File(currPath, file);
		if (!chosen) {
			selectedItems.remove(Integer.valueOf(position));
		} else {
			// The contains check keeps a position from being stored twice.
			if (!selectedItems.contains(position))
				selectedItems.add(Integer.valueOf(position));
		}
		return true;
	}

	/**
	 * Returns the current folder only if it holds at least one supported image; otherwise shows a
	 * toast and returns false.
	 */
	private boolean onChooseCurrentFolder() {
		File f = new File(currPath);
		String[] files = FileUtil.getAllFileNamesInFolder(f, FileUtil.supportedImagesTypes, FILELIST_TYPE_FILEONLY);
		if (files.length == 0) {
			Toast.makeText(this, "No images found in this folder.", Toast.LENGTH_SHORT).show();
			return false;
		}
		prepareReturns(f.getAbsolutePath());
		return true;
	}

	/**
	 * Returns only the folder path with no name array, sets RESULT_OK and finishes.
	 */
	private void prepareReturns(String dirPath) {
		Intent rIntent = new Intent();
		rIntent.putExtra(PROP_FILE_PATH, dirPath);
		rIntent.putExtra("gid", gID);
		setResult(RESULT_OK, rIntent);
		ImageCache.clearCache();
		finish();
	}

	/**
	 * Returns the folder and the bare names relative to it; callers join them to build full paths.
	 */
	private void prepareReturns(String dirPath, String[] results) {
		Intent rIntent = new Intent();
		rIntent.putExtra(PROP_FILE_PATH, dirPath);
		rIntent.putExtra(PROP_FILE_NAME_ARRAY, results);
		rIntent.putExtra("gid", gID);
		setResult(RESULT_OK, rIntent);
		ImageCache.clearCache();
		finish();
	}

	/**
	 * Defaults to true when the preference was never set.
	 */
	public Boolean getthumbnailmode() {
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean bmode = spref.getBoolean("file_thumbnail", true);
		return bmode;
	}

	/**
	 * Defaults to false when the preference was never set.
	 */
	public Boolean getthumbfilemode() {
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean bmode = spref.getBoolean("thumbnail_cache", false);
		return bmode;
	}

	// Deletes all files and subdirectories under dir.
	// Returns true if all deletions were successful.
	// If a deletion fails, the method stops attempting to delete and returns
	// false.
	public static boolean deleteFile(File dir) {
		// A plain file skips the loop and is deleted at once; dir itself is removed too, not only
		// its contents.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				// Depth-first, so each child folder is emptied before it is deleted, e.g.
				// dir/sub/x removes x, then sub, then dir.
				boolean success = deleteFile(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}
}
