/*
 * Exposes Tell.getFS to bound clients through the IEmulatorCheck binder interface, passing this
 * service as the context.
 */
package com.jalvebex.miroro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.internal.telephony.IEmulatorCheck;
import com.jalvebex.miroro.Tell;

/**
 * The device-check service TellClient binds to: answers getFS(appid) through Tell.
 */
public class KSTellService extends Service {
    /**
     * One stub per service instance; every bind receives the same one. Calls from other processes
     * arrive on a binder thread, not the main thread.
     */
    private final IEmulatorCheck.Stub binder = new IEmulatorCheck.Stub() {
        @Override
        public String getFS(String appId) {
            return Tell.getFS(KSTellService.this, appId);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
