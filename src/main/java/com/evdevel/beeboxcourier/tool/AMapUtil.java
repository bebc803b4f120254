/*
 * Wraps a Baidu LocationClient in one shared object that is also its own listener. startLocation
 * configures and starts the client, and each fix that reaches onReceiveLocation is copied into
 * fields that the getters read. After every fix the stored CallBack is told whether any fix has
 * been received so far. stopLocation stops the client and detaches the listener.
 */
package com.evdevel.beeboxcourier.tool;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class AMapUtil implements BDLocationListener {

    private static AMapUtil instance;

    /**
     * 获取单例
     *
     * @return 返回实例
     */
    public static AMapUtil getInstance() {
        // The first call creates the shared instance, and every later call returns that same
        // object.
        if (instance == null)
            instance = new AMapUtil();
        return instance;
    }

    private LocationClient mLocationClient;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "bd09ll";
    /**
     * Starts false and is only ever set to true, so once one fix has arrived every later callback
     * reports true, even for a null location.
     */
    private boolean state = false;

    //经纬度
    private Double geoLat;
    private Double geoLng;
    private String desc;
    //地址信息
    private String simple;
    private String street;
    private float radius;
    private CallBack callback;

    /**
     * 启动定位
     */
    public void startLocation(Context context, CallBack callback) {
        // Each call replaces mLocationClient with a new client, and stopLocation acts only on the
        // client currently held.
        mLocationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);
        // Address lookup must be on, or the city, district, street and address fields copied in
        // onReceiveLocation have nothing to read.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);
        mLocationClient.start();
        // Only one callback is held at a time; a later call replaces the earlier one.
        this.callback = callback;
    }

    /**
     * 关闭定位
     */
    public void stopLocation() {
        // The null check plus the reset below make repeated calls, or a call before any start, do
        // nothing.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient = null;
        }
    }

    public Double getGeoLat() {
        return geoLat;
    }

    public Double getGeoLng() {
        return geoLng;
    }

    public String getDesc() {
        return desc;
    }

    public String getSimple() {
        return simple;
    }

    public String getStreet() {
        return street;
    }

    public float getRadius() {
        return radius;
    }


    /**
     * 经纬度回调
     *
     * @param location
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            geoLat = location.getLatitude();
            geoLng = location.getLongitude();
            // City and district are joined by one space; for example "A" and "B" give "A B". By
            // Java string concatenation, a null part becomes the text "null".
            simple = location.getCity() + " " + location.getDistrict();
            // Street and street number are joined with no separator.
            street = location.getStreet() + location.getStreetNumber();
            desc = location.getAddrStr();
            radius = location.getRadius();
            state = true;
        }
        // Runs even when location is null, passing whatever state already holds.
        if (callback != null)
            callback.callBack(state);
    }

    /**
     * 定位回调
     */
    public interface CallBack {
        void callBack(boolean stata);
    }
}
