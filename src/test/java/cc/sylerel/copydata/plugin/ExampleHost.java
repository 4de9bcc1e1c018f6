/*
 * Runs the copy-data plug-in once inside a Robolectric activity, acting as its host, and prints
 * the results instead of asserting them. The data property fills the old shared folder before
 * start. The grant and rationale properties decide how the permission prompt is answered before
 * its button is clicked. Afterwards it prints the path fields, the saved ask counter, the
 * platform's user list and every toast text.
 */
package cc.sylerel.copydata.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.dkm.sdk.DKMPlatform;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays the game SDK's part, loading the plug-in as the SDK does. Run it with
 * mvn -q test -Dtest=ExampleHost [-Dgrant=A,B] [-Drationale=A,B] [-Ddata=old/dkmGameSdk]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        // Sends Log output to the console, including the AkSDK line that shows init ran.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        x.init(activity.getApplication());
        AkSDK.getInstance().setActivity(activity);
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            Path from = Paths.get(data);
            Path to = new File(Environment.getExternalStorageDirectory(), "Android/data/dkmGameSdk").toPath();
            // Files.copy creates no missing parents. Files.walk lists the source root first and
            // each folder before its contents, so every directory exists before anything is copied
            // into it. A target that already exists makes Files.copy throw.
            Files.createDirectories(to.getParent());
            for (Path path : (Iterable<Path>) Files.walk(from)::iterator) {
                Files.copy(path, to.resolve(from.relativize(path).toString()));
            }
        }

        new ProxyCopyDataPlugin().initstart();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        if (prompt != null && prompt.isShowing()) {
            // Splitting an empty property gives one empty name, which the check skips. Names get
            // the android.permission. prefix, so -Dgrant=READ_PHONE_STATE becomes
            // android.permission.READ_PHONE_STATE.
            for (String name : System.getProperty("grant", "").split(",")) {
                if (!name.isEmpty()) {
                    shadowOf(activity.getApplication()).grantPermissions("android.permission." + name);
                }
            }
            for (String name : System.getProperty("rationale", "").split(",")) {
                if (!name.isEmpty()) {
                    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission." + name, true);
                }
            }
            // Grants and rationale flags are set before the click so that the permission answers
            // read during it see them. Idling the main looper then runs the work that the click
            // posted.
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("ROOT_PATH=" + AppUtil.ROOT_PATH);
        System.out.println("USER_DATA_PATH=" + AppUtil.USER_DATA_PATH);
        System.out.println("CONFIG_PATH=" + AppUtil.CONFIG_PATH);
        System.out.println("DOWNLOAD_PATH=" + AppUtil.DOWNLOAD_PATH);
        System.out.println("permission_num_ask=" + activity.getSharedPreferences("data", 0).getString("permission_num_ask", null));
        System.out.println("users=" + DKMPlatform.getInstance().getmAllUsers());
        for (Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
    }
}
