// Stand-in for the JPush SDK's vendor-channel plugin (cn.jpush.android.api.JPluginPlatformInterface):
// there are no vendor push channels here, so it only follows the activity it is attached to.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class JPluginPlatformInterface {
    private final Context context;
    private Activity current;

    public JPluginPlatformInterface(Context context) {
        this.context = context;
    }

    public void onStart(Activity activity) {
        current = activity;
    }

    public void onStop(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }

    /**
     * The body is empty, so the result reaches no vendor channel; the SDK's plugin passes it on to
     * the vendor channel it manages.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
