/*
 * Robolectric tests of a device-utility extension that check the host's output lines for returns,
 * events, dialogs and received broadcasts. Most tests use run, which loads the extension and then
 * runs the test's lines on the same host. The device-info and referrer tests write their own
 * extension line. The device-info test first sets the Android ID, and the referrer test first
 * sends a broadcast and loads a UA context.
 */
package com.alretix.labsextensions;

import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;

import com.alretix.host.HostScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LabsExtensionTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The extension line runs first in a separate run call, so every test's lines see an already
     * loaded extension.
     */
    private HostScript run(String... lines) throws Exception {
        HostScript host = new HostScript();
        host.run("extension com.alretix.labsextensions.LabsExtension");
        host.run(lines);
        return host;
    }

    @Test
    public void isSupported() throws Exception {
        assertTrue(run("call isSupported").has("return isSupported true"));
    }

    @Test
    public void popupLeavesOutEmptyTitleAndReplacesThePrevious() throws Exception {
        // The empty title is printed as title= with nothing after it, and get(0) is the first
        // popup, which must have been dismissed when the second was shown.
        HostScript host = run("call showNativePopup \"T\" \"M\" \"OK\"", "call showNativePopup \"\" \"N\" \"Close\"");
        assertTrue(host.has("dialog title=T message=M buttons=[OK]"));
        assertTrue(host.has("dialog title= message=N buttons=[Close]"));
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    @Test
    public void mediaFollowsMountAndRemoval() throws Exception {
        // Availability is checked before any broadcast, the files dir is read after the mount, and
        // both are queried again after the removal.
        HostScript host = run("call checkMediaAvailability", "broadcast android.intent.action.MEDIA_MOUNTED",
                "call getExternalFilesDir", "broadcast android.intent.action.MEDIA_REMOVED",
                "call checkMediaAvailability", "call getExternalFilesDir");
        // The first check, before any broadcast, must return true, and the check after
        // MEDIA_REMOVED must return false.
        assertEquals(Arrays.asList("return checkMediaAvailability true", "return checkMediaAvailability false"),
                host.lines("return checkMediaAvailability"));
        // While mounted, the external files dir is returned, and after removal the internal files
        // dir is.
        assertTrue(host.has("return getExternalFilesDir " + quote(app.getExternalFilesDir(null).getAbsolutePath())));
        assertTrue(host.has("return getExternalFilesDir " + quote(app.getFilesDir().getAbsolutePath())));
        // Exactly three StatusReceived events must appear over the whole script.
        assertEquals(3, host.lines("event MediaStatusEvent.StatusReceived").size());
    }

    private static String quote(String path) {
        // Escapes every slash to match the printed return, so /a/b becomes "\/a\/b" including the
        // quotes.
        return "\"" + path.replace("/", "\\/") + "\"";
    }

    @Test
    public void mockMediaAvailability() throws Exception {
        assertTrue(run("call mockMediaAvailability").has("event MediaStatusEvent.MockStatusReceived"));
    }

    @Test
    public void deviceInfoHashesAndOdin() throws Exception {
        HostScript host = new HostScript();
        // Set in secure settings before the extension is loaded, so getDeviceInfo must report it
        // back unchanged.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        host.run("extension com.alretix.labsextensions.LabsExtension", "call getDeviceInfo", "call getUserId");
        String info = host.lines("return getDeviceInfo").get(0);
        // get(0) is the first getDeviceInfo return; it must name the DeviceInfo class and then
        // open a JSON object.
        assertTrue(info.startsWith("return getDeviceInfo com.alretix.labsextensions.DeviceInfo {"));
        // AES-128/ECB, all-zero key, of the zero-padded fallback "000000000000000" and of the MAC
        assertTrue(info.contains("\"IMEI\":\"3d096a95863f0c41a156edd17d999c8f\""));
        // IMEI and deviceID must carry the same value.
        assertTrue(info.contains("\"deviceID\":\"3d096a95863f0c41a156edd17d999c8f\""));
        assertTrue(info.contains("\"mac\":\"a182ffc8a217108b2af1d2cf2536929aba30a6796e2afd25d1c25a064ad7d02b\""));
        assertTrue(info.contains("\"androidID\":\"9774d56d682e549c\""));
        assertTrue(info.contains("\"odin\":\"41e29575c7361b2924f701502ca6d932b45b9e51\""));
        // For these keys only presence is checked, not value, and the key is passed as the
        // assertion message so a failure names it.
        for (String property : new String[] {"name", "systemName", "systemVersion", "model", "localizedModel", "platform",
                "openUdid", "carrier", "country", "language"}) {
            assertTrue(property, info.contains("\"" + property + "\":"));
        }
        // getUserId must return the same odin value that getDeviceInfo reported.
        assertTrue(host.has("return getUserId \"41e29575c7361b2924f701502ca6d932b45b9e51\""));
    }

    @Test
    public void clipboardHoldsTheLastText() throws Exception {
        // Both calls must return true, and the clipboard read afterwards must hold only the second
        // text.
        HostScript host = run("call setClipboardString \"one\"", "call setClipboardString \"two\"");
        assertEquals(2, host.lines("return setClipboardString true").size());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("two", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void initCrittercism() throws Exception {
        // The crash-reporting init must log the app id it was given.
        assertTrue(run("call initCrittercism \"app-1\"").has("Crittercism: crash reporting started for app id app-1"));
    }

    @Test
    public void headsetUnplugOnlyOnStateZero() throws Exception {
        // state=0 must give an unplug event of true and state=1 one of false, in that order.
        HostScript host = run("call initHeadsetPlug", "broadcast android.intent.action.HEADSET_PLUG state=0",
                "broadcast android.intent.action.HEADSET_PLUG state=1");
        assertEquals(Arrays.asList("event Action.HeadsetUnplugReceived true", "event Action.HeadsetUnplugReceived false"),
                host.lines("event Action.HeadsetUnplugReceived"));
    }

    @Test
    public void ringerModeNormalOnly() throws Exception {
        // 2 is AudioManager.RINGER_MODE_NORMAL and 1 is RINGER_MODE_VIBRATE; only the first must
        // yield true.
        HostScript host = run("broadcast android.media.RINGER_MODE_CHANGED android.media.EXTRA_RINGER_MODE=2",
                "broadcast android.media.RINGER_MODE_CHANGED android.media.EXTRA_RINGER_MODE=1");
        assertEquals(Arrays.asList("event AudioManager.RingerModeReceived true", "event AudioManager.RingerModeReceived false"),
                host.lines("event AudioManager.RingerModeReceived"));
    }

    @Test
    public void isBrowserAvailable() throws Exception {
        // This environment must report no browser.
        assertTrue(run("call isBrowserAvailable").has("return isBrowserAvailable false"));
    }

    @Test
    public void audioFocusIsGrantedAgainAfterAbandon() throws Exception {
        // Gaining focus again after abandoning it must return true a second time, while abandoning
        // returns null.
        HostScript host = run("call audioGainFocus", "call audioAbandonFocus", "call audioGainFocus");
        assertEquals(2, host.lines("return audioGainFocus true").size());
        assertTrue(host.has("return audioAbandonFocus null"));
    }

    @Test
    public void getOpenGLInfo() throws Exception {
        // The left part of the bar-separated string is null here, and the right part is
        // Build.MODEL.
        assertTrue(run("call getOpenGLInfo").has("return getOpenGLInfo \"null|" + android.os.Build.MODEL + "\""));
    }

    @Test
    public void exitGame() throws Exception {
        // After exitGame the host must record exit 0, and the following isSupported call must
        // leave no return line.
        HostScript host = run("call exitGame", "call isSupported");
        assertTrue(host.has("exit 0"));
        assertFalse(host.has("return isSupported"));
    }

    @Test
    public void referrerBeforeAndAfterUaInitialize() throws Exception {
        HostScript host = new HostScript();
        // The referrer broadcast sent before loading must be reported as abc during uaInitialize,
        // before that call's null return. The later broadcast must be reported as def.
        host.run("broadcast com.android.vending.INSTALL_REFERRER referrer=utm_source%3Dx&referrer=abc",
                "extension com.alretix.labsextensions.LabsExtension UA", "call uaInitialize",
                "broadcast com.android.vending.INSTALL_REFERRER referrer=def");
        List<String> seen = new ArrayList<String>();
        // Keeps only UAController events and uaInitialize returns, in output order, so the
        // expected list checks their sequence.
        for (String line : host.output) {
            if (line.startsWith("event UAController") || line.startsWith("return uaInitialize")) {
                seen.add(line);
            }
        }
        assertEquals(Arrays.asList("event UAController.AppiaReceived abc", "return uaInitialize null",
                "event UAController.AppiaReceived def"), seen);
    }
}
