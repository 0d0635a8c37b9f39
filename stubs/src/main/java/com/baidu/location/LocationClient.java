// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
// Backed by android.location.LocationManager: start() requests updates from the GPS provider (when
// the option allows GPS) and the network provider on the main looper, turns each fix into a
// BDLocation (61 = GPS, 161 = network), resolves the address with android.location.Geocoder when
// the option asks for it, and calls the registered listeners on the main looper. With no enabled
// provider (or no location permission) listeners get one BDLocation with loc type 62.
// Coordinates are passed on unconverted, so getCoorType() answers "wgs84" whatever was requested.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationClient {

    private static ExecutorService geocodeExecutor;
    private static Geocoder sharedGeocoder;
    private static Context geocoderContext;
    private static Locale geocoderLocale;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private LocationManager locationManager;
    private FixListener active;
    private boolean started;
    /** Bumped by stop(); results from an older run are dropped. */
    private int generation;

    public LocationClient(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        final int gen = ++generation;
        final boolean single = option.getScanSpan() < 1000;
        if (context != null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        LocationManager lm = locationManager;
        if (lm == null) {
            deliverError(gen, "location service unavailable");
            return;
        }
        List<String> wanted = new ArrayList<>();
        if (option.isOpenGps()) wanted.add(LocationManager.GPS_PROVIDER);
        if (option.getLocationMode() != LocationClientOption.LocationMode.Device_Sensors) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        List<String> all = lm.getAllProviders();
        FixListener listener = new FixListener(gen, single);
        boolean anyEnabled = false;
        boolean anyRequested = false;
        try {
            for (String provider : wanted) {
                if (all == null || !all.contains(provider)) continue;
                // Disabled providers are requested too: a continuous client starts getting fixes
                // as soon as the user switches the provider on.
                lm.requestLocationUpdates(provider, single ? 0L : option.getScanSpan(), 0f, listener,
                        Looper.getMainLooper());
                anyRequested = true;
                if (lm.isProviderEnabled(provider)) anyEnabled = true;
            }
        } catch (SecurityException e) {
            lm.removeUpdates(listener);
            deliverError(gen, "no location permission");
            return;
        }
        if (anyRequested) active = listener;
        if (!anyEnabled) {
            if (single && anyRequested) {
                lm.removeUpdates(listener);
                active = null;
            }
            deliverError(gen, "no location provider enabled");
        }
    }

    public void stop() {
        started = false;
        generation++;
        if (active != null && locationManager != null) locationManager.removeUpdates(active);
        active = null;
    }

    private void deliverError(int gen, String why) {
        BDLocation bd = new BDLocation();
        bd.setLocType(BDLocation.TypeCriteriaException);
        bd.setLocTypeDescription(why);
        bd.setCoorType(option.getCoorType());
        deliver(gen, bd);
    }

    private void deliver(final int gen, final BDLocation bd) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation || !started) return;
                for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(bd);
            }
        });
    }

    private BDLocation toBDLocation(Location loc) {
        BDLocation bd = new BDLocation();
        bd.setLatitude(loc.getLatitude());
        bd.setLongitude(loc.getLongitude());
        bd.setRadius(loc.hasAccuracy() ? loc.getAccuracy() : 0f);
        bd.setCoorType("wgs84");
        bd.setLocType(LocationManager.GPS_PROVIDER.equals(loc.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        bd.setTime(BDLocation.formatTime(loc.getTime() > 0 ? loc.getTime() : System.currentTimeMillis()));
        return bd;
    }

    /**
     * The Geocoder used for addresses: one per application, remade when the default locale
     * changes. Public so that a Robolectric test can feed it results through its shadow.
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sharedGeocoder == null || geocoderContext != app || !Locale.getDefault().equals(geocoderLocale)) {
            geocoderLocale = Locale.getDefault();
            geocoderContext = app;
            sharedGeocoder = new Geocoder(app, geocoderLocale);
        }
        return sharedGeocoder;
    }

    /** Fills the address part of bd when Geocoder finds one, then runs done (on any thread). */
    private void geocode(final Location loc, final BDLocation bd, final Runnable done) {
        final Geocoder geocoder;
        try {
            if (context == null || !Geocoder.isPresent()) {
                done.run();
                return;
            }
            geocoder = getGeocoder(context);
        } catch (RuntimeException e) {
            done.run();
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<android.location.Address> addresses) {
                        fillAddress(bd, addresses);
                        done.run();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        done.run();
                    }
                });
            } catch (Exception e) {
                done.run();
            }
            return;
        }
        synchronized (LocationClient.class) {
            if (geocodeExecutor == null) {
                geocodeExecutor = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "LocationClient-geocoder");
                    t.setDaemon(true);
                    return t;
                });
            }
        }
        geocodeExecutor.execute(() -> {
            try {
                fillAddress(bd, geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1));
            } catch (Exception ignored) {
                // No address: the fix is delivered without one.
            }
            done.run();
        });
    }

    private static void fillAddress(BDLocation bd, List<android.location.Address> addresses) {
        if (addresses == null || addresses.isEmpty()) return;
        android.location.Address a = addresses.get(0);
        String city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
        String full;
        if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
            full = a.getAddressLine(0);
        } else {
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{a.getCountryName(), a.getAdminArea(), city, a.getSubLocality(),
                    a.getThoroughfare(), a.getSubThoroughfare()}) {
                if (part != null) sb.append(part);
            }
            full = sb.toString();
        }
        bd.setAddress(new Address(a.getCountryName(), a.getAdminArea(), city, a.getSubLocality(),
                a.getThoroughfare(), full));
    }

    /** One per start(); receives the platform's fixes on the main looper. */
    private final class FixListener implements LocationListener {
        private final int gen;
        private final boolean single;
        private boolean done;

        FixListener(int gen, boolean single) {
            this.gen = gen;
            this.single = single;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (done || gen != generation || location == null) return;
            if (single) {
                done = true;
                if (locationManager != null) locationManager.removeUpdates(this);
                if (active == this) active = null;
            }
            final BDLocation bd = toBDLocation(location);
            if (option.isIsNeedAddress()) {
                geocode(location, bd, () -> deliver(gen, bd));
            } else {
                deliver(gen, bd);
            }
        }

        // Declared explicitly: before API 30 these are abstract in LocationListener.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
