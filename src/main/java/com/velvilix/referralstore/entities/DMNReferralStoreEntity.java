/*
 * Holds the request settings read by DMNReferralStoreUtils.getConfigGCSJSON when it builds the
 * configuration URL; it has no logic beyond getters and setters.
 */
package com.velvilix.referralstore.entities;

public class DMNReferralStoreEntity {
    /**
     * Base URL the query string is appended to; it must be non-null, since a StringBuffer cannot
     * be built from null.
     */
    private String gcsUrl;
    /**
     * Sent as product_id.
     */
    private String appId;
    private String disneyId;
    /**
     * language is sent as locale and pixelDensity as device_pixel_ratio; an unset string appears
     * in the URL as the text "null".
     */
    private String language, deviceType, dimensions, pixelDensity;
    /**
     * Sent as view_height and view_width; unset values default to 0.
     */
    private int height, width;
    private String dmoUserId;
    /**
     * location is sent under its own name, unencoded.
     */
    private String location, userAgentStr;
    private boolean enableDebugLog;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getDisneyId() {
        return disneyId;
    }

    public void setDisneyId(String disneyId) {
        this.disneyId = disneyId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDimensions(String dimensions) {
        this.dimensions = dimensions;
    }

    public String getDimensions() {
        return dimensions;
    }

    public void setPixelDensity(String pixelDensity) {
        this.pixelDensity = pixelDensity;
    }

    public String getPixelDensity() {
        return pixelDensity;
    }

    public String getDmoUserId() {
        return dmoUserId;
    }

    public void setDmoUserId(String dmoUserId) {
        this.dmoUserId = dmoUserId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUserAgentStr() {
        return userAgentStr;
    }

    public void setUserAgentStr(String userAgentStr) {
        this.userAgentStr = userAgentStr;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getGcsUrl() {
        return gcsUrl;
    }

    public void setGcsUrl(String gcsUrl) {
        this.gcsUrl = gcsUrl;
    }

}
