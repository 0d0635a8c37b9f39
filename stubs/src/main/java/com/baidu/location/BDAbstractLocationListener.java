// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
// Listener that LocationClient calls on the main looper with each result built from
// android.location.LocationManager fixes.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
