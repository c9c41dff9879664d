/*
 * Location source that the caller starts and stops. Fixes go to the Listener given to setCallback,
 * and a Result's fields default to empty strings and a zero radius.
 */
package tv.miroro.basis.router.facade.component;

import android.app.Application;

/**
 * The device's location.
 */
public interface LocationComponent {
    void init(Application app);

    void setCallback(Listener callback);

    Result getResult();

    void start();

    void stop();

    interface Listener {
        /** gps is "longitude,latitude". */
        void onLocation(String coorType, String gps, float radius);
    }

    class Result {
        public String coorType = "";
        public String gps = "";
        public float radius;
    }
}
