// Stand-in for the game SDK's logger, writing to android.util.Log.
package cc.sylerel.framework.util;

import android.util.Log;

public class AKLogUtil {

    public static void d(String msg) {
        d("AKLogUtil", msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
