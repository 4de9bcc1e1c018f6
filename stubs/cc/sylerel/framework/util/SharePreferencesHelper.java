// Stand-in for the game SDK's shared-preferences helper, on Context.getSharedPreferences.
package cc.sylerel.framework.util;

import android.content.Context;

public class SharePreferencesHelper {

    private static final SharePreferencesHelper INSTANCE = new SharePreferencesHelper();

    public static SharePreferencesHelper getInstance() {
        return INSTANCE;
    }

    public String getCommonPreferences(Context context, int mode, String file, String key, String defValue) {
        return context.getSharedPreferences(file, mode).getString(key, defValue);
    }

    public void setCommonPreferences(Context context, int mode, String file, String key, String value) {
        context.getSharedPreferences(file, mode).edit().putString(key, value).commit();
    }
}
