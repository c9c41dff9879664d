// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): the request settings.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    boolean openGps;
    String coorType = "gcj02";
    /**
     * needAddress, mode and both ignore flags are never read, so unlike the SDK no address or mode
     * change takes effect.
     */
    boolean needAddress;
    int scanSpan;
    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean ignoreKillProcess = true;
    boolean ignoreCacheException = true;

    public void setOpenGps(boolean open) { openGps = open; }
    public void setCoorType(String type) { coorType = type; }
    public void setIsNeedAddress(boolean need) { needAddress = need; }
    /** Period in ms between fixes; below 1000 means a single fix. */
    public void setScanSpan(int span) { scanSpan = span; }
    public void setLocationMode(LocationMode locationMode) { mode = locationMode; }
    public void setIgnoreKillProcess(boolean ignore) { ignoreKillProcess = ignore; }
    public void SetIgnoreCacheException(boolean ignore) { ignoreCacheException = ignore; }
}
