package com.kochava.extensions.android;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Every context type gets a KochavaExtensionContext, and ctxType is not read.
 */
public class KochavaExtension implements FREExtension {
    @Override
    public FREContext createContext(String ctxType) {
        return new KochavaExtensionContext();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }

}
