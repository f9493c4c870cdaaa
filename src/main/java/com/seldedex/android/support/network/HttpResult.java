/*
 * Holds the status code, headers and parsed JSON body of one HTTP response, as filled in by
 * HttpClient.
 */
package com.seldedex.android.support.network;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public final class HttpResult {
    private ArrayList<Header> headers;
    public int statusCode;
    public JSONObject body;

    public final void addHeader(Header header) {
        // Created on the first add, so the list stays null when no header was ever added.
        if (headers == null) {
            headers = new ArrayList<Header>();
        }
        headers.add(header);
    }
}
