// Stand-in for RxPermissions (not served by Maven Central): asks the activity, then emits one
// answer per name from what the activity then holds.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String name : permissions) {
            if (!granted(name)) {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), 42);
        }
        // Emits the current state at once; RxPermissions waits for the reply.
        return Observable.fromArray(permissions).map(name ->
                new Permission(name, granted(name), activity.shouldShowRequestPermissionRationale(name)));
    }

    private boolean granted(String name) {
        return activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
    }
}
