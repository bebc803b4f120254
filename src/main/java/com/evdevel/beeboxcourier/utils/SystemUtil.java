/*
 * Reads this app's own versionCode and versionName from PackageManager. Any exception is printed
 * and swallowed, leaving the defaults 0 and "".
 */
package com.evdevel.beeboxcourier.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SystemUtil {

    /**
     * 获取版本号
     */
    public static int getVesion(Context context){
        int vesion = 0;
        try {
            //获取管理者
            PackageManager manager = context.getPackageManager();
            //获取指定应用信息
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
            //获取版本号
            vesion = packageInfo.versionCode;
        }catch (Exception e){
            e.printStackTrace();
        }
        return vesion;
    }

    public static String getVersionName(Context context){
        String versionName = "";
        try {
            //获取管理者
            PackageManager manager = context.getPackageManager();
            //获取指定应用信息
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
            //获取版本名
            versionName = packageInfo.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return versionName;
    }
}
