/*
 * Builds analytics events and sends each one two ways: at once to the EventTracker listeners, and
 * into the EventDispatcher log store for LogUploader's batched upload. The single instance is made
 * lazily under a lock. When it is built, it loads queued logs into the uploader and starts a
 * scheduler thread that runs FlushTask every flushPeriod seconds. send layers each event's
 * parameters in a fixed order: base fields and connection type, then persisted fields, then
 * session fields, then the caller's fields, so later layers win on duplicate keys. Static helpers
 * give the per-batch device properties, JSON conversion, random ids and UTC timestamps.
 */
package com.seldedex.android.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldedex.android.support.events.EventType;
import com.seldedex.android.support.logging.AppInfo;
import com.seldedex.android.support.logging.DeviceInfo;
import com.seldedex.android.support.logging.FlushTask;
import com.seldedex.android.support.logging.JsonConverter;
import com.seldedex.android.support.logging.LocaleInfo;
import com.seldedex.android.support.logging.LogQueueLoader;
import com.seldedex.android.support.logging.LogUploader;
import com.seldedex.android.support.reporting.EventTracker;
import com.seldedex.android.support.storage.EventDispatcher;
import com.seldedex.android.support.storage.EventPayload;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Builds each event, hands it to the EventSinks and queues it for the batched log upload.
 */
public final class Analytics {
    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static Analytics instance;
    private final Context appContext;
    private final LogUploader uploader;
    /**
     * Backing store for persistFields; send reads every value from it into each event.
     */
    private final SharedPreferences persisted;
    /**
     * Fields for this process only, added after the persisted ones; a concurrent map, so other
     * threads may change it while send reads it.
     */
    public final Map<String, String> sessionFields = new ConcurrentHashMap<>();

    /** Must not call SdkCore, LifecycleDispatcher or EventTracker getInstance: they may be building. */
    private Analytics(Context context) {
        // The application context, so the singleton holds no activity.
        appContext = context.getApplicationContext();
        persisted = appContext.getSharedPreferences("analytics-persisted", Context.MODE_PRIVATE);
        uploader = new LogUploader(appContext);
        // Logs left from earlier runs are loaded before the schedule starts, so the first flush
        // can send them.
        LogQueueLoader.load(appContext, uploader);
        // The first flush runs one flushPeriod after construction, then every flushPeriod seconds.
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(new FlushTask(uploader),
                uploader.flushPeriod, uploader.flushPeriod, TimeUnit.SECONDS);
    }

    /**
     * synchronized so concurrent first calls build one instance; the context of later calls is
     * ignored.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    /** Kept across runs and added to every later event. */
    public final void persistFields(Map<String, String> fields) {
        // All entries go through one editor and are written together by apply; existing keys are
        // overwritten and other keys are kept.
        SharedPreferences.Editor editor = persisted.edit();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public final void track(Context context, EventType type, Map<String, String> fields) {
        send(context, type.toString(), fields);
    }

    @SuppressWarnings("unchecked")
    public final void send(Context context, String eventName, Map<String, String> fields) {
        // The order of the addParams calls sets precedence: if persisted holds plan=free and the
        // caller passes plan=pro, the event carries plan=pro.
        CommonMobileEvent event = MobileEventFactory.createEvent(appContext, eventName);
        event.addConnectionType(appContext);
        // The cast relies on this file holding only Strings, which persistFields keeps true.
        event.addParams((Map<String, String>) persisted.getAll());
        event.addParams(sessionFields);
        event.addParams(fields);
        // Written last, so the event name under anxe replaces any caller field of that key.
        event.params.put("anxe", eventName);
        // Listeners receive the params map before it is turned into the stored log below.
        EventTracker.getInstance(appContext).dispatchEvent(context, event.params);
        // Params become a JSON string here, so later changes to sessionFields do not reach this
        // stored log.
        EventDispatcher.getInstance(appContext).insertLog(new EventPayload(toJsonObject(event.params).toString()), uploader);
    }

    /** Device and app fields sent once with each batch. */
    public final Map<String, String> getStaticProperties(Context context) {
        // A fresh map on each call with values read anew, so a changed partner id shows in the
        // next batch.
        Map<String, String> properties = new HashMap<>();
        properties.put("appKey", ApiEndpoints.getAppKey());
        properties.put("versionName", AppInfo.getVersionName(context));
        properties.put("versionCode", String.valueOf(AppInfo.getVersionCode(context)));
        properties.put("installer", AppInfo.getInstallerPackageName(context));
        properties.put("model", DeviceInfo.getModel());
        properties.put("manufacturer", DeviceInfo.getManufacturer());
        properties.put("osVersion", DeviceInfo.getOsVersion());
        properties.put("locale", LocaleInfo.getLocale());
        properties.put("deviceId", DeviceId.getUniqueId(context));
        properties.put("partnerId", ApiEndpoints.getPartnerId());
        properties.put("subId", ApiEndpoints.getSubId());
        return properties;
    }

    public static org.json.JSONObject toJsonObject(Map<String, String> map) {
        return JsonConverter.toJson(map);
    }

    public static String generateRandomId() {
        return UUID.randomUUID().toString();
    }

    public static String getCurrentTimestamp() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; the Z is a
        // literal that matches the UTC zone set below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
