/*
 * Checks how the plug-in behaves at start under Robolectric. With phone state already granted, it
 * sets the path fields, counts each start in preferences and inits without a prompt. Otherwise a
 * prompt holds init until its button is clicked; after that, granted storage brings the old shared
 * data across and reloads the users, while denials show toasts and still init. It also covers
 * targets below 23 and the return codes of the copy helpers.
 */
package cc.sylerel.copydata.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProxyCopyDataPluginTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        x.init(activity.getApplication());
        AkSDK.getInstance().setActivity(activity);
        // The counter is static and outlives a test, so each test resets it before starting.
        ProxyCopyDataPlugin.current = 1;
    }

    private void start() {
        new ProxyCopyDataPlugin().initstart();
    }

    private void tapPrompt() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean dkmInitRan() {
        // Init only writes a log under the AkSDK tag, so any entry there means init ran.
        return !ShadowLog.getLogsForTag("AkSDK").isEmpty();
    }

    private String count() {
        // Returns null until a start has written the counter, which lets the test for targets
        // below 23 tell that no count was kept.
        return activity.getSharedPreferences("data", 0).getString("permission_num_ask", null);
    }

    private String toasts() {
        StringBuilder texts = new StringBuilder();
        for (Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
            texts.append(ReflectionHelpers.<String>getField(Shadow.extract(toast), "text")).append('\n');
        }
        return texts.toString();
    }

    private void write(File file, String text) throws Exception {
        // Files.write needs the parent folder to exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private File oldShared() {
        // The old shared folder that the plug-in copies from; ExampleHost fills the same folder
        // from -Ddata.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/dkmGameSdk");
    }

    @Test
    public void startWithPhoneStateGrantedSetsPathsCountsAndInits() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        // The root already ends in a slash, so the expected user path holds a double slash, as in
        // ".../dkmGameSdk//UserData/". The assertion compares the exact string.
        String root = ProxyCopyDataPlugin.SDCARD_PATH + "/dkmGameSdk/";
        assertEquals(root, AppUtil.ROOT_PATH);
        assertEquals(root + "/UserData/", AppUtil.USER_DATA_PATH);
        assertEquals("1", count());
        // With current reset to 1, the first start stores "1" and the second "2".
        start();
        assertEquals("2", count());
        assertTrue(dkmInitRan());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void promptGrantedCopiesOldDataReloadsUsersAndInits() throws Exception {
        write(new File(oldShared(), "UserData/alice"), "a");
        write(new File(oldShared(), "Config/deep/c.txt"), "c");
        start();
        // Without phone state the prompt is shown and init waits for its button.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(dkmInitRan());
        // All requested permissions are granted before the tap, so every answer read after it is
        // granted.
        shadowOf(activity.getApplication()).grantPermissions(ProxyCopyDataPlugin.permissions);
        tapPrompt();
        // A file two folders deep arrives, so the copy goes through nested directories.
        assertTrue(new File(ProxyCopyDataPlugin.rootPath + "Config/deep/c.txt").isFile());
        // The reloaded users come from the copied UserData folder, where the only file is alice.
        assertEquals(Collections.singletonList("alice"), DKMPlatform.getInstance().getmAllUsers());
        assertTrue(dkmInitRan());
        assertEquals("", toasts());
    }

    @Test
    public void deniedPermissionsToastAndPhoneStateStillInits() throws Exception {
        write(new File(oldShared(), "UserData/zed"), "z");
        // Nothing is granted, and phone state is marked for rationale, so each request comes back
        // denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        start();
        tapPrompt();
        assertTrue(dkmInitRan());
        assertTrue(toasts().contains("请问小主是否忍心关闭游戏读取电话状态权限？"));
        assertTrue(toasts().contains("提示小主！系统自动关闭了本游戏相关的手机读写外部存储权限 ！"));
        // With storage denied, the old data is not copied.
        assertFalse(new File(ProxyCopyDataPlugin.rootPath + "UserData/zed").exists());
    }

    @Test
    public void targetBelow23InitsAtOnceAndUnparsableCountKeepsCurrent() {
        // Below 23, init runs at once, with no prompt and no counter written.
        activity.getApplicationInfo().targetSdkVersion = 22;
        start();
        assertTrue(dkmInitRan());
        assertNull(count());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.getApplicationInfo().targetSdkVersion = 35;
        // The stored counter cannot be read as a number, so with current set to 5 the saved value
        // becomes "5".
        activity.getSharedPreferences("data", 0).edit().putString("permission_num_ask", "x").commit();
        ProxyCopyDataPlugin.current = 5;
        start();
        assertEquals("5", count());
    }

    @Test
    public void copyReportsAbsentSourceAndOverwrites() throws Exception {
        File from = new File(activity.getCacheDir(), "from");
        File to = new File(activity.getCacheDir(), "to");
        write(new File(from, "a"), "new");
        write(new File(to, "a"), "old");
        // A missing source gives -1, and so does a plain file passed as the source folder.
        assertEquals(-1, ProxyCopyDataPlugin.copy(new File(from, "none").getPath() + "/", to.getPath() + "/"));
        assertEquals(-1, ProxyCopyDataPlugin.copy(new File(from, "a").getPath() + "/", to.getPath() + "/"));
        // Copying a directory gives 0 and replaces the existing file, so "old" becomes "new".
        assertEquals(0, ProxyCopyDataPlugin.copy(from.getPath() + "/", to.getPath() + "/"));
        assertEquals("new", new String(Files.readAllBytes(new File(to, "a").toPath())));
        assertEquals(-1, ProxyCopyDataPlugin.CopySdcardFile(new File(from, "none").getPath(), new File(to, "b").getPath()));
    }
}
