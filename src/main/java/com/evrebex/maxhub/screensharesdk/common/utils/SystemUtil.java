/*
 * Static helpers that read device and app facts: model name, app version, running services, screen
 * size and density, and location readiness. Several of them obtain their context from ScreenShare,
 * so that SDK singleton must already have a context. Real screen size is read through reflection
 * on Display.getRealMetrics, and getField looks up a declared field by name.
 * NetworkUtil.getWifiName uses isOpenLocationPermission to decide how to read the SSID.
 */
package com.evrebex.maxhub.screensharesdk.common.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.evrebex.maxhub.screensharesdk.ScreenShare;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.NoSuchElementException;

public class SystemUtil {
    private static final String TAG = "SystemUtil";

    /**
     * Lazily cached copy of Build.MODEL, filled on the first getDeviceName call.
     */
    private static String deviceName;

    private SystemUtil() {
    }

    public static String getDeviceName() {
        if (deviceName == null) {
            deviceName = android.os.Build.MODEL;
        }
        return deviceName;
    }

    public static String getAppVersionName(Context context) {

        String fullVersionName = getFullAppVersionName(context);
        // Cuts at the first "(", so "2.3.1(456)" becomes "2.3.1". An index of 0 or no parenthesis
        // returns the full string unchanged.
        int index = fullVersionName.indexOf("(");
        if (index > 0 && index < fullVersionName.length()) {
            return fullVersionName.substring(0, index);
        }
        return fullVersionName;
    }

    /**
     * getSize reports the area available to the app, which can exclude system decorations, unlike
     * getRealWidth and getRealHeight.
     */
    public static int getRecentScreenWidth() {
        Point point = new Point();
        ((WindowManager) ScreenShare.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        return point.x;
    }

    public static int getRecentScreenHeight() {
        Point point = new Point();
        ((WindowManager) ScreenShare.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        return point.y;
    }

    /**
     * Returns "" when the package info cannot be read or has no version name, so getAppVersionName
     * always gets a non-null string.
     */
    private static String getFullAppVersionName(Context context) {
        String resultVersion = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            if (version != null && version.length() > 0) {
                resultVersion = version;
            }
        } catch (Exception e) {
            RLog.e(TAG, "VersionInfo Exception" + e.getMessage());
        }
        return resultVersion;
    }

    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services the system will report. The loop stops
        // at the first exact class-name match.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        if (runningService.isEmpty()) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName()
                .equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * Reflection calls Display.getRealMetrics to get the full display height including system
     * bars. Any failure is printed and 0 is returned, so callers should treat 0 as unknown.
     */
    public static int getRealHeight() {
        WindowManager windowManager = (WindowManager) ScreenShare.getInstance().getContext().getSystemService(
            Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {

            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);

            method.invoke(display, dm);
            return dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same reflective route as getRealHeight, returning widthPixels, or 0 on failure.
     */
    public static int getRealWidth() {
        WindowManager windowManager = (WindowManager) ScreenShare.getInstance().getContext().getSystemService(
            Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);

            method.invoke(display, dm);
            return dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Field.toString() ends with the declaring class name, a dot and the field name, so the suffix
     * test matches the simple name. Only fields declared on clazz itself are searched, and
     * NoSuchElementException is thrown when none match.
     */
    public static Field getField(Class<?> clazz, String fieldName) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.toString().endsWith("." + fieldName)) {
                return field;
            }
        }
        throw new NoSuchElementException();
    }

    /**
     * True only when both the GPS provider is enabled and ACCESS_COARSE_LOCATION is granted;
     * either one alone gives false.
     */
    public static boolean isOpenLocationPermission(Context context) {
        boolean gpsOpen = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).
            isProviderEnabled(LocationManager.GPS_PROVIDER);

        int locationAccuracyState = ContextCompat.checkSelfPermission(context,
            Manifest.permission.ACCESS_COARSE_LOCATION);

        return gpsOpen && locationAccuracyState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Density in dots per inch from the SDK context's display metrics.
     */
    public static int getDeviceDpi() {
        return ScreenShare.getInstance().getContext().getResources().getDisplayMetrics().densityDpi;
    }
}
