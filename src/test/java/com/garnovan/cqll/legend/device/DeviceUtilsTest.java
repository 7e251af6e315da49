/*
 * Runs the static DeviceUtils helpers under Robolectric, covering debug-gated logging,
 * permission-gated hashed identifiers, the SDK check on the phone-state permission, MAC hashing
 * and md5. Each test first sets shadow state: permissions, device id, MAC, SDK_INT or the debug
 * flag. It then checks the return values, or reads what was logged back through ShadowLog.
 */
package com.garnovan.cqll.legend.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    /**
     * The Robolectric application whose permissions and system services the tests change through
     * shadowOf.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logWritesOnlyWhileDebugIsOn() {
        DeviceUtils.setDebug(false);
        DeviceUtils.log("T", "hidden");
        assertTrue(ShadowLog.getLogsForTag("T").isEmpty());
        DeviceUtils.setDebug(true);
        // A null message must be logged as the text "null" rather than throw. get(0) is this entry
        // because the call made with debug off logged nothing under "T".
        DeviceUtils.log("T", null);
        assertEquals("null", ShadowLog.getLogsForTag("T").get(0).msg);
    }

    @Test
    public void getImeiHashesTheDeviceIdOnlyWithPermission() {
        // This returns empty while the permission is missing, and again while it is granted but no
        // device id is set. Only with id "abc" is a hash returned, the md5 of "abc" in upper case.
        assertEquals("", DeviceUtils.getImei(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("", DeviceUtils.getImei(app));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("abc");
        assertEquals("900150983CD24FB0D6963F7D28E17F72", DeviceUtils.getImei(app));
    }

    @Test
    public void hasPhoneStatePermissionIsTrueBelowM() {
        // With the runner's default SDK the ungranted permission gives false, and with
        // LOLLIPOP_MR1 it gives true. The finally block restores SDK_INT so later tests see the
        // real value.
        assertFalse(DeviceUtils.hasPhoneStatePermission(app));
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            assertTrue(DeviceUtils.hasPhoneStatePermission(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void getMacAddressHashesTheMacOrThePlaceholder() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("AA:BB:CC:DD:EE:FF");
        assertEquals("6393CFC4AB6D416690B21278957AEAB2", DeviceUtils.getMacAddress(app));
        // These machines have no wlan0, so the placeholder itself is hashed.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:00:00:00");
        assertEquals("0F607264FC6318A92B9E13C65DB7CD3C", DeviceUtils.getMacAddress(app));
    }

    @Test
    public void getLocalMacAddressIsEmptyWithoutWlan0() {
        assertEquals("", DeviceUtils.getLocalMacAddress());
        // Every "mac" log entry must pair an interface name with colon-separated uppercase hex
        // bytes. If nothing was logged, the loop passes trivially.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mac")) {
            assertTrue(item.msg, item.msg.matches("interfaceName=.+, mac=[0-9A-F]{2}(:[0-9A-F]{2})*"));
        }
    }

    @Test
    public void md5GivesZeroPaddedLowercaseHex() throws Exception {
        // The digest stays lowercase and is always 32 characters, so bytes below 0x10 keep their
        // leading zero.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceUtils.md5("abc"));
    }
}
