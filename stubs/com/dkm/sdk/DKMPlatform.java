// Stand-in for the game SDK's platform object: holds the saved users.
package com.dkm.sdk;

import java.util.List;

public class DKMPlatform {

    private static final DKMPlatform INSTANCE = new DKMPlatform();
    private List<String> mAllUsers;

    public static DKMPlatform getInstance() {
        return INSTANCE;
    }

    public List<String> getmAllUsers() {
        return mAllUsers;
    }

    public void setmAllUsers(List<String> users) {
        mAllUsers = users;
    }
}
