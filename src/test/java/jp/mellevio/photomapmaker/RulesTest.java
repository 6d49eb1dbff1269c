/*
 * Robolectric checks of the app's helper rules: writing and reading EXIF positions, splitting a
 * path into folder and name, listing a folder and sampling thumbnails through FileUtil, and the
 * DBAdapter gallery store. The tests use the activity and files made by AppTest's start, folder
 * and photo helpers. The call helper reaches the activity's one-String methods by reflection. The
 * gallery test is one sequence in which each expected count depends on the steps before it.
 */
package jp.mellevio.photomapmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class RulesTest extends AppTest {

    /**
     * getDeclaredMethod finds only methods declared on photomapmaker itself, not inherited ones.
     * setAccessible lifts the access check, so private helpers can be called. A wrong name throws
     * NoSuchMethodException and fails the test.
     */
    private String call(String method, String arg) throws Exception {
        Method m = photomapmaker.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return (String) m.invoke(app, arg);
    }

    @Test
    public void exifPositionRoundTripsWithItsReferences() throws Exception {
        // 35681236 microdegrees is 35.681236 degrees, giving 35 degrees. 0.681236 * 60 = 40.87416
        // gives 40 minutes. 0.87416 * 60 is about 52.4496 seconds, written over 100000.
        assertEquals("35/1,40/1,5244959/100000", photomapmaker.latlong2GeoFormat(35681236));
        start(new Intent(Intent.ACTION_MAIN));
        File dir = folder("sdcard/DCIM");
        // Negative microdegrees must come out as positive rationals with S and W references.
        // Reading them back may differ by a few microdegrees because the seconds are rounded.
        File south = photo(dir, "s.jpg", Color.RED, -33856784, -43210487);
        ExifInterface exif = new ExifInterface(south.getPath());
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        int[] pos = app.geoDegree(south.getPath());
        assertTrue(Math.abs(pos[0] + 33856784) <= 5 && Math.abs(pos[1] + 43210487) <= 5);

        // A photo made with position 0,0 is expected to report no position: geoDegree gives {0,0}
        // and IsgeoDegree gives false.
        File plain = photo(dir, "p.jpg", Color.RED, 0, 0);
        assertArrayEquals(new int[] { 0, 0 }, app.geoDegree(plain.getPath()));
        assertFalse(FileUtil.IsgeoDegree(plain.getPath()));
        exif = new ExifInterface(plain.getPath());
        // The latitude has only degrees and minutes and no seconds part. The test expects
        // geoDegree to give 0 for it while still reading the full longitude.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "35/1,40/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "139/1,46/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        assertEquals(0, app.geoDegree(plain.getPath())[0]);
        // 139 + 46/60 = 139.7666... degrees, so about 139766666 microdegrees. The tolerance of 50
        // absorbs rounding.
        assertTrue(Math.abs(app.geoDegree(plain.getPath())[1] - 139766666) <= 50);
        // A file that does not exist gives {0,0} rather than an exception.
        assertArrayEquals(new int[] { 0, 0 }, app.geoDegree(new File(dir, "missing.jpg").getPath()));
    }

    @Test
    public void fileNameAndFolderSplitAtTheLastSlash() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // Both helpers split at the last slash. A name without a slash comes back whole, yet the
        // test expects null for the two-character "ab" and for a null path.
        assertEquals("a.jpg", call("Getfilename", "/sdcard/DCIM/a.jpg"));
        assertEquals("/sdcard/DCIM", call("Getpath", "/sdcard/DCIM/a.jpg"));
        assertEquals("abc.jpg", call("Getfilename", "abc.jpg"));
        assertNull(call("Getfilename", "ab"));
        assertNull(call("Getpath", null));
    }

    @Test
    public void fileUtilListsByModeAndSuffixWithFoldersFirst() throws Exception {
        File dir = folder("sdcard/DCIM");
        folder("sdcard/DCIM/zfolder");
        photo(dir, "B.JPG", Color.RED, 0, 0);
        photo(dir, "a.jpeg", Color.RED, 0, 0);
        new File(dir, "notes.txt").createNewFile();
        // Mode 0 returns matching files only. Suffixes match without regard to case (.JPG, .jpeg),
        // and notes.txt is left out. The order is case-insensitive, so "a.jpeg" comes before
        // "B.JPG" even though 'B' sorts before 'a' in plain ordering.
        assertArrayEquals(new String[] { "a.jpeg", "B.JPG" },
                FileUtil.getAllFileNamesInFolder(dir, FileUtil.supportedImagesTypes, 0));
        assertArrayEquals(new String[] { "zfolder" },
                FileUtil.getAllFileNamesInFolder(dir, FileUtil.supportedImagesTypes, 1));
        // Mode 2 returns folders first, then the files.
        File[] both = FileUtil.getAllInFolder(dir, FileUtil.supportedImagesTypes, 2);
        assertEquals(Arrays.asList("zfolder", "a.jpeg", "B.JPG"),
                Arrays.asList(both[0].getName(), both[1].getName(), both[2].getName()));
        // A folder that does not exist gives an empty array, not null.
        assertEquals(0, FileUtil.getAllInFolder(new File(dir, "none"), FileUtil.supportedImagesTypes, 2).length);
        assertFalse(FileUtil.isSupportedType(new File("x.png"), FileUtil.supportedImagesTypes));

        // For a requested size of 100, the test accepts a sampled width from 100 to 160 pixels. A
        // file that is not an image yields a 48-pixel-wide bitmap instead of null.
        Bitmap small = FileUtil.getBitmap(RuntimeEnvironment.getApplication(), new File(dir, "B.JPG"), 100);
        assertTrue(small.getWidth() <= 160 && small.getWidth() >= 100);
        Bitmap empty = FileUtil.getBitmap(RuntimeEnvironment.getApplication(), new File(dir, "notes.txt"), 100);
        assertEquals(48, empty.getWidth());
    }

    @Test
    public void galleryStoreKeepsGalleriesAndCountsTheirPaths() {
        DBAdapter db = DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication());
        int gid = db.insertGallery("trip", DBAdapter.GALLERY_TYPE_GALLERY, "summer");
        assertTrue(gid > 0);
        assertTrue(db.updateGallery(gid, "holiday"));
        // The cursor is read without moving it, so the test relies on fetchGallery leaving it on
        // the first row. Column 1 holds the updated name and column 3 holds the third insert
        // argument.
        Cursor gallery = db.fetchGallery(gid);
        assertEquals("holiday", gallery.getString(1));
        assertEquals("summer", gallery.getString(3));
        // Duplicates are stored and counted, so "/a.jpg" appears twice. Both the array form and
        // the list form of insertPaths return the number of rows inserted.
        assertEquals(3, db.insertPaths(gid, new String[] { "/a.jpg", "/b.jpg", "/a.jpg" }, "x"));
        assertEquals(1, db.insertPaths(gid, new ArrayList<String>(Arrays.asList("/c.jpg")), "y"));
        assertEquals(4, db.fetchGalleryPaths(gid).getCount());
        // Deleting by path removes both "/a.jpg" rows, leaving 2. Deleting through another gallery
        // id removes nothing.
        assertEquals(2, db.deletePaths(gid, new String[] { "/a.jpg" }));
        assertEquals(0, db.deletePaths(gid + 1, new String[] { "/b.jpg" }));
        Cursor paths = db.fetchGalleryPaths(gid);
        // Deleting by the first row's id leaves one path, which deleteAllPaths then removes.
        assertEquals(1, db.deletePaths(gid, paths.getInt(0)));
        assertEquals(1, db.deleteAllPaths(gid));
        assertTrue(db.deleteGallery(gid));
        assertEquals(0, db.fetchAllGallery().getCount());
        // After the static close, getDBAdapter must reopen a working store.
        DBAdapter.close();
        assertTrue(DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication()).insertGallery("next", 0, "") > 0);
    }
}
