// Stand-in for the China Telecom account SDK (cn.com.chinatelecom.account.api.CtAuth): only the
// context the SDK keeps after init is used by the app.
package cn.com.chinatelecom.account.api;

import android.content.Context;

public class CtAuth {
    public static Context mContext;
}
