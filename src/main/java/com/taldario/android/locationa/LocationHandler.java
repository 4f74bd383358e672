/*
 * Collects device location and turns it into a city and an address. A round starts in doLocation:
 * under DDApplication.isEm a fixed test fix goes straight to getBaiduXy; otherwise the
 * application's location client is started. Fixes arrive through onLocationChanged and
 * updateLocation. Each accepted fix is saved to SharedPreferences, its address is cached in a
 * locationcache SQLite table keyed by longitude and latitude, and getBaiduXy asks the Baidu
 * reverse-geocoding web service for a city code and name. A process-wide singleton made by
 * instance() owns the shared AQuery and static result fields such as lastLocation,
 * locationcityAddr, locationcityid and cityName_loc. Results leave as Messages whose Bundle
 * carries an action key, and through optional listeners; destory ends the round.
 */
package com.taldario.android.locationa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.LocationClient;
import com.taldario.act.DDApplication;
import com.taldario.util.DBService;
import com.taldario.util.SqlQueryHelper;

import framework.util.DdUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends Handler so that updateLocation and updateMessage can queue their results as Messages on
 * the looper thread this handler was created on.
 */
public class LocationHandler extends Handler {
    /**
     * 定位时候使用的坐标类型 此类型为中国使用
     */
    public static final String CHINAXNAME = "chinax";

    /**
     * Preference key for the fix's getRealLatitude value, written by saveLocation; CHINAXNAME
     * holds getRealLongitude.
     */
    public static final String CHINAYNAME = "chinay";

    public static final String GPS = "gps";

    /**
     * Preference flag that saveLocation sets to true whenever it stores a fix.
     */
    public static final String HASLOCATIONNAME = "hasLocation";

    /**
     * 缓存里的真实地址
     */
    public static final String LOCALADDRNAME = "localaddrname";

    public static final String NETWORK = "network";

    /**
     * 真实坐标x
     */
    public static final String REALXNAME = "realX";

    /**
     * 真实坐标y
     */
    public static final String REALYNAME = "realY";


    /**
     * City name from the last reverse-geocoding reply that parsed; it stays empty until one does.
     */
    public static String cityName_loc = "";

    /**
     * Borrowed from DDApplication in startLocation1 and stopped in destory; it stays null until a
     * round has started from an Activity context.
     */
    private LocationClient mLocationClient;

    /**
     * Singleton set by instance(); getBaiduXy also forwards fixes to it.
     */
    private static LocationHandler handler = null;


    /**
     * Filled by getPrimaryKey in the public constructor; the private constructor leaves it
     * unchanged.
     */
    public static String primaryKey = "";

    /**
     * sharedPreferces表的名字
     */
    public static String SHAREDPREFERENCDSNAME = "taldario";

    /**
     * 用户存放最后一次的手机定位
     */
    public static MyLocation lastLocation = null;

    /**
     * Static twin of lastKnownLocation, kept in step by setLastLocation and saveLocation.
     */
    public static MyLocation staticLastKnowLocation = null;


    private Context mContext = null;
    private LocationManager locationManager = null;
    private TelephonyManager telephoneManager = null;
    private WifiManager wifiManager = null;

    /**
     * 最后的可用的定位
     */
    private MyLocation lastKnownLocation = null;

    /**
     * 是否需要显示日志
     */
    private boolean needLog = false;

    /**
     * 由宿主提供的地址监听者
     */
    private OnGetLocationListener getLocationListener = null;

    private OnGetRealAddressListener getRealAddressListener = null;

    /**
     * Receives the city number from setCityId.
     */
    private OnGetCityNoListener onGetCityNoListener = null;

    /**
     * Filled lazily from DDApplication.getInstance() by getCommonApplication.
     */
    private Application commonApplication = null;

    /**
     * 默认定位坐标y
     */
    public double defaultLatitude = -1;
    /**
     * 默认定位坐标x
     */
    public double defaultLongitude = -1;

    /**
     * 用来保存设备集合信息
     */
    private DeviceManager deviceManager;

    /**
     * 是否一直跟新坐标
     */
    private boolean keepUpdateLocation = true;

