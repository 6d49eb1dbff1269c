/*
 * Base for the tests. Before each one it clears the static flags that carry the current photo and
 * GPS following, and it starts Host; after each one it tears down any activity it launched.
 * Helpers build folders and photos under a temporary root, launch the main activity with an
 * intent, and reach into the view tree for the map, its marker overlay, the latest dialog and
 * toast, and the message line.
 */
package jp.mellevio.photomapmaker;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.MapView;

import jp.mellevio.photomapmaker.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Runs the app from its start with the stand-ins of stubs/, on photos that the tests make. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected ActivityController<photomapmaker> controller;
    protected photomapmaker app;

    @Before
    public void startHost() {
        // These are statics, so without the reset a photo or follow mode left by one test would
        // leak into the next.
        photomapmaker.stfile = null;
        photomapmaker.IsGPSPos = false;
        LineOverlay.IsPhoto = false;
        Host.start();
    }

    @After
    public void closeApp() {
        // Stays null for tests that never call start.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected File folder(String path) {
        File dir = new File(tmp.getRoot(), path);
        dir.mkdirs();
        return dir;
    }

    /** A 640x480 JPEG of one colour, geotagged unless lat and lon are 0, known to the media store. */
    protected File photo(File dir, String name, int color, int lat, int lon) throws IOException {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Coordinates are ints in millionths of a degree, so (0, 0) doubles as the sign for an
        // untagged photo.
        if (lat != 0 || lon != 0) {
            photomapmaker.embedExif(file.getPath(), lat, lon);
        }
        // Registering the photo with the media store lets the app's queries find it.
        Host.scan(file);
        return file;
    }

    protected photomapmaker start(Intent intent) {
        controller = Robolectric.buildActivity(photomapmaker.class, intent).setup();
        app = controller.get();
        // Runs the tasks queued during startup so loading finishes before a test asserts.
        Host.idle();
        return app;
    }

    protected photomapmaker open(File photo) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo)));
    }

    protected MapView map() {
        return (MapView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected MyItemizedOverlay markers() {
        // Index 2 is the third of the three overlays that a launched map has.
        return (MyItemizedOverlay) map().getOverlays().get(2);
    }

    protected AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected void press(int button) {
        dialog().getButton(button).performClick();
        // Lets work started by the click finish before the test goes on.
        Host.idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String message() {
        return ((TextView) app.findViewById(R.id.message2)).getText().toString();
    }
}
