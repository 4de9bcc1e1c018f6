// Stand-in for the game SDK's permission prompt: a dialog whose button hands on to the plug-in.
package com.dkm.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;

import cc.sylerel.copydata.plugin.ProxyCopyDataPlugin;

public class DkmPermissionAsk {

    private final Activity activity;

    private DkmPermissionAsk(Activity activity) {
        this.activity = activity;
    }

    public static DkmPermissionAsk getInstance(Activity activity) {
        return new DkmPermissionAsk(activity);
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage("The game needs phone state and storage permissions.")
                .setPositiveButton("OK", (dialog, which) -> ProxyCopyDataPlugin.permissionAsk())
                .show();
    }
}
