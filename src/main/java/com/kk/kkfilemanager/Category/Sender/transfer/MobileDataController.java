/*
 * Reads and toggles mobile data by looking up ConnectivityManager's setMobileDataEnabled and
 * getMobileDataEnabled by name and invoking them through reflection. Both methods catch every
 * exception and only print it.
 */
package com.kk.kkfilemanager.Category.Sender.transfer;

import android.content.Context;
import android.net.ConnectivityManager;

import com.kk.kkfilemanager.KKFileManagerApplication;

import java.lang.reflect.Method;

public class MobileDataController {

    /**
     * 设置移动数据连接状态
     */
    public static void setMobileDataEnabled(boolean enabled) {
        try {
            final ConnectivityManager conMgr = (ConnectivityManager) KKFileManagerApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing method, a denied permission or an invocation error all land in the catch,
            // so the call then changes nothing.
            final Method setMobileDataEnabledMethod = conMgr.getClass().getMethod("setMobileDataEnabled", boolean.class);
            setMobileDataEnabledMethod.invoke(conMgr, enabled);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("移动数据设置错误: " + e.toString());
        }
    }

    /**
     * 获得移动数据连接状态
     * @return true表示开启；false表示关闭
     */
    public static boolean isMobileDataEnabled() {
        try {
            final ConnectivityManager conMgr = (ConnectivityManager) KKFileManagerApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final Method getMobileDataEnabledMethod = conMgr.getClass().getMethod("getMobileDataEnabled");
            return (Boolean) getMobileDataEnabledMethod.invoke(conMgr);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("得到移动数据状态出错");
            // Any failure reports false, so a caller that disables data only when it is on will
            // skip the change.
            return false;
        }
    }
}
