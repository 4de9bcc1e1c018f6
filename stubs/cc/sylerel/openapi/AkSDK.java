// Stand-in for the game SDK's sign-in side (not rebuilt): holds the game's activity, and
// dkmInit only logs that it ran.
package cc.sylerel.openapi;

import android.app.Activity;
import android.util.Log;

public class AkSDK {

    private static final AkSDK INSTANCE = new AkSDK();
    private Activity activity;

    public static AkSDK getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dkmInit() {
        Log.d("AkSDK", "dkmInit");
    }
}
