/*
 * Sets up a plugin's storage paths and runtime permissions before the SDK starts. initstart fixes
 * rootPath under an app-private directory, points the shared AppUtil paths at it, counts how many
 * times it has started, and either starts the SDK at once or shows a permission dialog.
 * permissionAsk handles each permission answer separately: storage access triggers a recursive
 * copy of the old external data folder into rootPath, and every outcome for phone-state access
 * ends in the SDK init call. rootPath is static shared state, so initstart must run before
 * permissionAsk, copy targets or setPath.
 */
package cc.sylerel.copydata.plugin;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.FileUtilEx;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.dkm.sdk.DKMPlatform;
import com.dkm.sdk.activity.DkmPermissionAsk;
import com.dkm.sdk.util.PermissionUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class ProxyCopyDataPlugin extends IPublicPlugin {

    public static String TAG = "ProxyCopyDataPlugin";
    /**
     * Computed once when the class loads, so the application object from x.app() must already
     * exist by then; getDir returns a private directory inside the app's own storage and creates
     * it if it is missing.
     */
    public static final String SDCARD_PATH = x.app().getDir("userData", Context.MODE_PRIVATE).getAbsolutePath();
    public static String rootPath = "";
    /**
     * Startup counter kept in preferences under "permission_num_ask"; it is 1 unless a stored
     * value is read and incremented.
     */
    public static int current = 1;
    public final int REQUEST_CODE_PERMISSIONS = 1;
    public static String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Context mContext;
    private SortedMap<String, String> sdkParam = new TreeMap<String, String>();

    @Override
    public void loginSuccess(JSONObject result) {

    }


    @Override
    public void initstart() {
        this.mContext = x.app();
        AKLogUtil.d("SDCARD_PATH = " + SDCARD_PATH);
        // The trailing slash matters because copy and setPath append names straight onto rootPath.
        rootPath = SDCARD_PATH + "/dkmGameSdk/";
        AKLogUtil.d(TAG, "rootPath=" + rootPath);
        boolean isExist = FileUtilEx.isExist(rootPath);
        AKLogUtil.d(TAG, "isExist=" + isExist);
        int target = x.app().getApplicationInfo().targetSdkVersion;
        try {
            // Runs inside the try so a failure here skips the counter update but still reaches the
            // permission check below.
            setPath();
            // Level 23 is where Android began granting dangerous permissions at runtime, so the
            // counter and the dialog only apply to apps targeting it or later.
            if (target >= 23) {
                String num = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), 0, "data", "permission_num_ask", "");
                if (!StringUtil.isEmpty(num)) {
                    try {
                        // Example: a stored "3" becomes 4 and "4" is written back; an empty value
                        // writes "1"; an unparsable value keeps the current in-memory count.
                        current = Integer.parseInt(num);
                        current++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "permission_num_ask", current + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (target >= 23) {
            boolean isPhoneStateGranted = PermissionUtils.checkPermission(x.app(), Manifest.permission.READ_PHONE_STATE);
            if (isPhoneStateGranted) {
                // With phone state already granted the SDK starts now; otherwise the dialog path
                // defers the init to the permissionAsk callback.
                AkSDK.getInstance().dkmInit();
            } else {
                DkmPermissionAsk.getInstance(AkSDK.getInstance().getActivity()).show();
            }
        } else {
            AkSDK.getInstance().dkmInit();
        }
    }

    public static void permissionAsk() {
        RxPermissions rxPermissions = new RxPermissions(AkSDK.getInstance().getActivity());
        // requestEach emits one Permission object per requested name, so accept runs once for each
        // of the three permissions, each with its own outcome.
        rxPermissions.requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(@NonNull Permission permission) throws Exception {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission.name)) {
                                // Moves data from the shared external folder into the private
                                // rootPath. A result of -1 means only that the source folder is
                                // absent or cannot be listed.
                                int moveFinishFlag = copy(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/dkmGameSdk/", rootPath);
                                if (moveFinishFlag != -1) {
                                    // The copy returned 0, so the AppUtil paths are re-pointed at
                                    // the private root; individual file failures inside the copy
                                    // are not reflected in that result.
                                    setPath();
                                }
                                // Reloads the user list after the copy so the platform sees
                                // accounts brought over from the old folder.
                                DKMPlatform.getInstance().setmAllUsers(AppUtil.getAllUserData(x.app()));
                            }
                            if (Manifest.permission.READ_PHONE_STATE.equals(permission.name)) {
                                AkSDK.getInstance().dkmInit();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』
                            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission.name)) {
                                // Without storage access nothing is copied, but the paths still
                                // move to the private root.
                                setPath();
                            }
                            if (Manifest.permission.READ_PHONE_STATE.equals(permission.name)) {
                                // The init runs even on denial, so the SDK starts whatever the
                                // phone-state answer is.
                                AkSDK.getInstance().dkmInit();
                            }
                            // Names with no matching case, such as WRITE_EXTERNAL_STORAGE, leave
                            // status empty and the toast still shows.
                            String status = "";
                            switch (permission.name) {
                                case Manifest.permission.READ_PHONE_STATE:
                                    status = "读取电话状态";
                                    break;
                                case Manifest.permission.ACCESS_FINE_LOCATION:
                                    status = "获取位置";
                                    break;
                                case Manifest.permission.READ_EXTERNAL_STORAGE:
                                    status = "读写外部存储";
                                    break;
                            }
                            Toast.makeText(
                                    x.app(),
                                    "请问小主是否忍心关闭游戏"
                                            + status
                                            + "权限？可能会引起账号数据丢失，游戏登录异常等问题，请主三思！",
                                    Toast.LENGTH_SHORT
                            ).show();
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission.name)) {
                                // Same path handling as the rationale branch; only the toast text
                                // differs, telling the user to enable the permission in system
                                // settings.
                                setPath();
                            }
                            if (Manifest.permission.READ_PHONE_STATE.equals(permission.name)) {
                                AkSDK.getInstance().dkmInit();
                            }
                            String status = "";
                            switch (permission.name) {
                                case Manifest.permission.READ_PHONE_STATE:
                                    status = "读取电话状态";
                                    break;
                                case Manifest.permission.ACCESS_FINE_LOCATION:
                                    status = "获取位置";
                                    break;
                                case Manifest.permission.READ_EXTERNAL_STORAGE:
                                    status = "读写外部存储";
                                    break;
                            }
                            Toast.makeText(
                                    x.app(),
                                    "提示小主！系统自动关闭了本游戏相关的手机"
                                            + status
                                            + "权限 ！" +
                                            "为了您能够得到完整的游戏功能和更好的游戏体验，避免游戏账号数据丢失，请打开以下相关权限哦~通用打开办法：设置-应用-权限管理",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                });
    }

    /**
     * newPath must end with "/" because child names are appended directly; for example, source
     * entry a/b.txt becomes newPath + "a/" + "b.txt" through one recursive call and one file copy.
     */
    public static int copy(String oldPath, String newPath) {
        File file = new File(oldPath);
        File[] files = file.listFiles(); // 文件夹下的所有文件或文件夹
        if (!file.exists() || files == null) { // 如果文件夹不存在或无法列出 则结束copy
            return -1;
        }
        File fileNew = new File(newPath);
        if (!fileNew.exists()) { // 如果文件夹不存在
            // Creates every missing parent level, so a fresh rootPath needs no prior setup.
            fileNew.mkdirs();
        }
        for (int i = 0; i < files.length; i++) { // 循环文件夹下的所有文件和文件夹
            if (files[i].isDirectory()) { // 如果文件夹下有文件夹 则递归
                // The recursive result is ignored, so a failing subfolder does not stop its
                // siblings or change this call's return value.
                copy(files[i].getPath() + "/", newPath + files[i].getName() + "/");
            } else {
                CopySdcardFile(files[i].getPath(), newPath + files[i].getName());
            }
        }
        // Returns 0 once the listing succeeded, even if some files failed to copy.
        return 0;
    }

    /**
     * Returns 0 on a full copy and -1 on any exception; try-with-resources closes whichever
     * streams were opened, and an existing target file is truncated and overwritten.
     */
    public static int CopySdcardFile(String fromFile, String toFile) {
        try (InputStream fosfrom = new FileInputStream(fromFile);
             OutputStream fosto = new FileOutputStream(toFile)) {
            byte[] bt = new byte[1024];
            int c;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the c
            // bytes actually read into the 1024-byte buffer.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Derives every AppUtil path from rootPath, so it must run after initstart has set rootPath;
     * with an empty rootPath the paths would start at "/UserData/" and similar.
     */
    public static void setPath() {
        AppUtil.ROOT_PATH = rootPath;
        AppUtil.USER_DATA_PATH = AppUtil.ROOT_PATH + "/UserData/";
        AppUtil.CONFIG_PATH = AppUtil.ROOT_PATH + "/Config/";
        // Downloads sit one level deeper, in a dkmGameSdk/downs folder inside the root.
        AppUtil.DOWNLOAD_PATH = AppUtil.ROOT_PATH + "/dkmGameSdk/downs/";

    }
}
