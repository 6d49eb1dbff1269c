/*
 * Drives the file picker activity directly with its path extra. It finds rows by the name they
 * show, and checks, taps or long-presses them to read back the result intent. One test links the
 * picker to the main activity through the menu and onActivityResult. The others cover moving
 * between folders, what a long press returns, what OK accepts, background thumbnails and previews,
 * deletion, and how a setting switches thumbnail mode.
 */
package jp.mellevio.photomapmaker;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.mellevio.photomapmaker.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;

public class FileListTest extends AppTest {
    private FileList list;
    private ListView rows;

    /**
     * Opens the picker on dir with the two extras it reads: the list type and the starting folder.
     */
    private FileList browse(File dir) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileList.class)
                .putExtra("filelist.type", 2).putExtra("file.path", dir.getPath());
        return browse(intent);
    }

    private FileList browse(Intent intent) {
        list = Robolectric.buildActivity(FileList.class, intent).setup().get();
        rows = (ListView) list.findViewById(R.id.filelist_id);
        Host.idle();
        return list;
    }

    /**
     * Only laid-out children are searched, so a row scrolled off screen ends in the
     * AssertionError.
     */
    private View row(String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.file_name_id)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Each click toggles the box, so calling this twice on one name unchecks it again.
     */
    private void check(String name) {
        ((CheckBox) row(name).findViewById(R.id.selected_chbox_id)).performClick();
    }

    private void tap(String name) {
        View row = row(name);
        int position = rows.getPositionForView(row);
        // The position is also passed as the row id.
        rows.performItemClick(row, position, position);
        Host.idle();
    }

    private void longPress(String name) {
        View row = row(name);
        int position = rows.getPositionForView(row);
        // The listener is called directly and without Host.idle, so assertions see the state right
        // after the press.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, position, position);
    }

    private String currentDir() {
        return ((TextView) list.findViewById(R.id.curr_dir_id)).getText().toString();
    }

    private void click(int id) {
        list.findViewById(id).performClick();
        Host.idle();
    }

    private Intent result() {
        // Can be called again on the same finished picker, as one test does to read two extras.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        return shadowOf(list).getResultIntent();
    }

    @Test
    public void openFilePicksACheckedPhotoForTheMap() throws Exception {
        File dir = folder("sdcard/DCIM");
        File a = photo(dir, "a.jpg", Color.RED, 0, 0);
        File b = photo(dir, "b.jpg", Color.BLUE, 35681236, 139767125);
        open(a);
        Host.pressMenu(app, R.string.openfile);
        // The picker is started for a result, with the opened photo's folder as its path.
        ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(dir.getPath(), pick.intent.getStringExtra("file.path"));
        // Pausing the main activity mirrors it going to the background while the picker is in
        // front.
        controller.pause();
        browse(pick.intent);
        check("b.jpg");
        click(R.id.filelist_ok_btn);
        Intent picked = result();
        assertArrayEquals(new String[] { "b.jpg" }, picked.getStringArrayExtra("file.name.array"));
        // Hands the picker's result back to the main activity as if the picker had returned on its
        // own.
        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        controller.resume();
        Host.idle();
        assertEquals(b.getPath(), photomapmaker.stfile);
        // b is the second of the two photos in the folder, hence (2/2), and its geotag gives one
        // marker.
        assertEquals(" b.jpg  (2/2) ", message());
        assertEquals(1, markers().size());
    }

    @Test
    public void browsingMovesThroughFoldersAndCancels() throws Exception {
        File dcim = folder("sdcard/DCIM");
        File sub = folder("sdcard/DCIM/sub");
        photo(sub, "s.jpg", Color.RED, 0, 0);
        browse(dcim);
        // Tapping a folder row enters it.
        tap("sub");
        assertEquals(sub.getPath(), currentDir());
        click(R.id.goparent_dir_id);
        assertEquals(dcim.getPath(), currentDir());
        // DPAD_LEFT also goes up one level, here from DCIM to its parent.
        list.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(dcim.getParent(), currentDir());

        // Back finished the previous picker, so a fresh one is built.
        browse(dcim);
        list.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        browse(dcim);
        click(R.id.filelist_cancel_btn);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }

    @Test
    public void longPressReturnsTheFileTheCheckedFilesOrAFolderWithImages() throws Exception {
        File dir = folder("sdcard/DCIM");
        folder("sdcard/DCIM/empty");
        File sub = folder("sdcard/DCIM/sub");
        photo(sub, "s.jpg", Color.RED, 0, 0);
        photo(dir, "a.jpg", Color.RED, 0, 0);
        photo(dir, "b.jpg", Color.RED, 0, 0);
        photo(dir, "c.jpg", Color.RED, 0, 0);
        browse(dir);
        check("a.jpg");
        // With a checked but b long-pressed, only b comes back: a long press on an unchecked file
        // ignores the checked ones.
        longPress("b.jpg");
        assertArrayEquals(new String[] { "b.jpg" }, result().getStringArrayExtra("file.name.array"));

        browse(dir);
        check("a.jpg");
        check("c.jpg");
        // A long press on a checked file instead returns every checked file, in the order they are
        // listed.
        longPress("c.jpg");
        assertArrayEquals(new String[] { "a.jpg", "c.jpg" }, result().getStringArrayExtra("file.name.array"));

        browse(dir);
        // A folder without images is refused, and the picker stays open.
        longPress("empty");
        assertFalse(list.isFinishing());
        longPress("sub");
        // A folder with images returns its path instead of file names.
        assertEquals(sub.getPath(), result().getStringExtra("file.path"));
        assertNull(result().getStringArrayExtra("file.name.array"));
    }

    @Test
    public void okNeedsCheckedFilesOnly() throws Exception {
        File dir = folder("sdcard/DCIM");
        folder("sdcard/DCIM/sub");
        photo(dir, "a.jpg", Color.RED, 0, 0);
        browse(dir);
        // With nothing checked, OK gives the noimage toast.
        click(R.id.filelist_ok_btn);
        assertEquals(list.getString(R.string.noimage), toast());
        check("sub");
        check("a.jpg");
        click(R.id.filelist_ok_btn);
        // A folder among the checked entries gives the selectimage toast and keeps the picker
        // open.
        assertEquals(list.getString(R.string.selectimage), toast());
        assertFalse(list.isFinishing());
        check("sub");
        click(R.id.filelist_ok_btn);
        assertArrayEquals(new String[] { "a.jpg" }, result().getStringArrayExtra("file.name.array"));
    }

    @Test
    public void rowsGetThumbnailsInTheBackgroundAndTheSelectionAPreview() throws Exception {
        File dir = folder("sdcard/DCIM");
        File a = photo(dir, "a.jpg", Color.RED, 0, 0);
        File b = photo(dir, "b.jpg", Color.BLUE, 0, 0);
        File thumb = photo(folder("thumbs"), "t.jpg", Color.GREEN, 0, 0);
        // Registers a thumbnail row that points at the green image. IMAGE_ID 2 is expected to be
        // b, the second photo scanned, so only b's icon should come from it.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Thumbnails.DATA, thumb.getPath());
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, 2);
        values.put(MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.MICRO_KIND);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        browse(dir);
        Bitmap icon = ImageCache.getImage(a.getPath());
        // 640x480 scaled to 48 pixels wide is 48x36, so (24, 18) is the centre pixel; a's red
        // centre shows that its icon was decoded from its own file.
        assertEquals(48, icon.getWidth());
        assertTrue(Color.red(icon.getPixel(24, 18)) > 200);
        // b's icon is green rather than blue, so it came from the registered thumbnail.
        assertTrue(Color.green(ImageCache.getImage(b.getPath()).getPixel(24, 18)) > 200);
        // The attribute text is cached per path with the pixel size in brackets, and it is what
        // the row shows.
        assertTrue(TextCache.getText(a.getPath()).endsWith(" (640x480)"));
        assertEquals(TextCache.getText(b.getPath()),
                ((TextView) row("b.jpg").findViewById(R.id.file_attr_id)).getText().toString());
        assertNotNull(((ImageView) row("b.jpg").findViewById(R.id.file_icon_id)).getDrawable());

        tap("a.jpg");
        // Tapping a file row shows its preview.
        assertNotNull(((ImageView) list.findViewById(R.id.file_preview_id)).getDrawable());
        TextView info = (TextView) list.findViewById(R.id.curr_fileinfo_id);
        // The size line is filled in but kept hidden.
        assertEquals("640X480", info.getText().toString());
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void deleteRemovesFilesSidecarsAndFoldersUnderSdcardOnly() throws Exception {
        File dir = folder("sdcard/DCIM");
        File a = photo(dir, "a.jpg", Color.RED, 0, 0);
        File sidecar = new File(dir, "a.jpg.txt");
        new FileWriter(sidecar).close();
        File old = folder("sdcard/DCIM/old");
        photo(old, "o.jpg", Color.RED, 0, 0);
        photo(dir, "keep.jpg", Color.RED, 0, 0);
        browse(dir);
        check("a.jpg");
        check("old");
        // Delete asks for confirmation, and the positive button does the removal.
        click(R.id.filelist_delete_btn);
        press(BUTTON_POSITIVE);
        assertFalse(a.exists());
        // The sidecar named after the photo plus .txt goes with it, and a checked folder is
        // removed together with its contents.
        assertFalse(sidecar.exists());
        assertFalse(old.exists());
        // Only keep.jpg is still listed.
        assertEquals(1, rows.getCount());

        File internal = folder("internal");
        File inner = folder("internal/inner");
        browse(internal);
        check("inner");
        click(R.id.filelist_delete_btn);
        // A folder outside sdcard is refused with the intfolder toast, and nothing is removed.
        assertEquals(list.getString(R.string.intfolder), toast());
        assertTrue(inner.exists());
    }

    @Test
    public void settingsChangeThePickerModeAndTheMailAddress() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        Host.pressMenu(app, R.string.settings);
        // Settings are opened for a result; the MenuList built from that intent reads and writes
        // the same default preferences the app uses.
        Intent settings = shadowOf(app).getNextStartedActivityForResult().intent;
        ActivityController<MenuList> menu = Robolectric.buildActivity(MenuList.class, settings).setup();
        CheckBoxPreference thumbnails = (CheckBoxPreference) menu.get().findPreference("file_thumbnail");
        // The defaults are thumbnails on and thumbnail cache off.
        assertTrue(thumbnails.isChecked());
        assertFalse(((CheckBoxPreference) menu.get().findPreference("thumbnail_cache")).isChecked());
        ((EditTextPreference) menu.get().findPreference("mail_to")).setText("me@example.com");
        thumbnails.setChecked(false);
        // Setting the text writes it through at once, so the running main activity reads the new
        // value.
        assertEquals("me@example.com", app.getmailto());
        // A picker opened after thumbnails are unchecked starts with thumbnail mode off.
        assertFalse(browse(folder("sdcard")).bthumbnailmode);
    }
}
