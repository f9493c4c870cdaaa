/*
 * Connects the app to Leanplum through a lazily created singleton. The constructor goes on to
 * initLeanplum only when AppConfig.params holds both leanplumAppId and leanplumAccessKey.
 * initLeanplum reads the enabled flag from ConfigManager; when the flag is off, it registers for
 * config loads so that onConfigLoaded can retry. Once Leanplum is enabled, the first
 * onActivityCreated starts a session and sets tracking. From then on, events arriving through send
 * are filtered by AppConfig.paramLists and forwarded by trackEvent. Resume, pause and stop
 * callbacks go to the activity helper created at session start.
 */
package com.seldedex.android.support.leanplum;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;

import com.seldedex.android.support.AppConfig;
import com.seldedex.android.support.ConfigListener;
import com.seldedex.android.support.ConfigManager;
import com.seldedex.android.support.DeviceId;
import com.seldedex.android.support.EventSink;
import com.seldedex.android.support.FeatureConfig;
import com.seldedex.android.support.LifecycleDispatcher;
import com.seldedex.mobile.browser.utl.R;
import com.seldedex.android.support.SdkCore;
import com.seldedex.android.support.integration.leanplum.push.PushRegistrar;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushService;
import com.leanplum.annotations.Parser;
import com.leanplum.annotations.Variable;
import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The LeanplumTracker is responsible for leanplum integration */
public class LeanplumTracker implements Application.ActivityLifecycleCallbacks, ConfigListener, EventSink {
  static final String TAG = LeanplumTracker.class.getSimpleName();
  private static LeanplumTracker instance = null;
  /**
   * Stays false until ConfigManager reports Leanplum enabled; it gates both session start and the
   * retry in onConfigLoaded.
   */
  private boolean leanplumEnabled;
  private Context appContext;
  /**
   * Set by the first qualifying onActivityCreated and never cleared, so the session starts once
   * per instance; until then trackEvent drops events.
   */
  private boolean tracking = false;

  /**
   * These flags keep the config listener and the event listener from being added more than once,
   * since initLeanplum can run again from onConfigLoaded.
   */
  private boolean registered;
  private boolean targetingRegistered;

  private LeanplumActivityHelper activityHelper;

  /**
   * These are annotated Leanplum variables, which Parser.parseVariables registers only when
   * AppConfig.extras is non-null. abtestId is static, so AbTestVariablesCallback reads it without
   * the instance.
   */
  @Variable public static String abtestId = "NoTest";
  @Variable public Map<String, String> testVariables;

  /**
   * Decides whether onActivityCreated installs an AbTestVariablesCallback; variablesHandler keeps
   * the installed one so it can be removed before a new one is added.
   */
  private boolean hasTestVariables;
  private VariablesChangedCallback variablesHandler = null;

  private LeanplumTracker(Context context) {

    // check if leanplum is configured
    Map<String, String> config = AppConfig.params;
    if (config.containsKey("leanplumAppId") && config.containsKey("leanplumAccessKey")) {
      appContext = context.getApplicationContext();
      initLeanplum();
    } else {
      leanplumEnabled = false;
    }
  }

  /**
   * Synchronized so that concurrent first calls build a single instance; the context passed on
   * later calls is ignored.
   */
  public static synchronized LeanplumTracker getInstance(Context context) {
    if (instance == null) {
      instance = new LeanplumTracker(context);
    }
    return instance;
  }

  private synchronized void initLeanplum() {
    Map<String, String> config = AppConfig.params;

    ConfigManager.initialize(appContext);
    leanplumEnabled = ConfigManager.getConfig().leanplumEnabled;

    if (leanplumEnabled) {
      Map<String, List<String>> paramLists = AppConfig.paramLists;

      // Register for the events that are forwarded to Leanplum
      if (!targetingRegistered && !paramLists.isEmpty()) {
        List<String> targetEvents = new ArrayList<String>(3);
        targetEvents.addAll(paramLists.keySet());

        LifecycleDispatcher dispatcher = LifecycleDispatcher.getInstance(appContext);
        dispatcher.eventTracker.registerListener(this, targetEvents);
        targetingRegistered = true;
      }
    } else {
      // When Leanplum is disabled, the tracker waits for a config load; the return skips the app
      // id and mode setup below.
      if (!registered) {
        LifecycleDispatcher dispatcher = LifecycleDispatcher.getInstance(appContext);
        dispatcher.addConfigListener(this);
        registered = true;
      }
      return;
    }

    String leanplumAppId = config.get("leanplumAppId");
    String leanplumAccessKey = config.get("leanplumAccessKey");

    // Filled from AppConfig.extras before Parser.parseVariables reads the annotated fields.
    testVariables = new HashMap<String, String>();
    if (AppConfig.extras == null) {
      hasTestVariables = false;
    } else {
      hasTestVariables = true;
      testVariables.putAll(AppConfig.extras);
      Parser.parseVariables(this);
    }

    Leanplum.setApplicationContext(appContext);
    // The cast relies on appContext coming from getApplicationContext in the constructor.
    LeanplumActivityHelper.enableLifecycleCallbacks((Application) appContext);
    // Development mode is used unless BUILD_TYPE is exactly release, so an absent value or debug
    // gives development mode with verbose logging.
    boolean isStaging = true;

    if (config.containsKey("BUILD_TYPE")) {
      isStaging = !"release".equals(config.get("BUILD_TYPE"));
    }

    if (isStaging) {
      Leanplum.setAppIdForDevelopmentMode(leanplumAppId, leanplumAccessKey);
      Leanplum.enableVerboseLoggingInDevelopmentMode();
    } else {
      Leanplum.setAppIdForProductionMode(leanplumAppId, leanplumAccessKey);
    }
  }

