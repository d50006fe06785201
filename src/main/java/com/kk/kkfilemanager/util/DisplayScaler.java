/*
 * Rescales display metrics so that layouts sized in dp fit a design width of 360 dp. init must run
 * first: it records the system density and scaled density, and it keeps the scaled density current
 * when the font scale changes. adjustForActivity derives a new density from the screen width and
 * writes it into the system Resources display metrics, unless the device shows a navigation bar.
 */
package com.kk.kkfilemanager.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public class DisplayScaler {

    private static float density;
    private static float scaledDensity;
    private static DisplayMetrics systemMetrics;

    public static void init(Application application){
        systemMetrics= Resources.getSystem().getDisplayMetrics();
        // density is 0 only before the first call, so the callback is registered once;
        // systemMetrics is still refreshed on every call.
        if(density==0){
            density=systemMetrics.density;
            scaledDensity=systemMetrics.scaledDensity;

            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    if(configuration!=null && configuration.fontScale>0){
                        scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
    }

    public static void adjustForActivity(Activity activity){
        applyScaleForAxis(activity,"width");
    }

    private static void applyScaleForAxis(@Nullable Activity activity,String axis){
        float targetDensity;
        if(axis.equals("width")){
            targetDensity=ratio(systemMetrics.widthPixels,360);
        }else {
            targetDensity=ratio(systemMetrics.heightPixels,640);
        }

        // Keeps the user's font scale. A width of 1080 px gives a target density of 1080/360 = 3.0
        // and a densityDpi of 480; if scaledDensity/density is 1.1, the scaled density becomes
        // 3.3.
        float targetScaleDensity=targetDensity*(scaledDensity/density);
        int targetDensityDpi=(int)(targetDensity*160);

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        /*
         * Don't change display attributes on devices with navigation bar.
         */
        if (targetDensity > 0 && targetDensityDpi > 0 && targetScaleDensity > 0 && !hasNavigationBar((Context)activity)) {
            dm.density = targetDensity;
            dm.densityDpi = targetDensityDpi;
            dm.scaledDensity = targetScaleDensity;
        }

    }

    public static boolean hasNavigationBar(Context context){
        final Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the framework has no such resource, which gives false.
        boolean show=(id>0)?resources.getBoolean(id):false;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) method.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // The system property overrides the resource: "1" means hardware keys and so no bar,
            // while "0" forces a bar. Any other value, or a reflection failure, keeps the resource
            // result.
            if ("1".equals(navBarOverride)) {
                show = false;
            } else if ("0".equals(navBarOverride)) {
                show = true;
            }
        } catch (Exception e) {

        }

        return show;
    }

    public static float ratio(float divisor,float dividend){
        if(dividend!=0){
            return divisor/dividend;
        }
        // A zero dividend gives 0, and the positive checks in applyScaleForAxis then leave the
        // metrics unchanged.
        return 0;
    }
}
