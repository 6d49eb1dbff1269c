// Host side of the Robolectric runs (the start and the tests): what Android itself or a user does
// around the app here, namely the media scanner's inserts, menu presses, waiting for background
// work and screenshots.
package jp.mellevio.photomapmaker.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Host {
    private static PausedExecutorService background;

    private Host() {
    }

    /** Registers the media stand-in and queues AsyncTasks until {@link #idle()} runs them. */
    public static void start() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** The media scanner: the photo's image row, through the stand-in's scan_file call. */
    public static Uri scan(File photo) {
        return MediaStore.scanFile(RuntimeEnvironment.getApplication().getContentResolver(), photo);
    }

    /** Presses the options-menu item with this title, looking into the submenus too. */
    public static boolean pressMenu(Activity activity, int title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        if (!activity.onPrepareOptionsMenu(menu)) {
            return false;
        }
        MenuItem item = find(menu, activity.getString(title));
        return item != null && activity.onOptionsItemSelected(item);
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem inner = find(item.getSubMenu(), title);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Runs the queued background work and the main looper until both are done. */
    public static void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