  /**
   * Events are dropped silently until onActivityCreated has started the session.
   */
  public final void trackEvent(String tag, Map<String, ?> params) {
    if (tracking) {
      Leanplum.track(tag, params);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // Runs only once; later activities skip session setup because tracking stays true.
    if (leanplumEnabled && !tracking) {
      tracking = true;
      activityHelper = new LeanplumActivityHelper(activity);
      PushRegistrar.register(activity.getApplicationContext());
      Map<String, Object> startVariables = new HashMap<>();

      String packageName = activity.getPackageName();
      startVariables.put("package", packageName);
      ConfigManager configManager = SdkCore.getInstance(activity).configManager;

      // Missing partner, sub and tracking ids are sent as empty strings rather than left out of
      // the start attributes.
      if (configManager.getPartnerId() != null) {
        startVariables.put("partnerId", configManager.getPartnerId());
      } else {
        startVariables.put("partnerId", "");
      }

      if (configManager.getSubId() != null) {
        startVariables.put("subId", configManager.getSubId());
      } else {
        startVariables.put("subId", "");
      }

      startVariables.put("ocode", configManager.getConfig().searchCode);

      if (configManager.getConfig().trackingId != null) {
        startVariables.put("cbId", configManager.getConfig().trackingId);
      } else {
        startVariables.put("cbId", "");
      }

      int versionCode = 0;
      // versionCode falls back to 0 if the package lookup fails.
      try {
        PackageInfo pInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        versionCode = pInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
        versionCode = 0;
      }
      startVariables.put("versionCode", versionCode);

      // This default is replaced by the senderId param when AppConfig.params has one.
      String senderId = "YOUR_GCM_SENDER_ID";
      Map<String, String> config = AppConfig.params;
      if (config.containsKey("senderId")) {
        senderId = config.get("senderId");
      }

      LeanplumPushService.setGcmSenderId(senderId);
      // The package name is appended, so an id abc with package com.x.y becomes abc_com.x.y; it is
      // set before Leanplum.start so the session uses it.
      String deviceId = DeviceId.getUniqueId(activity) + "_" + packageName;
      Leanplum.setDeviceId(deviceId);
      Leanplum.start(activity, startVariables);
      if (hasTestVariables) {
        Context testContext = activity.getApplicationContext();
        if (variablesHandler != null) {
          Leanplum.removeVariablesChangedAndNoDownloadsPendingHandler(variablesHandler);
        }

        // Leanplum calls this handler after variables change and no downloads are pending, and
        // that is when the A/B data is pushed on.
        variablesHandler = new AbTestVariablesCallback(this, testContext);
        Leanplum.addVariablesChangedAndNoDownloadsPendingHandler(variablesHandler);
      }

      // Show a success message once after a completed update
      SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE);
      boolean showSuccess = prefs.getBoolean("update_complete_pending", false);

      if (showSuccess) {
        Snackbar.make(activity.findViewById(android.R.id.content), R.string.update_success, Snackbar.LENGTH_LONG).show();
        prefs = activity.getApplicationContext().getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE);
        // Clearing the flag keeps later session starts from showing the message again.
        prefs.edit().putBoolean("update_complete_pending", false).apply();
      }
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // activityHelper is null before the session starts and after any activity is destroyed, so
    // these calls are skipped at those times.
    if (activityHelper != null) {
      activityHelper.onResume();
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    if (activityHelper != null) {
      activityHelper.onPause();
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    if (activityHelper != null) {
      activityHelper.onStop();
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    activityHelper = null;
  }

  @Override
  public final void onConfigLoaded(FeatureConfig config) {
    // Setup is retried on each config load while Leanplum is still disabled; once it is enabled,
    // later loads are ignored.
    if (!leanplumEnabled) {
      initLeanplum();
    }
  }

  @Override
  public final void send(Context context, Map<String, String> eventData) {
    // Example: eventData with anxe=search, q=x and other=y, and paramLists mapping search to [q,
    // lang], tracks event search with {q=x}. Events not in paramLists, or with none of their
    // listed attributes, are dropped.
    if (eventData.containsKey("anxe")) {
      Map<String, List<String>> paramLists = AppConfig.paramLists;
      String event = eventData.get("anxe");
      List<String> attributes = paramLists.get(event);
      if (attributes != null) {
        Map<String, String> map = new HashMap<String, String>();
        for (String key : attributes) {
          if (eventData.containsKey(key)) {
            map.put(key, eventData.get(key));
          }
        }
        if (!map.isEmpty()) {
          trackEvent(event, map);
        }
      }
    }
  }
}
