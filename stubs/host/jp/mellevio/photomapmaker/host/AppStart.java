// The start: runs the app in Robolectric, the Android host here, as a launcher would, or with a
// VIEW intent for -Dimage=/path/photo.jpg (its folder goes into the media stand-in first). It
// saves target/start.png and prints the message line and any toast. -Dopenfile also opens the
// picker on that folder (target/filelist.png); -Dsearch=NAME runs Map > search for NAME.
// Run by the README's start command, not by the test run.
package jp.mellevio.photomapmaker.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import jp.mellevio.photomapmaker.FileList;
import jp.mellevio.photomapmaker.FileUtil;
import jp.mellevio.photomapmaker.R;
import jp.mellevio.photomapmaker.photomapmaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.start();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String image = System.getProperty("image");
        if (image != null && image.length() > 0) {
            File photo = new File(image).getAbsoluteFile();
            for (File f : FileUtil.getAllInFolder(photo.getParentFile(), FileUtil.supportedImagesTypes, 0)) {
                Host.scan(f);
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo));
        }
        photomapmaker app = Robolectric.buildActivity(photomapmaker.class, intent).setup().get();
        Host.idle();
        Host.screenshot(app, new File("target/start.png"));
        System.out.println("message: " + ((TextView) app.findViewById(R.id.message2)).getText());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("screenshot: target/start.png");

        if (System.getProperty("openfile") != null) {
            Host.pressMenu(app, R.string.openfile);
            Intent pick = shadowOf(app).getNextStartedActivityForResult().intent;
            FileList list = Robolectric.buildActivity(FileList.class, pick).setup().get();
            Host.idle();
            Host.screenshot(list, new File("target/filelist.png"));
            ListView rows = (ListView) list.findViewById(R.id.filelist_id);
            System.out.println("folder: " + ((TextView) list.findViewById(R.id.curr_dir_id)).getText()
                    + " (" + rows.getCount() + " entries), screenshot: target/filelist.png");
        }

        String place = System.getProperty("search");
        if (place != null) {
            Host.pressMenu(app, R.string.search);
            app.edtInput.setText(place);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
            MapView map = (MapView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("search " + place + ": map centre " + map.getMapCenter() + ", zoom " + map.getZoomLevel());
        }
    }
}
