/*
 * A mutable holder of ten string fields. Each starts as null and changes only through its setter,
 * and nothing here checks or converts a value, so every field keeps exactly the text it was given.
 */
package com.velvilix.referralstore.entities;

/**
 * Plain holder for the query fields of a "dmoanalytics" link in the store page.
 */
public class DMNAnalyticsEntity {
    /**
     * None of these fields is final, so later setter calls on the same instance overwrite earlier
     * values.
     */
    private String playerId, placement, creative, offer, type;
    private String grossRevenue, currency, locale, message, url;

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getCreative() {
        return creative;
    }

    public void setCreative(String creative) {
        this.creative = creative;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Revenue is kept as a String, so any numeric parsing is left to whatever reads it.
     */
    public String getGrossRevenue() {
        return grossRevenue;
    }

    /**
     * Any string is accepted, including null or text that is not a number.
     */
    public void setGrossRevenue(String grossRevenue) {
        this.grossRevenue = grossRevenue;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
