/*
 * Wraps a Baidu location client as a location component: init builds and configures one client and
 * registers a receiver, start and stop drive it, and each fix the receiver gets overwrites one
 * shared Result and goes to the optional callback. start calls init itself, so a caller can start
 * without initialising first. getResult hands out that same Result object, so its fields change as
 * new fixes arrive.
 */
package tv.miroro.basis.component.location;

import android.app.Application;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.LocationComponent;

public class LocationProvider implements LocationComponent {

    private LocationClient client;

    private BDAbstractLocationListener listener;

    private Listener callback;

    /**
     * One instance is reused across fixes, so a reader sees the latest values, not a snapshot.
     */
    private final Result result = new Result();

    @Override
    public void init(Application app) {
        // Keeps init from building and registering a second client when it runs again, as it does
        // on every start.
        if(client == null) {
            client = new LocationClient(app);

            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setScanSpan(2000);
            // 定位模式：高精度定位模式
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setIgnoreKillProcess(false);
            option.SetIgnoreCacheException(false);
            client.setLocOption(option);
            listener = new LocationReceiver();
            client.registerLocationListener(listener);
        }
    }

    @Override
    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public void start() {
        init(Router.application());
        if(client != null) {
            client.start();
        }
    }

    @Override
    public void stop() {
        // Calling stop before any start does nothing because client is still null.
        if(client != null) {
            client.stop();
        }
    }

    private class LocationReceiver extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if(location != null) {
                result.coorType = location.getCoorType();
                // Longitude comes first, then latitude, joined by a comma; longitude 116.4 and
                // latitude 39.9 give "116.4,39.9".
                result.gps = String.valueOf(location.getLongitude()) + "," + location.getLatitude();
                result.radius = location.getRadius();
                // The callback may still be unset, in which case the fix is only stored and
                // logged.
                if(callback != null) {
                    callback.onLocation(result.coorType, result.gps, result.radius);
                }

                Router.logger().log("Router", "定位成功，coorType=" + result.coorType + ", gps=" + result.gps + ", radius=" + result.radius);
            } else {
                // A null fix clears the result to empty strings and a zero radius and still
                // notifies the callback, so listeners learn of the failure.
                result.coorType = "";
                result.gps = "";
                result.radius = 0;
                if(callback != null) {
                    callback.onLocation(result.coorType, result.gps, result.radius);
                }

                Router.logger().log("Router", "定位失败");
            }
        }
    }
}
