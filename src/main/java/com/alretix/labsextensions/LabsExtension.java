/*
 * Entry point of the AIR extension: createContext builds a UAContext for type "UA" and a
 * LabsExtensionContext for any other type, storing the latest one in a static field that the
 * broadcast receivers read through getContext.
 */
package com.alretix.labsextensions;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StrictMode;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.alretix.labsextensions.ua.UAContext;

public class LabsExtension implements FREExtension {

    private String tag = "com.alretix.labsextensions.LabsExtension";
    private static FREContext context;

    public static FREContext getContext() {
        return  context;
    }

    @Override
    public FREContext createContext(String type) {

        if(type.equals("UA")){
            context = new UAContext();
        }else{
            context = new LabsExtensionContext();
        }
        return context;

    }

    @Override
    public void dispose() {
        // Expects createContext to have run first; clearing the field makes the receivers stop
        // dispatching.
        context.dispose();
        context = null;

    }

    @SuppressLint("NewApi")
    @Override
    public void initialize() {
        // permitAll lifts main-thread StrictMode checks; StrictMode exists only from Gingerbread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
        }
    }
}
