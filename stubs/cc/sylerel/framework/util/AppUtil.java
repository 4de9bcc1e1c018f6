// Stand-in for the game SDK's path holder: the SDK's data paths and its saved users.
package cc.sylerel.framework.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtil {

    public static String ROOT_PATH;
    public static String USER_DATA_PATH;
    public static String CONFIG_PATH;
    public static String DOWNLOAD_PATH;

    /** The users saved under USER_DATA_PATH, one file each, by file name. */
    public static List<String> getAllUserData(Context context) {
        List<String> users = new ArrayList<String>();
        File[] files = new File(USER_DATA_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    users.add(file.getName());
                }
            }
        }
        return users;
    }
}
