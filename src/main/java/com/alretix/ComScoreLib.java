package com.alretix;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Every context type gets a ComScoreContext, and ctxType is not read.
 */
public class ComScoreLib implements FREExtension {
    @Override
    public FREContext createContext(String ctxType) {
        return new ComScoreContext();
    }

    /**
     * This method is only for cleanup when the neccessary
     */
    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }

}
