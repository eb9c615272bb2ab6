// Stand-in for the Facebook Android SDK 3.x (com.facebook.HttpMethod), which no registry serves.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE,
}