    /**
     * Set to true by doLocation and back to false by destory.
     */
    public boolean islocation = false;

    public Context activity;

    public String[] cityInfo;

    private boolean isNoAddrInLocation2;
    double lat2;
    private String latitudeString;
    double lon2;
    private String longitudeString;

    public int mNumSatellites = 0;

    private SharedPreferences preferences;
    private Map<Integer, String> cityMap = null;

    /**
     * Gets the system services and the preferences file, then probes the locationcache table. If
     * the probe query throws, for example because the table does not exist, the table is dropped
     * and recreated with columns _id, cityid, x, y and addr. The cursor and the database are
     * closed in finally on both paths.
     */
    public LocationHandler(Context context) {
        mContext = context;
        deviceManager = new DeviceManager();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        telephoneManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        preferences = context.getSharedPreferences(SHAREDPREFERENCDSNAME, Activity.MODE_PRIVATE);
        // Must run after telephoneManager is assigned, because getPrimaryKey reads the device id
        // from it.
        primaryKey = getPrimaryKey(context);
        Cursor cs = null;
        try {
            cs = SqlQueryHelper.getinstance(mContext).executeQuery("select _id from locationcache limit 1");
        } catch (Exception e) {
            DdUtil.log("创建数据库locationcache");
            // Dropping first lets the create succeed even when a table of that name already
            // exists.
            SqlQueryHelper.getinstance(mContext).execute("DROP TABLE IF EXISTS locationcache");
            SqlQueryHelper.getinstance(mContext).execute("create table locationcache(_id integer primary key autoincrement,cityid integer,x nvarchar(30), y nvarchar(30),addr nvarchar(100) )");
        } finally {
            if (cs != null)
                cs.close();
            // Runs after the recreate path as well, so the database is always closed before the
            // constructor returns.
            SqlQueryHelper.getinstance(mContext).closeDb();
        }
    }

    /**
     * Used by the two-argument instance(). It overwrites the static SHAREDPREFERENCDSNAME for the
     * whole process before opening preferences. Unlike the public constructor, it neither derives
     * primaryKey nor checks the locationcache table.
     */
    private LocationHandler(Context context, String sharename) {
        mContext = context;
        deviceManager = new DeviceManager();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        telephoneManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        SHAREDPREFERENCDSNAME = sharename;
        preferences = context.getSharedPreferences(SHAREDPREFERENCDSNAME, Activity.MODE_PRIVATE);
    }

    public Context getActivity() {
        return activity;
    }

    public void setActivity(Context ac) {
        this.activity = ac;
    }

    /**
     * Under DDApplication.isEm no hardware is used: a fixed latitude and longitude with the
     * address "test" go straight to getBaiduXy, with null so that lastLocation itself is used.
     * Otherwise the client starts only when mContext is an Activity; with any other Context
     * nothing starts.
     */
    private void startLocation1() {
        if (DDApplication.isEm) {
            lastLocation = new MyLocation();
            lastLocation.setLatitude(31.14649);
            lastLocation.setLongitude(121.31188);
            lastLocation.setRealAddress("test");
            getBaiduXy(lastLocation.getLongitude(), lastLocation.getLatitude(), null);
        } else if (mContext instanceof Activity) {
            System.out.println("开始定位");
            Activity act = (Activity) mContext;
            ((DDApplication) act.getApplication()).handler = this;
            mLocationClient = ((DDApplication) act.getApplication()).mLocationClient;
            mLocationClient.start();
        }
    }

    /**
     * Clears the device set and calls disableAllDevice before restarting, so doLocation and
     * onDeviceStatusChange both begin from an emptied set.
     */
    private void updateDevice() {
        deviceManager.deviceSet.clear();
        deviceManager.disableAllDevice();
        startLocation1();
    }

