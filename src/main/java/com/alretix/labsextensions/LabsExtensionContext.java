/*
 * Supplies the AIR runtime with the native functions of the default, non-"UA" context, keyed by
 * the names ActionScript passes when calling into the extension. A new map with new handler
 * objects is built each time getFunctions runs. dispose does nothing, so no shared controller is
 * released when this context goes away.
 */
package com.alretix.labsextensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.alretix.labsextensions.crittercism.InitCrittercism;
import com.alretix.labsextensions.functions.AudioAbandonFocus;
import com.alretix.labsextensions.functions.AudioGainFocus;
import com.alretix.labsextensions.functions.CheckMediaAvailability;
import com.alretix.labsextensions.functions.ExitGame;
import com.alretix.labsextensions.functions.GetDeviceInfo;
import com.alretix.labsextensions.functions.GetExternalFilesDir;
import com.alretix.labsextensions.functions.GetOpenGLInfo;
import com.alretix.labsextensions.functions.GetUserId;
import com.alretix.labsextensions.functions.InitHeadsetPlug;
import com.alretix.labsextensions.functions.IsBrowserAvailable;
import com.alretix.labsextensions.functions.IsSupportedFunction;
import com.alretix.labsextensions.functions.MockMediaAvailability;
import com.alretix.labsextensions.functions.SetClipBoardStringFunction;
import com.alretix.labsextensions.functions.ShowNativePopup;

import java.util.HashMap;
import java.util.Map;

public class LabsExtensionContext extends FREContext {

    private String tag = "com.alretix.labsextensions.LabsExtensionContext";
    private static final String KEY =  "LabsExtensionContext";

    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Fifteen entries; keys are case-sensitive and must match the ActionScript call exactly,
        // e.g. "setClipboardString" is served by SetClipBoardStringFunction despite the differing
        // capitals.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put("isSupported", new IsSupportedFunction());
        functions.put("showNativePopup", new ShowNativePopup());
        functions.put("checkMediaAvailability", new CheckMediaAvailability());
        functions.put("getExternalFilesDir", new GetExternalFilesDir());
        functions.put("mockMediaAvailability", new MockMediaAvailability());
        functions.put("getDeviceInfo", new GetDeviceInfo());
        functions.put("getUserId", new GetUserId());
        functions.put("setClipboardString", new SetClipBoardStringFunction());
        functions.put("initCrittercism", new InitCrittercism());
        functions.put("exitGame", new ExitGame());
        functions.put("initHeadsetPlug", new InitHeadsetPlug());
        functions.put("isBrowserAvailable", new IsBrowserAvailable());
        functions.put("audioGainFocus", new AudioGainFocus());
        functions.put("audioAbandonFocus", new AudioAbandonFocus());
        functions.put("getOpenGLInfo", new GetOpenGLInfo());

        return functions;
    }

    /**
     * Returns the tag, the fully qualified class name as text.
     */
    public String getIdentifier() {
        return this.tag;
    }

    /**
     * Package-visible constant holding the text "status".
     */
    static final String STATUS = "status";

}
