// Stand-in for the game SDK's application holder: the host sets the Application once.
package cc.sylerel.framework.utils;

import android.app.Application;

public class x {

    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application app() {
        return app;
    }
}
