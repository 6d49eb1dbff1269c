/*
 * Runs the main map activity through its features. These are how each kind of launch intent picks
 * the current photo, writing and deleting geotags, and stripping EXIF with or without a backup.
 * They also include taking photos through the camera app, mailing, zoom, satellite view, search
 * and following the GPS fix. The last ones are stepping through a folder, the enlarged photo and
 * its corner taps, the help menu and the crash report. Positions are ints in millionths of a
 * degree, as GeoPoint uses, and they pass through EXIF, so assertNear allows a small rounding
 * error.
 */
package jp.mellevio.photomapmaker;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;

import jp.mellevio.photomapmaker.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

public class MapScreenTest extends AppTest {
    /**
     * Millionths of a degree: 35681236 is 35.681236 degrees, the same point the GPS-fix and search
     * tests use.
     */
    private static final int TOKYO_LAT = 35681236, TOKYO_LON = 139767125;

    private void assertNear(int expected, int actual) {
        // 5 units is 0.000005 of a degree, enough for the rounding when a position is stored in
        // EXIF and read back.
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) <= 5);
    }

    private View button(int id) {
        return app.findViewById(id);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sent to the decor view so it passes through the whole view tree, including the map and
        // its overlays; the down time and the event time are the same instant.
        app.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        Host.idle();
    }

    private String filename() {
        // The main activity keeps the current photo's path under this preference key; null means
        // no photo was opened.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("filename", null);
    }

    @Test
    public void launcherStartShowsTheMapWithItsControls() {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(3, map().getOverlays().size());
        // With no photo open, the photo button is hidden and the message line is empty.
        assertEquals(View.GONE, button(R.id.photo_btn).getVisibility());
        assertEquals(View.VISIBLE, button(R.id.home_btn).getVisibility());
        assertEquals(View.VISIBLE, button(R.id.main_zoom_id).getVisibility());
        assertEquals("", message());
    }

    @Test
    public void viewedPhotoBecomesCurrentWithMarkerAndFramedThumbnail() throws Exception {
        File dir = folder("sdcard/DCIM");
        photo(dir, "a.jpg", Color.RED, 0, 0);
        File b = photo(dir, "b.jpg", Color.BLUE, TOKYO_LAT, TOKYO_LON);
        open(b);
        assertEquals(b.getPath(), filename());
        assertEquals(" b.jpg  (2/2) ", message());
        assertEquals(1, markers().size());
        assertNear(TOKYO_LAT, map().getMapCenter().getLatitudeE6());
        // IsGPS is set because b carries a geotag; an untagged photo leaves it false, as the
        // shared-media test shows.
        assertTrue(LineOverlay.IsGPS);
        View screen = app.getWindow().getDecorView();
        // Draws the window into a bitmap to check the corner thumbnail: blue at (90, 60) is b's
        // image, and the green at x = 2 is its frame.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        assertTrue(Color.blue(shot.getPixel(90, 60)) > 200 && Color.red(shot.getPixel(90, 60)) < 50);
        assertTrue(Color.green(shot.getPixel(2, 60)) > 200 && Color.blue(shot.getPixel(2, 60)) < 100);
    }

    @Test
    public void sharedMediaUriIsReadThroughTheMediaStore() throws Exception {
        File a = photo(folder("sdcard/DCIM"), "a.jpg", Color.RED, 0, 0);
        Uri item = Host.scan(a);
        // An unknown media id loads nothing: no saved path and an empty message.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media/999")));
        assertNull(filename());
        assertEquals("", message());
        // The first activity is closed here because start replaces controller, and @After only
        // closes the last one.
        controller.pause().stop().destroy();
        // A shared content URI is turned back into its file path through the media store.
        start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, item));
        assertEquals(a.getPath(), filename());
        assertEquals(" a.jpg  (1/1) ", message());
        // a is untagged, so there is no marker and no GPS flag.
        assertEquals(0, markers().size());
        assertFalse(LineOverlay.IsGPS);
        controller.pause().stop(); // a restart requeries the managed cursors, which fails on a closed one
        // After stop, every managed cursor has to be open; the restart and resume then show the
        // same message.
        assertTrue(shadowOf(app).getManagedCursors().stream().noneMatch(Cursor::isClosed));
        controller.restart().resume();
        assertEquals(" a.jpg  (1/1) ", message());
    }

    @Test
    public void photoButtonWritesTheMapCentreIntoAnUntaggedPhoto() throws Exception {
        File a = photo(folder("sdcard/DCIM"), "a.jpg", Color.RED, 0, 0);
        open(a);
        // Negative values put the centre in the southern and western hemispheres, so the sign has
        // to survive the round trip through EXIF.
        map().getController().setCenter(new GeoPoint(-TOKYO_LAT, -TOKYO_LON));
        button(R.id.photo_btn).performClick();
        press(BUTTON_POSITIVE);
        // geoDegree reads the tag back as latitude and longitude in millionths of a degree.
        int[] pos = app.geoDegree(a.getPath());
        assertNear(-TOKYO_LAT, pos[0]);
        assertNear(-TOKYO_LON, pos[1]);
        assertEquals(1, markers().size());
        assertEquals(app.getString(R.string.geowrote), toast());
    }

    @Test
    public void deleteGeotagAsksThenClearsPositionAndMarker() throws Exception {
        File a = photo(folder("sdcard/DCIM"), "a.jpg", Color.RED, TOKYO_LAT, TOKYO_LON);
        open(a);
        assertTrue(Host.pressMenu(app, R.string.deletegeo));
        assertEquals(1, markers().size());
        press(BUTTON_POSITIVE);
        assertEquals(0, app.geoDegree(a.getPath())[0]);
        assertEquals(0, markers().size());
        assertEquals(app.getString(R.string.deletedgeo), toast());
    }

    @Test
    public void deleteExifWithBackupKeepsTheTagsInTheBackupOnly() throws Exception {
        File a = photo(folder("sdcard/DCIM"), "a.jpg", Color.RED, TOKYO_LAT, TOKYO_LON);
        open(a);
        Host.pressMenu(app, R.string.deleteexif);
        // The positive button strips the tags and keeps a backup in a backup folder beside the
        // photo.
        press(BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.deletedexif), toast());
        // The copy in backup/ keeps the geotag, while the original loses it and its marker.
        assertTrue(FileUtil.IsgeoDegree(new File(a.getParent(), "backup/a.jpg").getPath()));
        assertFalse(FileUtil.IsgeoDegree(a.getPath()));
        assertEquals(0, markers().size());
        // The stripped file still decodes at its full 640-pixel width.
        assertEquals(640, FileUtil.getBitmap(app, a, 1000).getWidth());
    }

    @Test
    public void deleteExifStagesStopAndTellWhy() throws Exception {
        File dir = folder("sdcard/DCIM");
        File a = photo(dir, "a.jpg", Color.RED, TOKYO_LAT, TOKYO_LON);
        open(a);
        Host.pressMenu(app, R.string.deleteexif);
        // The neutral button strips without a backup, so no backup folder appears.
        press(BUTTON_NEUTRAL);
        assertFalse(FileUtil.IsgeoDegree(a.getPath()));
        assertFalse(new File(dir, "backup").exists());

        File b = photo(dir, "b.jpg", Color.RED, TOKYO_LAT, TOKYO_LON);
        new File(dir, "backup").mkdir();
        new File(dir, "backup/b.jpg").createNewFile();
        photomapmaker.stfile = b.getPath();
        // Calls the strip directly. True selects the backup path, which finds the existing backup
        // copy, refuses with the backupexist toast and leaves b tagged.
        app.deleteexif(true);
        assertEquals(app.getString(R.string.backupexist), toast());
        assertTrue(FileUtil.IsgeoDegree(b.getPath()));

        File other = folder("sdcard/other");
        File c = photo(other, "c.jpg", Color.RED, TOKYO_LAT, TOKYO_LON);
        // A plain file where the backup folder would go makes the strip fail with code 02.
        new File(other, "backup").createNewFile();
        photomapmaker.stfile = c.getPath();
        app.deleteexif(true);
        assertEquals(app.getString(R.string.nodeletedexif) + " 02", toast());

        File text = new File(dir, "text.jpg");
        try (FileWriter w = new FileWriter(text)) {
            w.write("no jpeg");
        }
        photomapmaker.stfile = text.getPath();
        app.deleteexif(false);
        // Without a backup, a file that is not a JPEG fails with code 03 and keeps all 7 bytes of
        // its text.
        assertEquals(app.getString(R.string.nodeletedexif) + " 03", toast());
        assertEquals(7, text.length());
    }

    /** Menu > Camera, then the camera app: it writes a photo behind the URI it was handed. */
    private File shoot(int position, int color) throws Exception {
        Host.pressMenu(app, R.string.cameraopen);
        // The camera dialog's positive button is labelled mapcenter; the negative one, used by the
        // next test, takes the GPS fix.
        assertEquals(app.getString(R.string.mapcenter), dialog().getButton(BUTTON_POSITIVE).getText().toString());
        press(position);
        Intent camera = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app tells the camera where to write; a content URI is resolved to its file through
        // the _data column.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(output.getPath());
        if ("content".equals(output.getScheme())) {
            try (Cursor row = app.getContentResolver().query(output, new String[] { "_data" }, null, null, null)) {
                row.moveToFirst();
                shot = new File(row.getString(0));
            }
        }
        // The shot goes to PhotoMapMaker/Camera with a name of 8 digits, an underscore and 6
        // digits, and the folder exists before the camera runs.
        assertTrue(shot.getPath().matches(".*/PhotoMapMaker/Camera/\\d{8}_\\d{6}\\.jpg"));
        assertTrue(shot.getParentFile().isDirectory());
        // Acts as the camera: it writes an untagged JPEG where the app asked, so any geotag after
        // the result comes from the app.
        photo(shot.getParentFile(), shot.getName(), color, 0, 0);
        controller.pause();
        // The result is delivered between pause and resume, as when the camera activity returns.
        shadowOf(app).receiveResult(camera, Activity.RESULT_OK, new Intent());
        controller.resume();
        Host.idle();
        return shot;
    }

    @Test
    public void twoCameraPhotosInARowGetTheChosenPositions() throws Exception {
        File a = photo(folder("sdcard/DCIM"), "a.jpg", Color.RED, 0, 0);
        open(a);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85837);
        fix.setLongitude(2.294481);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // 48.85837 degrees becomes 48858370 in millionths, the value checked after the first shot.
        shadowOf(lm).simulateLocation(fix);
        Host.idle();

        // The negative button tags the first shot with the GPS fix, and the new shot becomes
        // current.
        File first = shoot(BUTTON_NEGATIVE, Color.GREEN);
        int[] pos = app.geoDegree(first.getPath());
        assertNear(48858370, pos[0]);
        assertNear(2294481, pos[1]);
        assertEquals(first.getPath(), filename());

        // For example, at 1234 ms into a second this sleeps 766 ms, so the second shot cannot
        // reuse the first one's name.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000); // the camera names photos by the second
        map().getController().setCenter(new GeoPoint(TOKYO_LAT, TOKYO_LON));
        // The positive button tags the shot with the map centre, here Tokyo.
        File second = shoot(BUTTON_POSITIVE, Color.BLUE);
        assertFalse(second.equals(first));
        pos = app.geoDegree(second.getPath());
        assertNear(TOKYO_LAT, pos[0]);
        assertNear(TOKYO_LON, pos[1]);
        assertEquals(second.getPath(), filename());
    }

    @Test
    public void mailSendAttachesThePhotoForTheSetAddress() throws Exception {
        File a = photo(folder("sdcard/DCIM"), "a.jpg", Color.RED, 0, 0);
        // commit writes synchronously, so the address is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mail_to", "me@example.com").commit();
        open(a);
        Host.pressMenu(app, R.string.mailsend);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent, which carries the address first in EXTRA_EMAIL and
        // the photo as a file URI.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("image/jpeg", mail.getType());
        assertEquals("me@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(Uri.fromFile(a), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void zoomSatelliteAndSearchDriveTheMap() {
        start(new Intent(Intent.ACTION_MAIN));
        ViewGroup zoom = (ViewGroup) button(R.id.main_zoom_id);
        int level = map().getZoomLevel();
        // Child 1 of the zoom control zooms in by one level, and child 0 zooms back out.
        zoom.getChildAt(1).performClick();
        assertEquals(level + 1, map().getZoomLevel());
        zoom.getChildAt(0).performClick();
        assertEquals(level, map().getZoomLevel());

        Host.pressMenu(app, R.string.satellite);
        assertTrue(map().isSatellite());

        Host.pressMenu(app, R.string.search);
        // edtInput is the search dialog's text field; the positive button runs the lookup.
        app.edtInput.setText("Atlantis");
        press(BUTTON_POSITIVE);
        // A name with no result is expected to leave the centre at (0, 0).
        assertEquals(new GeoPoint(0, 0), map().getMapCenter());
        Host.pressMenu(app, R.string.search);
        app.edtInput.setText("tokyo station");
        press(BUTTON_POSITIVE);
        assertEquals(new GeoPoint(TOKYO_LAT, TOKYO_LON), map().getMapCenter());
        // A place that is found is centred at zoom level 16.
        assertEquals(16, map().getZoomLevel());
    }

    @Test
    public void homeFollowsTheFixUntilTheMapIsDragged() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.681236);
        fix.setLongitude(139.767125);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Host.idle();
        button(R.id.home_btn).performClick();
        // Home turns following on with the autoflen toast and hides itself.
        assertEquals(app.getString(R.string.autoflen), toast());
        assertEquals(View.GONE, button(R.id.home_btn).getVisibility());
        // Waits at most 50 rounds of 100 ms, and the centre only moves once Host.idle runs the
        // main thread's queue.
        for (int i = 0; i < 50 && map().getMapCenter().getLatitudeE6() == 0; i++) {
            Thread.sleep(100);
            assertEquals(0, map().getMapCenter().getLatitudeE6()); // not from the timer's thread
            Host.idle();
        }
        assertEquals(new GeoPoint(TOKYO_LAT, TOKYO_LON), map().getMapCenter());

        touch(MotionEvent.ACTION_DOWN, 160, 240);
        // A drag of 40 pixels right and 20 down reaches MyOverlay as ACTION_MOVE, which ends
        // following. The map still pans, so the centre ends up west of the fix.
        touch(MotionEvent.ACTION_MOVE, 200, 260);
        assertFalse(photomapmaker.IsGPSPos);
        assertEquals(app.getString(R.string.autofldis), toast());
        assertEquals(View.VISIBLE, button(R.id.home_btn).getVisibility());
        assertTrue(map().getMapCenter().getLongitudeE6() < TOKYO_LON);
    }

    @Test
    public void followingStaysWhilePhotoIsEnlargedAndPhotoButtonStopsIt() throws Exception {
        File a = photo(folder("sdcard/DCIM"), "a.jpg", Color.RED, TOKYO_LAT, TOKYO_LON);
        open(a);
        button(R.id.home_btn).performClick();
        // Touching the thumbnail corner enlarges the photo, and moving over it does not end
        // following.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_MOVE, 60, 60);
        assertTrue(LineOverlay.IsPhoto);
        assertTrue(photomapmaker.IsGPSPos);
        // Back closes the enlarged photo before the photo button is tried.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        map().getController().setCenter(new GeoPoint(0, 0));
        button(R.id.photo_btn).performClick();
        // The photo button ends following and centres the map back on the photo's tag.
        assertFalse(photomapmaker.IsGPSPos);
        assertNear(TOKYO_LAT, map().getMapCenter().getLatitudeE6());

        button(R.id.home_btn).performClick();
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        assertTrue(LineOverlay.IsPhoto);
        // Destroying the activity while the photo is enlarged also clears following. controller is
        // set to null so that @After does not close it a second time.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(photomapmaker.IsGPSPos);
    }

    @Test
    public void arrowsStepThroughTheFolderWithWrapAround() throws Exception {
        File dir = folder("sdcard/DCIM");
        File a = photo(dir, "a.jpg", Color.RED, TOKYO_LAT, TOKYO_LON);
        photo(dir, "b.jpg", Color.GREEN, 0, 0);
        File c = photo(dir, "c.jpg", Color.BLUE, 0, 0);
        open(c);
        assertEquals(" c.jpg  (3/3) ", message());
        button(R.id.right_btn).performClick();
        // Right from the last photo wraps to the first, from (3/3) to (1/3), and the tagged a
        // brings its marker.
        assertEquals(" a.jpg  (1/3) ", message());
        assertEquals(a.getPath(), filename());
        assertEquals(1, markers().size());
        // Left from the first photo wraps back to the last.
        button(R.id.left_btn).performClick();
        assertEquals(" c.jpg  (3/3) ", message());
        assertEquals(0, markers().size());
    }

    @Test
    public void tappedThumbnailEnlargesWithCornersForStepsAndExif() throws Exception {
        File dir = folder("sdcard/DCIM");
        photo(dir, "a.jpg", Color.RED, TOKYO_LAT, TOKYO_LON);
        File b = photo(dir, "b.jpg", Color.GREEN, 0, 0);
        open(b);
        int w = app.getWindow().getDecorView().getWidth();
        int h = app.getWindow().getDecorView().getHeight();
        // Touching the thumbnail enlarges it; the arrow buttons hide, and About is not offered.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        assertTrue(LineOverlay.IsPhoto);
        assertEquals(View.GONE, button(R.id.left_btn).getVisibility());
        assertFalse(Host.pressMenu(app, R.string.about));

        // The bottom-right corner steps forward, wrapping from b (2/2) to a (1/2).
        touch(MotionEvent.ACTION_DOWN, w - 10, h - 10);
        assertEquals(" a.jpg  (1/2) ", message());
        // The top-right corner opens a dialog titled with the current path.
        touch(MotionEvent.ACTION_DOWN, w - 10, 10);
        assertEquals(photomapmaker.stfile, shadowOf(dialog()).getTitle().toString());
        dialog().dismiss();
        // The bottom-left corner steps back, here from a to b.
        touch(MotionEvent.ACTION_DOWN, 10, h - 10);
        assertEquals(" b.jpg  (2/2) ", message());

        // Back is consumed while the photo is enlarged, and it closes the photo.
        assertTrue(app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(LineOverlay.IsPhoto);
        assertEquals(View.VISIBLE, button(R.id.left_btn).getVisibility());
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        // A tap in the middle of the enlarged photo also closes it.
        touch(MotionEvent.ACTION_DOWN, w / 2, h / 2);
        assertFalse(LineOverlay.IsPhoto);

        button(R.id.photo_btn).offsetTopAndBottom(100); // the thumbnail is drawn below it
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        assertFalse(LineOverlay.IsPhoto);
        // With the button moved 100 pixels down, only a touch below it, at y = 180, hits the
        // thumbnail.
        touch(MotionEvent.ACTION_DOWN, 20, 180);
        assertTrue(LineOverlay.IsPhoto);
    }

    @Test
    public void miscMenuOpensLinksAndShowsTheVersion() {
        start(new Intent(Intent.ACTION_MAIN));
        Host.pressMenu(app, R.string.webhelp);
        // Help opens the webpage string as a URI, and Market opens a store search.
        assertEquals(Uri.parse(app.getString(R.string.webpage)), shadowOf(app).getNextStartedActivity().getData());
        Host.pressMenu(app, R.string.market);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:StereoMaker", market.getDataString());
        Host.pressMenu(app, R.string.about);
        // About shows the version string as a toast.
        assertEquals(app.getString(R.string.version), toast());
    }

    @Test
    public void crashTraceIsOfferedOnceOnTheNextStart() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // The crash runs on its own thread, so the default handler records it without stopping the
        // test thread. The activity's start is expected to have installed ErrorReporter as that
        // handler.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();
        controller.pause().stop().destroy();
        // The next start finds the saved trace and offers it.
        start(new Intent(Intent.ACTION_MAIN));
        assertEquals(app.getString(R.string.bug_report), shadowOf(dialog()).getTitle().toString());
        press(BUTTON_POSITIVE);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the saved trace, so it holds the exception message.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
        controller.pause().stop().destroy();
        // The old dialog is dismissed so that, if the third start shows none, dialog() returns one
        // that is not showing.
        dialog().dismiss();
        start(new Intent(Intent.ACTION_MAIN));
        // The trace was deleted when it was offered, so the third start shows no dialog.
        assertFalse(dialog().isShowing());
    }
}
