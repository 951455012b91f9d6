/*
 * Sends Google Analytics screen views, events and exception reports, with each public method
 * choosing a tracking id; several of them switch between two ids according to
 * AppPreferences.isNewUser. Every public method funnels into one of three private senders. Each
 * sender returns early when AppPreferences.isNoGA is set, then takes the lazily created singleton
 * and a Tracker cached per tracking id, builds a hit and sends it. Anything thrown while building
 * or sending is caught and printed, so callers never see failures. The per-id tracker map is the
 * only shared state and is touched only inside the synchronized getTracker.
 */
package com.jalralin.util;

import android.content.Context;
import android.os.Build;

import com.jalralin.instashou.layout.AppPreferences;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public final class AnalyticsTracker {
    /**
     * Singleton holding the tracker map; created on the first getInstance call and kept for the
     * life of the process.
     */
    private static AnalyticsTracker instance = null;
    /**
     * Tracking id to Tracker; read and filled only inside synchronized getTracker, so each id maps
     * to one Tracker.
     */
    HashMap<String, Tracker> trackers = new HashMap<>();

    public enum Category {
        COMMON,
        FLOW,
        ALERT,
        RARE,
        SAVE,
        ERROR
    }

    private AnalyticsTracker() {
    }

    /**
     * Senders build hits only on API level 5 or newer; on older levels they still write the
     * DebugLog line but send nothing.
     */
    private static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= 5;
    }

    public static void trackPrimary(Context context, String category, String action, String label) {
        // Long.MAX_VALUE is the marker sendEvent treats as "no value", so these hits carry no &ev
        // parameter.
        sendEvent("UA-00000000-15", context, category, action, label, Long.valueOf(Long.MAX_VALUE));
    }

    public static void trackScreen(Context context, String name) {
        sendScreenView("UA-00000000-1", context, name);
    }

    public static void trackScreenByRegion(Context context, String name) {
        // New users go to one tracking id and everyone else to another; trackEventByRegion splits
        // on the same preference with the same pair of ids.
        if (AppPreferences.isNewUser(context)) {
            sendScreenView("UA-00000000-10", context, name);
        } else {
            sendScreenView("UA-00000000-18", context, name);
        }
    }

    public static void trackFlowScreen(Context context, String name) {
        sendScreenView("UA-00000000-17", context, name);
    }

    public static void trackEventByRegion(Context context, String category, String action, String label) {
        if (AppPreferences.isNewUser(context)) {
            sendEvent("UA-00000000-10", context, category, action, label, Long.valueOf(Long.MAX_VALUE));
        } else {
            sendEvent("UA-00000000-18", context, category, action, label, Long.valueOf(Long.MAX_VALUE));
        }
    }

    @Deprecated
    public static void trackException(Context context, String name, Throwable error, boolean fatal) {
        if (AppPreferences.isNewUser(context)) {
            sendException("UA-00000000-19", context, name, error, fatal);
        } else {
            sendException("UA-00000000-21", context, name, error, fatal);
        }
    }

    /**
     * The value is forwarded unchanged, so only a value other than Long.MAX_VALUE adds &ev. A null
     * value throws inside sendEvent's try block, which only prints it, so no hit is sent.
     */
    public static void trackEventWithValue(Context context, String category, String action, String label, Long value) {
        if (AppPreferences.isNewUser(context)) {
            sendEvent("UA-00000000-19", context, category, action, label, value);
        } else {
            sendEvent("UA-00000000-21", context, category, action, label, value);
        }
    }

    public static void trackAlert(Context context, String category, String action, String label) {
        if (AppPreferences.isNewUser(context)) {
            sendEvent("UA-00000000-19", context, category, action, label, Long.valueOf(Long.MAX_VALUE));
        } else {
            sendEvent("UA-00000000-21", context, category, action, label, Long.valueOf(Long.MAX_VALUE));
        }
    }

    public static void trackRare(Context context, String category, String action, String label) {
        // New users share trackAlert's id, but returning users go to a different id than
        // trackAlert uses.
        if (AppPreferences.isNewUser(context)) {
            sendEvent("UA-00000000-19", context, category, action, label, Long.valueOf(Long.MAX_VALUE));
        } else {
            sendEvent("UA-00000000-20", context, category, action, label, Long.valueOf(Long.MAX_VALUE));
        }
    }

    public static void trackSave(Context context, String category, String action, String label) {
        sendEvent("UA-00000000-8", context, category, action, label, Long.valueOf(Long.MAX_VALUE));
    }

    public static void trackError(Context context, String category, String action, String label) {
        sendEvent("UA-00000000-22", context, category, action, label, Long.valueOf(Long.MAX_VALUE));
    }

    public static void trackFlow(Context context, String category, String action, String label) {
        sendEvent("UA-00000000-17", context, category, action, label, Long.valueOf(Long.MAX_VALUE));
    }

    /**
     * Writes a DebugLog line for the id, and a second one tagged with the context's class name
     * when a context is given, before sending.
     */
    private static void sendScreenView(String tid, Context context, String screenName) {
        // When NoGA is set, nothing is logged or sent.
        if (!AppPreferences.isNoGA(context)) {
            DebugLog.log(tid, "Screen:" + screenName);
            if (!(context == null || context.getClass() == null)) {
                DebugLog.d("" + context.getClass().getName(), screenName);
            }
            AnalyticsTracker tracker = getInstance();
            if (tracker != null && isSdkSupported()) {
                try {
                    Tracker gaTracker = tracker.getTracker(context, tid);
                    // The screen name is set on the cached Tracker itself, so it stays on that
                    // tracker for any later hit sent through the same id.
                    gaTracker.set("&cd", screenName);
                    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                    gaTracker.send(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (ExceptionInInitializerError e2) {
                    e2.printStackTrace();
                } catch (Error e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike the other senders, this one writes no DebugLog line before sending.
     */
    private static void sendException(String tid, Context context, String exDescription, Throwable t, boolean isFatal) {
        if (!AppPreferences.isNoGA(context)) {
            AnalyticsTracker tracker = getInstance();
            if (tracker != null && isSdkSupported()) {
                try {
                    com.google.android.gms.analytics.i exceptionReporter = new com.google.android.gms.analytics.i(context);
                    exceptionReporter.a(exDescription, t);
                    HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
                    // &exd receives the string built by exceptionReporter.a from the description
                    // and throwable, and &exf receives the value derived from isFatal.
                    builder.set("&exd", exceptionReporter.a(exDescription, t));
                    builder.set("&exf", com.google.android.gms.analytics.internal.m.a(isFatal));
                    Tracker gaTracker = tracker.getTracker(context, tid);
                    gaTracker.send(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (ExceptionInInitializerError e2) {
                    e2.printStackTrace();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    /**
     * The log line joins category, action and label with slashes, e.g. "Save/Photo/ok", before any
     * hit is built.
     */
    private static void sendEvent(String tid, Context context, String category, String action, String label, Long value) {
        if (!AppPreferences.isNoGA(context)) {
            DebugLog.log(tid, category + "/" + action + "/" + label);
            AnalyticsTracker tracker = getInstance();
            if (tracker != null && isSdkSupported()) {
                try {
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
                    builder.c(label);
                    // Example: trackEventWithValue with 42 sets &ev to "42"; every other public
                    // method passes Long.MAX_VALUE and skips this step.
                    if (value.longValue() != Long.MAX_VALUE) {
                        builder.set("&ev", Long.toString(value.longValue()));
                    }
                    Tracker gaTracker = tracker.getTracker(context, tid);
                    gaTracker.send(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (ExceptionInInitializerError e2) {
                    e2.printStackTrace();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    // One tracker is created per tracking id and cached
    private synchronized Tracker getTracker(Context context, String tid) {
        // Synchronized, so two threads asking for the same new id cannot create two trackers for
        // it.
        if (!this.trackers.containsKey(tid)) {
            Integer trackerValue;
            Tracker gaTracker = GoogleAnalytics.getInstance(context).newTracker(tid);
            // Five specific ids get gaTracker.a called with a per-id integer before caching; for
            // example, "-18" and "-19" both get 10, while "-15" gets no call at all.
            if (tid.equals("UA-00000000-21")) {
                trackerValue = Integer.valueOf(1);
            } else if (tid.equals("UA-00000000-17")) {
                trackerValue = Integer.valueOf(5);
            } else if (tid.equals("UA-00000000-18")) {
                trackerValue = Integer.valueOf(10);
            } else if (tid.equals("UA-00000000-19")) {
                trackerValue = Integer.valueOf(10);
            } else if (tid.equals("UA-00000000-20")) {
                trackerValue = Integer.valueOf(3);
            } else {
                trackerValue = null;
            }
            if (trackerValue != null) {
                gaTracker.a(trackerValue.intValue());
            }
            this.trackers.put(tid, gaTracker);
        }
        return this.trackers.get(tid);
    }

    /**
     * Lazy, synchronized creation; it always returns a non-null instance.
     */
    private static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }
}
