/*
 * Derives device identifiers: the IMEI and the Wi-Fi MAC address are each read from a system
 * service, hashed with md5 and upper-cased. An empty string comes back whenever a permission is
 * missing or a step throws. When the system reports a placeholder MAC, the MAC path falls back to
 * scanning network interfaces. A static debug flag, set through setDebug, gates only the log
 * helper.
 */
package com.garnovan.cqll.legend.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

public class DeviceUtils {

    public static String TAG = "WebviewJuHepro";
    /**
     * Off by default, so log stays silent until setDebug(true) is called.
     */
    private static boolean debug = false;

    /**
     * Returns the value just stored, which always equals the argument.
     */
    public static boolean setDebug(boolean debug) {
        DeviceUtils.debug = debug;
        return DeviceUtils.debug;
    }

    public static void log(String TAG,String message){
        if (debug){
            Log.d(TAG,""+message);
        }
    }


    /**
     * 获取手机IMEI号的MD5值（大写），无权限或失败时返回空串
     */
    public static String getImei(Context context){
        // A null device ID makes md5 throw on getBytes; the catch then yields an empty string.
        try {
            if (hasPhoneStatePermission(context)){
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                return md5(deviceId).toUpperCase();
            }else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean hasPhoneStatePermission(Context context) {
        // From Android M onward this permission is granted at runtime and must be checked; earlier
        // versions grant it at install time, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED;
        }else {
            return true;
        }
    }




    /**
     * 获取手机MAC地址的MD5值（大写），失败时返回空串
     */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        //系统返回占位地址02:00:00:00:00:00时，改从网络接口读取wlan0的MAC地址
        if (info!=null){
            try {
                String mac = info.getMacAddress();
                Log.d("mac","mac:"+mac);
                String temp = mac;
                // If no wlan0 address is found, the placeholder itself is hashed instead of
                // returning empty.
                if (mac!= null && TextUtils.equals(mac,"02:00:00:00:00:00")){
                    temp = getLocalMacAddress();
                    Log.d("mac","temp:"+temp);
                    if (TextUtils.isEmpty(temp)){
                        temp = mac;
                    }
                }
                return md5(temp).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    public static String getLocalMacAddress(){
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            // Every interface with a hardware address is formatted and logged, but only the one
            // named wlan0 is returned.
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                byte[] bytes = networkInterface.getHardwareAddress();
                if(bytes == null || bytes.length == 0){
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for(int i = 0; i < bytes.length; ++i){
                    // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x0A,
                    // 0x1B give "0A:1B:" before the trailing colon is dropped.
                    builder.append(String.format("%02X:",bytes[i]));
                }
                if(builder.length() > 0){
                    builder.deleteCharAt(builder.length() - 1);  // 去除最后的冒号
                }
                String macAddress = builder.toString();
                Log.d("mac", "interfaceName=" + networkInterface.getName() + ", mac=" + macAddress);
                if (TextUtils.equals(networkInterface.getName(),"wlan0")){
                    return macAddress;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String md5(String text) throws NoSuchAlgorithmException {
        MessageDigest algorithm = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so non-ASCII input hashes according to it.
        byte[] hashOut = algorithm.digest(text.getBytes());
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < hashOut.length; i++) {
            String hex = Integer.toHexString(0xff & hashOut[i]);
            // Pads single-digit bytes, e.g. 0x05 gives "5" and becomes "05", so the result is
            // always 32 lowercase hex characters.
            if (hex.length() < 2)
                hexString.append(0);
            hexString.append(hex);
        }
        return hexString.toString();
    }
}
