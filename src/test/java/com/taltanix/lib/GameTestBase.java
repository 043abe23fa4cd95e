package com.taltanix.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltanix.sdk.xianwan.XianWanSdkManager;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Runs the app as Android does (the manifest's Application, then the game activity), with the
 * backend stand-in up, and reads what the JS bridge and the log service receive.
 */
public abstract class GameTestBase {
    protected BackendServer backend;
    protected AppActivity activity;
    /**
     * How many scripts and log lines earlier awaits returned, so each await returns only newer
     * ones.
     */
    private int seenJs;
    private int firstLog;
    private int seenLogs;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        // Logs from before this test are skipped; logCount counts from firstLog.
        firstLog = seenLogs = backend.logs().size();
    }

    /**
     * The game activity as the launcher starts it, as in a new process: JsToJava and XianWan keep
     * the first activity they see.
     */
    protected AppActivity startGame() throws Exception {
        // Without clearing these statics the new activity would be ignored for one left by an
        // earlier test.
        clear(JsToJava.class, "cocos2dxActivity");
        clear(XianWanSdkManager.class, "mainActivity");
        // setup() runs create, start and resume; idle then runs what they posted to the main
        // looper.
        activity = Robolectric.buildActivity(AppActivity.class, new Intent()).setup().get();
        idle();
        return activity;
    }

    private static void clear(Class<?> owner, String staticField) throws Exception {
        Field cached = owner.getDeclaredField(staticField);
        cached.setAccessible(true);
        // null as the instance, since the field is static.
        cached.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next script the game receives after those already read; fails after 10 s. */
    protected String awaitJs() throws InterruptedException {
        // A wall-clock deadline, since work on other threads such as HTTP answers needs real time;
        // idle only runs the main looper's queued tasks.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            // A copy is read, so lines logged during this pass do not change it.
            List<ShadowLog.LogItem> items = new ArrayList<>(ShadowLog.getLogsForTag("JsBridge"));
            if (items.size() > seenJs) {
                return items.get(seenJs++).msg;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the game received nothing");
    }

    /** The next activity the app starts from its own context; fails after 10 s. */
    protected static Intent awaitStarted() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            // Only starts from the application context show up here; starts from the activity are
            // read from its own shadow.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity was started");
    }

    /** The next log line with this event id that the log service receives; fails after 10 s. */
    protected JSONObject awaitLog(String eventId) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            List<JSONObject> logs = backend.logs();
            for (; seenLogs < logs.size(); seenLogs++) {
                // Each request body holds a logs array; only its first line is checked.
                JSONObject line = logs.get(seenLogs).getJSONArray("logs").getJSONObject(0);
                if (eventId.equals(line.getString("eventid"))) {
                    // Counts the matching line too, since returning skips the loop's own
                    // increment.
                    seenLogs++;
                    return line;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no log " + eventId);
    }

    /** How many log lines with this event id the log service received in this test. */
    protected long logCount(String eventId) {
        // Counts lines from firstLog on, so logs from before this test are left out.
        return backend.logs().subList(firstLog, backend.logs().size()).stream()
                .filter(l -> eventId.equals(l.getJSONArray("logs").getJSONObject(0).getString("eventid"))).count();
    }

    protected static String js(String call, String method, String data) {
        // Example: js("onSuccess", "getClipText", "") gives
        // cc.Platform.onSuccess('getClipText','').
        return "cc.Platform." + call + "('" + method + "','" + data + "')";
    }

    /** The data argument of a script the game received, parsed as JSON. */
    protected static JSONObject jsData(String script) {
        // The data starts after the first "','" and ends two characters before the end, before
        // "')". Example: cc.Platform.onSuccess('m','{"a":1}') gives {"a":1}. Escaped single quotes
        // are restored before parsing.
        int start = script.indexOf("','") + 3;
        return JSON.parseObject(script.substring(start, script.length() - 2).replace("\\'", "'"));
    }
}
