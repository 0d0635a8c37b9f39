// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
// Plain holder of the request options; LocationClient reads scan span, GPS and address flags, and
// android.location.LocationManager does the actual work.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors, Fuzzy_Locating }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private int scanSpan;
    private boolean needDeviceDirect;
    private boolean locationNotify;
    private boolean ignoreKillProcess = true;
    private boolean ignoreCacheException;
    /**
     * Starts true here, whereas the Baidu SDK leaves GPS off by default until setOpenGps(true) is
     * called.
     */
    private boolean openGps = true;
    private boolean isNeedAltitude;
    private boolean enableSimulateGps;
    private boolean isNeedAddress;
    private boolean isNeedLocationDescribe;
    private boolean isNeedLocationPoiList;
    private boolean autoNotify;
    private int autoNotifyMinTimeInterval;
    private int autoNotifyMinDistance;
    private int autoNotifyLocSensitivity;

    public LocationClientOption() {
    }

    public LocationClientOption(LocationClientOption other) {
        locationMode = other.locationMode;
        coorType = other.coorType;
        scanSpan = other.scanSpan;
        needDeviceDirect = other.needDeviceDirect;
        locationNotify = other.locationNotify;
        ignoreKillProcess = other.ignoreKillProcess;
        ignoreCacheException = other.ignoreCacheException;
        openGps = other.openGps;
        isNeedAltitude = other.isNeedAltitude;
        enableSimulateGps = other.enableSimulateGps;
        isNeedAddress = other.isNeedAddress;
        isNeedLocationDescribe = other.isNeedLocationDescribe;
        isNeedLocationPoiList = other.isNeedLocationPoiList;
        autoNotify = other.autoNotify;
        autoNotifyMinTimeInterval = other.autoNotifyMinTimeInterval;
        autoNotifyMinDistance = other.autoNotifyMinDistance;
        autoNotifyLocSensitivity = other.autoNotifyLocSensitivity;
    }

    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public LocationMode getLocationMode() { return locationMode; }

    public void setCoorType(String type) { coorType = type; }
    public String getCoorType() { return coorType; }

    /** Interval in ms between fixes; 0 (or anything under 1000) means a single fix. */
    public void setScanSpan(int span) { scanSpan = span; }
    public int getScanSpan() { return scanSpan; }

    public void setNeedDeviceDirect(boolean b) { needDeviceDirect = b; }
    public boolean isNeedDeviceDirect() { return needDeviceDirect; }

    public void setLocationNotify(boolean b) { locationNotify = b; }
    public boolean isLocationNotify() { return locationNotify; }

    public void setIgnoreKillProcess(boolean b) { ignoreKillProcess = b; }
    public boolean isIgnoreKillProcess() { return ignoreKillProcess; }

    /** Capital S, as the callers spell it. */
    public void SetIgnoreCacheException(boolean b) { ignoreCacheException = b; }
    public boolean isIgnoreCacheException() { return ignoreCacheException; }

    public void setOpenGps(boolean b) { openGps = b; }
    public boolean isOpenGps() { return openGps; }

    public void setIsNeedAltitude(boolean b) { isNeedAltitude = b; }
    public boolean isIsNeedAltitude() { return isNeedAltitude; }

    public void setEnableSimulateGps(boolean b) { enableSimulateGps = b; }
    public boolean isEnableSimulateGps() { return enableSimulateGps; }

    public void setIsNeedAddress(boolean b) { isNeedAddress = b; }
    public boolean isIsNeedAddress() { return isNeedAddress; }

    public void setIsNeedLocationDescribe(boolean b) { isNeedLocationDescribe = b; }
    public boolean isIsNeedLocationDescribe() { return isNeedLocationDescribe; }

    public void setIsNeedLocationPoiList(boolean b) { isNeedLocationPoiList = b; }
    public boolean isIsNeedLocationPoiList() { return isNeedLocationPoiList; }

    public void setOpenAutoNotifyMode() { autoNotify = true; }

    /** minTimeInterval in ms, minDistance in metres; kept for the getters, not used by LocationClient. */
    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int locSensitivity) {
        autoNotify = true;
        autoNotifyMinTimeInterval = minTimeInterval;
        autoNotifyMinDistance = minDistance;
        autoNotifyLocSensitivity = locSensitivity;
    }

    public boolean isOpenAutoNotifyMode() { return autoNotify; }
    public int getAutoNotifyMinTimeInterval() { return autoNotifyMinTimeInterval; }
    public int getAutoNotifyMinDistance() { return autoNotifyMinDistance; }
    public int getAutoNotifyLocSensitivity() { return autoNotifyLocSensitivity; }
}
