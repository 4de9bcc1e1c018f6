// Stand-in for the game SDK's plug-in base class (the host's, not to be had here).
package cc.sylerel.framework.plugin;

import org.json.JSONObject;

public abstract class IPublicPlugin {

    public abstract void loginSuccess(JSONObject result);

    public abstract void initstart();
}