    /**
     * Reached from updateLocation when a fix carries task id -99; it only prints a line.
     */
    private void startLocation2() {
        System.out.println("使用第二套定位系统");
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Copies each top-level key of jsonObj into a HashMap and stores "" when get returns null.
     * Nested objects stay as JSONObject values, which is why getBaiduXy casts addressComponent.
     * Returns null when the object has no keys or when any lookup throws. A null jsonObj also
     * gives null, because the NullPointerException is caught.
     */
    public static HashMap<String, Object> getHashMapFromJson(JSONObject jsonObj) {
        try {
            HashMap<String, Object> item = new HashMap<String, Object>();
            if (jsonObj.names() != null) {
                for (int j = 0; j < jsonObj.names().length(); j++) {
                    if (jsonObj.names() != null) {
                        if (jsonObj.get(jsonObj.names().getString(j)) == null) {
                            item.put(jsonObj.names().getString(j), "");
                        } else {
                            item.put(jsonObj.names().getString(j), jsonObj.get(jsonObj.names().getString(j)));
                        }
                    }
                }
                return item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set before each geocoding request and cleared only in failure, so on this instance at most
     * one successful lookup is made.
     */
    public boolean isGetBaidu = false;

    /**
     * Puts the given coordinates on lastLocation (replaced by my when my is given), forwards my to
     * the singleton's updateLocation, then reverse-geocodes through AQuery. Requires aq, which
     * only instance() assigns. When my is null, lastLocation must already be set, as
     * startLocation1 does. The request sends latitude first, although the parameters take
     * longitude first.
     */
    public void getBaiduXy(double lng, double lat, final MyLocation my) {
        if (!isGetBaidu) {
            if (my != null)
                lastLocation = my;
            lastLocation.setLon_baidu(lng);
            lastLocation.setLat_baidu(lat);
            isGetBaidu = true;
            // Skipped when my is null, as on the isEm path, so the fixed test fix is never passed
            // through updateLocation.
            if (handler != null && my != null) handler.updateLocation(my);
            aq.ajax("http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&location=" + lat + "," + lng + "&output=json&pois=0",
                    JSONObject.class, new AjaxCallback<JSONObject>() {

                        @Override
                        public void callback(String url, JSONObject j, AjaxStatus status) {
                            try {
                                // Expects result.cityCode and result.addressComponent.city. For
                                // example, cityCode "289" writes 289 to localcityid. A missing
                                // piece jumps to the catch; any write made before the failure
                                // stays.
                                HashMap<String, Object> result = getHashMapFromJson(j
                                        .getJSONObject("result"));

                                //更新城市ID
                                DdUtil.writePreferencesInt(mContext, "localcityid", Integer.parseInt(result.get("cityCode").toString()));

                                cityName_loc = ((JSONObject) result.get("addressComponent")).getString("city");
                                DdUtil.log("cityName_loc:" + cityName_loc);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // super.callback runs even when parsing failed.
                            super.callback(url, j, status);
                        }

                        @Override
                        public void failure(int code, String message) {
                            // Clearing the flag lets the next getBaiduXy call try the lookup
                            // again.
                            isGetBaidu = false;
                            super.failure(code, message);
                        }
                    });
        }
    }

    /**
     * Accepts a fix only when latitude and longitude both lie strictly between 0 and 1000. For
     * example, 31.2/121.4 passes, while 0 or a negative value is dropped without any message. Task
     * id -99 goes to startLocation2. Any other fix is saved and its address resolved; the listener
     * is called when an address is found, and an UPDATE_LOCATION message is sent.
     */
    public void updateLocation(MyLocation location) {
        Message msg = new Message();
        Bundle b = new Bundle();

        b.putString("action", "UPDATE_LOCATION");

        if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0 && location.getLatitude() < 1000 && location.getLongitude() < 1000) {
            // 是第二套定位系统
            if (location.getTaskId() == -99) {
                startLocation2();
            } else {
                // Only the first accepted fix becomes lastLocation here; after that, lastLocation
                // changes only through its address below or in getBaiduXy.
                if (lastLocation == null)
                    lastLocation = location;
                // 去本地数据库中查找信息
                DdUtil.log("baidu:" + location.getLatitude() + "," + location.getLongitude());

                try {
                    // Saving comes first, so lastKnownLocation and the preferences are updated
                    // even if the database steps below throw.
                    saveLocation(location);
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    // getAddrFromDb returns the static locationcityAddr. That can still hold an
                    // earlier fix's address when neither this fix nor the cache supplies one.
                    if (getAddrFromDb(location.getRealAddress(), lon, lat) != null) {
                        // The literal string "null" is treated the same as a missing address.
                        if (locationcityAddr != null && !"null".equals(locationcityAddr)) {
                            lastLocation.setRealAddress(locationcityAddr);
                            b.putString("realAddress", locationcityAddr);
                        } else {
                            if (location.getRealAddress() != null)
                                b.putString("realAddress", location.getRealAddress());
                        }
                        DdUtil.log("baidu:realAddress:" + locationcityAddr);
                        if (getLocationListener != null) {
                            getLocationListener.onGetLocation(location);
                        }
                    }

                    // Only logs; the fix is still sent below.
                    if (!keepUpdateLocation) {
                        DdUtil.log("keepUpdateLocation为false");
                    }
                    b.putDouble("latitude", lat);
                    b.putDouble("longitude", lon);
                    b.putInt("taskId", location.getTaskId());
                    b.putString("deviceName", location.getDeviceName());
                    msg.setData(b);
                    // Queues the message for this Handler's handleMessage; receivers tell the
                    // message kinds apart by the action key.
                    this.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    int locationCount = 0;
    /**
     * 是否不停止定位
     */
    private boolean isNoStop = false;

    /**
     * Counts city lookups while isNoStop is false. On the second one it resets the count and calls
     * destory, so a round ends after two city numbers.
     */
    private void dealCount() {
        if (!isNoStop) {
            locationCount++;
            DdUtil.log("baidu-locationCount:" + locationCount);
            if (locationCount == 2) {
                locationCount = 0;
                DdUtil.log("baidu-locationCount:停止定位");
                destory();
            }
        }
    }

    public void setLocalMap(final double latitude, final double longitude, final String addr) {
    }

    /**
     * Acts only when cityInfo has exactly two entries and the first parses to a number other than
     * 0 and -1. For example, {"289", name} writes 289 to the cache row for this point, to
     * localcityid and to locationcityid, writes the name to localcityname, notifies the listener
     * and counts toward dealCount. A non-numeric first entry throws NumberFormatException to the
     * caller.
     */
    private void setCityId(final double latitude, final double longitude, final String addr, final String[] cityInfo) {
        if (cityInfo != null && cityInfo.length == 2 && cityInfo[0] != null && cityInfo[0].length() > 0 && Integer.parseInt(cityInfo[0]) != 0 && Integer.parseInt(cityInfo[0]) != -1) {
            setCityIdToDb(Integer.parseInt(cityInfo[0]), addr, longitude, latitude);
            DdUtil.writePreferencesInt(mContext, "localcityid", Integer.parseInt(cityInfo[0]));
            DdUtil.writePreferences(mContext, "localcityname", cityInfo[1]);
            locationcityid = Integer.parseInt(cityInfo[0]);
            if (onGetCityNoListener != null) {
                onGetCityNoListener.onGetCityNo(Integer.parseInt(cityInfo[0]));
            }
            dealCount();
            showMessage("取到了城市号：" + cityInfo[0] + ":" + cityInfo[1]);
        }
    }

    public boolean isKeepupLoationUntilLocated() {
        return isKeepupLoationUntilLocated;
    }

    public void setOnGetCityNoListener(OnGetCityNoListener onGetCityNoListener) {
        this.onGetCityNoListener = onGetCityNoListener;
    }

    public void setKeepupLoationUntilLocated(boolean isKeepupLoationUntilLocated) {
        this.isKeepupLoationUntilLocated = isKeepupLoationUntilLocated;
    }

    public boolean isNotifyAddressChange() {
        return isNotifyAddressChange;
    }

    public void setNotifyAddressChange(boolean isNotifyAddressChange) {
        this.isNotifyAddressChange = isNotifyAddressChange;
    }

    /**
     * 是否需要在保持定位直到定位成功，默认true
     */
    private boolean isKeepupLoationUntilLocated = true;

    /**
     * 位置发生变更是否需要通知地理变更，默认true
     */
    private boolean isNotifyAddressChange = true;

    /**
     * Cleared by refreshLocation; otherwise it is set and read only through its accessors.
     */
    private MyLocation lastOriginalLocation = null;


    public boolean isNeedLog() {
        return needLog;
    }

    public void setNeedLog(boolean needLog) {
        this.needLog = needLog;
    }

    /**
     * Logs every time, unlike showMessage, which checks needLog first.
     */
    public void logCont(String msg) {
        DdUtil.log(msg);
    }

    /**
     * Falls back to DDApplication.getInstance() once and caches the result.
     */
    public Application getCommonApplication() {
        if (commonApplication == null) {
            commonApplication = DDApplication.getInstance();
        }
        return commonApplication;
    }

    public void setCommonApplication(Application application) {
        this.commonApplication = application;
    }


    public MyLocation getLastOriginalLocation() {
        return lastOriginalLocation;
    }

    public void setLastOriginalLocation(MyLocation lastOriginalLocation) {
        this.lastOriginalLocation = lastOriginalLocation;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * aq is assigned when the singleton is created. getBaiduXy depends on it.
     */
    public static LocationHandler instance(Context context) {
        // Only the first call creates the handler and AQuery. Later calls return the same instance
        // and ignore context, so the handler keeps the first caller's Context.
        if (handler == null) {
            handler = new LocationHandler(context);
            aq = new AQuery(context);
        }
        return handler;
    }

    /**
     * sharename is used only on the first call, when the handler is created. Every call, unlike
     * the one-argument form, rebinds mContext to the given context.
     */
    public static LocationHandler instance(Context context, String sharename) {
        if (handler == null) {
            handler = new LocationHandler(context, sharename);
            aq = new AQuery(context);
        }
        handler.mContext = context;
        return handler;
    }

    public static AQuery aq;


    public void setSharePrefrenceName(String sharename) {

    }

    public void setDefalutLatitude(double defaultLatitude) {
        this.defaultLatitude = defaultLatitude;
    }

    public void setDefaultLongitude(double defaultLongitude) {
        this.defaultLongitude = defaultLongitude;
    }

    /**
     * 强制刷新地理定位
     */
    public void refreshLocation(boolean requestlocaton) {
        // Clearing both stored fixes makes the next setLastLocation store the new object itself
        // instead of copying coordinates into the old ones.
        setLastLocation(null);
        setLastOriginalLocation(null);
        doLocation();
    }

    /**
     * Tries identifiers in order: the telephony device id; the SIM serial when that id is null or
     * at most two characters; then the Wi-Fi MAC address when the value is still null or shorter
     * than two. An exception stops the chain with whatever was read so far.
     */
    public String getPrimaryKey(Context ctx) {
        String tmDevice = "";
        try {
            tmDevice = telephoneManager.getDeviceId();
            if (tmDevice == null || tmDevice.length() <= 2)
                tmDevice = telephoneManager.getSimSerialNumber();
            if (tmDevice == null || tmDevice.length() < 2) {
                WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                tmDevice = wifiInf.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Final fallback: the current time in milliseconds as a decimal string. The key is never
        // null, but in this case it differs from run to run.
        if (tmDevice == null || tmDevice.length() < 2) tmDevice = System.currentTimeMillis() + "";

        return tmDevice;
    }


    public WifiManager getWifiManager() {
        return wifiManager;
    }


    public void setWifiManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }


    /**
     * Passes the value to each device only when it changes; repeating the same value does nothing.
     */
    public void setKeepUpdateLocation(boolean keepUpdateLocation) {
        if (this.keepUpdateLocation != keepUpdateLocation) {
            this.keepUpdateLocation = keepUpdateLocation;
            List<LocationDevice> devicelist = deviceManager.getDeviceList();
            for (LocationDevice device : devicelist) {
                device.keepUpdateLocation(keepUpdateLocation);
            }
        }
    }


    /**
     * Marks a round as active, resets and restarts the client through updateDevice, then asks each
     * listed device to locate and logs it as available.
     */
    public void doLocation() {
        islocation = true;
        updateDevice();
        List<LocationDevice> devicelist = deviceManager.getDeviceList();
        for (LocationDevice device : devicelist) {
            device.doLocation();
            showMessage(device.getDeviceName() + "目前可用");
        }
    }

    public void showMessage(String message) {
        if (needLog) {
            DdUtil.log(message);
        }

    }


    public void setOnGetLocationListener(
            OnGetLocationListener onGetLocationListener) {
        this.getLocationListener = onGetLocationListener;
    }


    public void setOnGetRealAddressListener(
            OnGetRealAddressListener onGetRealAddressListener) {
        this.getRealAddressListener = onGetRealAddressListener;
    }

    /**
     * Reads from this handler's preferences file and returns -1 when the key is absent.
     */
    public int getLocalCityNo() {
        return preferences.getInt("localcityid", -1);
    }


    public LocationManager getLocationManager() {
        return locationManager;
    }


    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * Static results of the latest address and city lookups, written by getAddrFromDb,
     * setCityIdToDb and setCityId and read by updateLocation.
     */
    public static String locationcityAddr = null;
    public static String locationcityName = null;
    /**
     * Holds 0 until a city id is found.
     */
    public static int locationcityid;


    /**
     * Entry point for new fixes; all filtering happens in updateLocation.
     */
    public void onLocationChanged(final MyLocation location) {

        updateLocation(location);

    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so an address stays inside its SQL string literal; for
        // example, a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * With no address (null or "null"), it asks DBService.getAddr for lon,lat and copies any
     * cityid and addr it gets into the statics; missing keys leave them unchanged. With an
     * address, it stores that address and updates or inserts the locationcache row whose x and y
     * match. Returns locationcityAddr in both cases.
     */
    private String getAddrFromDb(String addr, double lon, double lat) {
        if (addr == null || "null".equals(addr)) {
            HashMap<String,String> item= DBService.getinstance(mContext).getAddr(lon,lat);
                String address=item.get("addr");
                String cityid=item.get("cityid");
                if (cityid!=null)
                    locationcityid = Integer.parseInt(cityid);
                if (address != null) {
                    locationcityAddr = address;
                }

        } else {
            locationcityAddr = addr;
            // The coordinates are written into the SQL text and compared exactly, so a fix that
            // differs in its last digit gets a row of its own.
            int cont = SqlQueryHelper.getinstance(mContext).selectCount("select _id from locationcache where x=" + lon + " and y=" + lat);

            if (cont > 0) {
                SqlQueryHelper.getinstance(mContext).execute("update locationcache set addr='" + escapeSql(addr) + "'  where  x=" + lon + " and  y=" + lat);
            } else {
                // At this point locationcityAddr equals addr, since it was assigned just above.
                SqlQueryHelper.getinstance(mContext).execute("insert into locationcache (x,y,addr) values ('" + lon + "','" + lat + "','" + escapeSql(locationcityAddr) + "')");
            }
        }
        return locationcityAddr;
    }

    /**
     * @param lon    x
     * @param lat    y
     */
    private String setCityIdToDb(int cityid, String addr, double lon, double lat) {
        // Ignores city ids 0 and -1. Otherwise it sets locationcityid and updates or inserts the
        // row for lon,lat. If the count query throws, cont stays 0 and a row is inserted. The
        // update stores addr, while the insert stores the current locationcityAddr. Returns
        // locationcityAddr, not the id.
        if (cityid != 0 && cityid != -1) {
            locationcityid = cityid;
            int cont = 0;
            try {
                cont = SqlQueryHelper.getinstance(mContext).selectCount("select _id from locationcache where x=" + lon + " and y=" + lat);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cont > 0) {
                SqlQueryHelper.getinstance(mContext).execute("update locationcache set addr='" + escapeSql(addr) + "',cityid=" + cityid + " where x=" + lon + " and y=" + lat);
            } else {
                SqlQueryHelper.getinstance(mContext).execute("insert into locationcache (x,y,addr,cityid) values ('" + lon + "','" + lat + "','" + escapeSql(locationcityAddr) + "'," + cityid + ")");

            }
        }
        return locationcityAddr;
    }

    /**
     * null clears both stored fixes. Otherwise the first fix is kept by reference, and later fixes
     * copy only latitude and longitude into it, so that object's other fields, such as its
     * address, stay. Because saveLocation also stores by reference, this copy can change a
     * MyLocation the caller still holds.
     */
    public void setLastLocation(MyLocation location) {
        if (location == null) {
            this.lastKnownLocation = null;
            staticLastKnowLocation = null;
        } else {
            if (lastKnownLocation == null) {
                lastKnownLocation = location;
            } else {
                lastKnownLocation.setLatitude(location.getLatitude());
                lastKnownLocation.setLongitude(location.getLongitude());
            }
            if (staticLastKnowLocation == null) {
                staticLastKnowLocation = location;
            } else {
                staticLastKnowLocation.setLatitude(location.getLatitude());
                staticLastKnowLocation.setLongitude(location.getLongitude());
            }
        }
    }


    /**
     * Returns true only on the first call for this key, because it writes false right after
     * reading; merely checking clears the flag.
     */
    public boolean isFirstRun(Context mthis) {
        boolean isFirstRun = DdUtil.readPreferencesBoolean(mthis,
                "isCreatLocationFirstRun2", true);
        DdUtil.writePreferences(mthis, "isCreatLocationFirstRun2",
                Boolean.valueOf(false));
        return isFirstRun;
    }

    /**
     * A null location changes nothing. Otherwise it stores the fix by reference in
     * lastKnownLocation and staticLastKnowLocation and writes its address and both coordinate
     * pairs to preferences as strings, with hasLocation set to true. Synchronized so that two
     * saves on this instance do not interleave.
     */
    public synchronized void saveLocation(MyLocation location) {
        final Bundle b = new Bundle();
        b.putString("action", "UPDATE_REAL_LOCATION");
        if (location != null) {
            b.putDouble("latitude", location.getLatitude());
            b.putDouble("longitude", location.getLongitude());
            b.putInt("taskId", location.getTaskId());
            b.putString("deviceName", location.getDeviceName());
            b.putString("city", location.getCity());
            b.putString("province", location.getProvince());
            b.putString("district", location.getDistrict());
            b.putString("street", location.getStreet());
            b.putString("streetNo", location.getStreetNo());
            b.putString("reallongitude", location.getRealLongitude() + "");
            b.putString("reallatitude", location.getRealLatitude() + "");
            b.putString("realAddress", location.getRealAddress());
            lastKnownLocation = location;
            staticLastKnowLocation = location;

            try {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(LOCALADDRNAME, location.getRealAddress());
                editor.putString(REALXNAME, String.valueOf(location.getLongitude()));
                editor.putString(REALYNAME, String.valueOf(location.getLatitude()));
                editor.putString(CHINAXNAME, String.valueOf(location.getRealLongitude()));
                editor.putString(CHINAYNAME, String.valueOf(location.getRealLatitude()));
                editor.putBoolean(HASLOCATIONNAME, true);
                // commit writes synchronously; if it throws, the exception is only printed.
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCityMap(Map<Integer, String> cityMap) {
        this.cityMap = cityMap;
    }

    /**
     * Sends a GET_MESSAGE message carrying the text; a null message sends nothing.
     */
    public void updateMessage(String message) {
        final Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("action", "GET_MESSAGE");
        if (message != null) {
            b.putString("message", message);
            msg.setData(b);
            this.sendMessage(msg);
        }
    }


    public TelephonyManager getTelephoneManager() {
        return telephoneManager;
    }


    public void setTelephoneManager(TelephonyManager telephoneManager) {
        this.telephoneManager = telephoneManager;
    }


    /**
     * Any device's status change restarts location through updateDevice, whichever device it was.
     */
    public void onDeviceStatusChange(String deviceName) {
        updateDevice();
    }


    public String getConfigString(int id) {
        return mContext.getResources().getString(id);
    }

    /**
     * Ends a round: clears islocation and the device set, stops the client if one was started,
     * then calls destory on each device the manager still lists. dealCount also calls it after the
     * second city number.
     */
    public void destory() {
        islocation = false;
        deviceManager.deviceSet.clear();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        List<LocationDevice> devicelist = deviceManager.getDeviceList();
        for (LocationDevice device : devicelist) {
            device.destory();
        }
    }

}
