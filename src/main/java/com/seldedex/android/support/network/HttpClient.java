/*
 * Performs single HTTP exchanges and packs each outcome into an HttpResult. get fetches through
 * the client from HttpClientProvider, records the status and every response header, and parses the
 * body into a JSONObject. post sends a JSON object URL-encoded on a fresh client and returns only
 * the status and headers. Both methods are static, so they cannot use the Context that a
 * constructed instance holds.
 */
package com.seldedex.android.support.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpClient {
    @SuppressWarnings("unused")
    private Context context;

    public HttpClient(Context context) {
        this.context = context;
    }

    public static HttpResult get(String url) throws IOException, JSONException {
        // A fresh random id for each call tags every message text built during this exchange.
        UUID operationUUID = UUID.randomUUID();

        HttpResult httpResult = new HttpResult();

        new StringBuilder().append(operationUUID).append(" GET: ").append(url);
        new StringBuilder().append(operationUUID).append(" OPTS: 5000, 3000");

        final DefaultHttpClient httpClient = (DefaultHttpClient) HttpClientProvider.getClient();

        // The policy is set on the client object itself, so it stays in force for any later
        // request made through that client.
        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);

        CookieStore cookieStore = httpClient.getCookieStore();
        if(cookieStore != null && cookieStore.getCookies() != null) {
            for(Cookie cookie: cookieStore.getCookies()) {
                new StringBuilder().append(operationUUID).append(" Cookie (existing): ").append(cookie);
            }
        }

        HttpGet request = new HttpGet(url);
        // Asks the server for JSON, since the body is parsed as a JSONObject below.
        request.addHeader("accept", "application/json");

        String userAgent = System.getProperty("http.agent");

        new StringBuilder().append(operationUUID).append(" User-Agent: ").append(userAgent);

        HttpResponse response = httpClient.execute(request);

        int statusCode = response.getStatusLine().getStatusCode();
        new StringBuilder().append(operationUUID).append(" RESPONSE CODE: ").append(statusCode);

        httpResult.statusCode =
                response.getStatusLine().getStatusCode();
        HeaderIterator headerIterator = response.headerIterator();
        while (headerIterator.hasNext()) {
            Header header = headerIterator.nextHeader();
            new StringBuilder().append(operationUUID).append(" Header: ").append(header.toString());
            // Every header is kept in arrival order, including repeated names.
            httpResult.addHeader(header);
        }

        cookieStore = httpClient.getCookieStore();
        if(cookieStore != null && cookieStore.getCookies() != null) {
            for(Cookie cookie: cookieStore.getCookies()) {
                new StringBuilder().append(operationUUID).append(" Cookie (after request): ").append(cookie);
            }
        }

        HttpEntity entity = response.getEntity();


        if (entity != null) {
            InputStream inputStream = entity.getContent();

            // The \A delimiter matches only at the start of input, so the single next() token is
            // the whole stream. An empty stream makes hasNext false, and the text becomes the
            // empty string.
            Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
            String result = scanner.hasNext() ? scanner.next() : "";

            new StringBuilder().append(operationUUID).append(" RESPONSE BODY: ").append(result);

            JSONObject jsonObject = null;
            // Empty text and text that is not a JSON object both end as an empty JSONObject rather
            // than an exception. Only a response with no entity leaves body null.
            if(result != null && result.length() > 0) {
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
            } else {
                jsonObject = new JSONObject();
            }
            httpResult.body = jsonObject;
            inputStream.close();
        }

        return httpResult;
    }

    public static HttpResult post(String url, JSONObject json) throws IOException, JSONException {

        UUID operationUUID = UUID.randomUUID();

        // A new client per call shares no cookie store or connection pool with the client used by
        // get.
        org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();

        HttpPost request = new HttpPost(url);

        // URL-encode the JSON body
        String encodedJson = URLEncoder.encode(json.toString(), HTTP.UTF_8);
        // For example, {"a":1} is sent as %7B%22a%22%3A1%7D, and spaces become plus signs.
        StringEntity jsonString = new StringEntity(encodedJson);

        jsonString.setContentEncoding(HTTP.UTF_8);
        jsonString.setContentType("application/x-json-urlencoded");

        request.setEntity(jsonString);
        // The same content type is set on the entity and again as a request header.
        request.setHeader(HTTP.CONTENT_TYPE, "application/x-json-urlencoded");

        HttpResponse response = httpClient.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        new StringBuilder().append(operationUUID).append(" RESPONSE CODE: ").append(statusCode);

        HttpResult httpResult = new HttpResult();
        httpResult.statusCode =
                response.getStatusLine().getStatusCode();
        HeaderIterator headerIterator = response.headerIterator();
        while (headerIterator.hasNext()) {
            Header header = headerIterator.nextHeader();
            new StringBuilder().append(operationUUID).append(" Header: ").append(header.toString());
            httpResult.addHeader(header);
        }
        // The client is this call's own: closing its connections also drops the unread body
        httpClient.getConnectionManager().shutdown();

        // The response body is never read here, so body is always null in a result from post.
        return httpResult;
    }
}
