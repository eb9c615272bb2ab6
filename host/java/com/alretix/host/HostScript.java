/*
 * Runs a scripted Android session around an AIR extension under Robolectric and records every
 * observable effect as a text line. The constructor prepares the simulated device: permissions,
 * Wi-Fi, an Android id, mounted storage and a running AppEntry activity. It also installs a
 * security manager that turns System.exit into Exit while a script runs. run() passes each script
 * line to step(), which acts on the first word, and then calls settle(). settle() repeatedly idles
 * the loopers and starts queued services and activities or closes finished screens, one per round.
 * flush() appends new logs, dialogs, notifications and web view URLs to output through print().
 */
package com.alretix.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: plays the AIR runtime (extensions, contexts, function calls, status events)
 * and Android around the app (broadcasts, services, activities, alarms, the clock, the running
 * task) under Robolectric, from script lines. Each thing that happens is printed and kept.
 */
public class HostScript {
    /** Thrown in place of the process ending, so that the script stops there. */
    static class Exit extends SecurityException {
        /**
         * The message "exit <status>" is what run() prints when it catches this. Because it is a
         * SecurityException thrown from checkExit, it propagates out of the app's System.exit
         * call.
         */
        Exit(int status) {
            super("exit " + status);
        }
    }

    /** An activity the app started, above the one that started it. */
    private static class Screen {
        /**
         * Null for a placeholder screen of another package, which has no activity of its own.
         */
        ActivityController<? extends Activity> controller;
        Activity activity;
        /**
         * The screen's activity at the time of the start, or null if that screen was a
         * placeholder; deliver() sends the result here.
         */
        Activity caller;
        Intent intent;
        /**
         * Taken from the started-activity record; deliver() only uses it when it is 0 or more.
         */
        int requestCode;
    }

    /**
     * Every printed line in order; has() and lines() search it.
     */
    public final List<String> output = new ArrayList<String>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity stack: index 0 is AppEntry and top() is the last element.
     */
    private final List<Screen> screens = new ArrayList<Screen>();
    /**
     * Keyed by service class name so a second start reaches the same instance until it stops
     * itself.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    /**
     * Identity-based, so each Notification object is printed once even though
     * getActiveNotifications returns it again on every flush.
     */
    private final Set<Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
    /**
     * Each web view found in a screen, mapped to the last URL for which finishPages called
     * onPageFinished ("" before any).
     */
    private final Map<WebView, String> pages = new IdentityHashMap<WebView, String>();
    /**
     * The last URL printed per view, so a URL is printed only when it changes.
     */
    private final Map<WebView, String> printedUrls = new IdentityHashMap<WebView, String>();
    private final Activity appEntry;
    private FREContext context;
    private Map<String, FREFunction> functions;
    /**
     * Count of ShadowLog entries already handled; the constructor sets it past the startup logs so
     * they are not printed.
     */
    private int logIndex;
    /**
     * The dialog printed last, so the same dialog is not printed again on later flushes.
     */
    private Dialog dialog;
    private boolean foreground = true;
    /** While a script runs, the app's System.exit ends the script instead of the test JVM. */
    private static volatile boolean running;

    public HostScript() throws Exception {
        // Grants every permission the manifest requests, so the app's permission checks pass.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // as on a device: an Android id, Wi-Fi connected, external storage mounted
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        // Sets the type name so the network info reports "WIFI" by name as well as by type
        // constant.
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        // A fixed Android id, so reads of Settings.Secure.ANDROID_ID return a value.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Pending logs are flushed first, so output shows them before the event they led to.
        FREContext.statusListener = (code, level) -> {
            flush();
            print("event " + code + " " + level);
        };
        Screen entry = new Screen();
        // Loads <package>.AppEntry by name; setup() drives it through create, start and resume.
        entry.controller = Robolectric.buildActivity(app.getClassLoader().loadClass(app.getPackageName() + ".AppEntry").asSubclass(Activity.class)).setup();
        entry.activity = appEntry = entry.controller.get();
        screens.add(entry);
        // Publishes the task list before the app does more work, so checks on the running task see
        // AppEntry on top.
        setTasks();
        // checkPermission allows everything. checkExit throws only while running is set, so an
        // exit outside run() goes ahead.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (running) {
                    throw new Exit(status);
                }
            }
        });
        // Runs the work AppEntry posted during startup before the first script line.
        settle();
        logIndex = ShadowLog.getLogs().size();
    }

    /** Runs script lines; blank lines and lines starting with # are skipped. */
    public void run(String... lines) throws Exception {
        // Static, so the security manager, which is installed once per constructor, sees it.
        running = true;
        try {
            for (String line : lines) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    step(line);
                    // Settling after every line lets the next line see the effects of this one.
                    settle();
                }
            }
        } catch (Exit e) {
            flush();
            print(e.getMessage());
        } finally {
            running = false;
            flush();
        }
    }

    /**
     * Substring match over every output line, as in lines().
     */
    public boolean has(String fragment) {
        return !lines(fragment).isEmpty();
    }

    public List<String> lines(String fragment) {
        List<String> found = new ArrayList<String>();
        for (String line : output) {
            if (line.contains(fragment)) {
                found.add(line);
            }
        }
        return found;
    }

    private void step(String line) throws Exception {
        // Limit 2 keeps the spaces inside the rest of the line, which call needs for its JSON
        // arguments.
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "extension": {
                String[] names = rest.split("\\s+");
                // "extension <class> [contextType]": the class needs a no-argument constructor,
                // and the context type is "" when none is given.
                FREExtension extension = (FREExtension) Class.forName(names[0]).getDeclaredConstructor().newInstance();
                extension.initialize();
                context = extension.createContext(names.length > 1 ? names[1] : "");
                context.setActivity(appEntry);
                // Fetched once per extension line; a later extension line replaces both context
                // and functions, and call needs one before it.
                functions = context.getFunctions();
                break;
            }
            case "call": {
                // "call <name> <json values...>": JSONTokener reads consecutive JSON values, so
                // `call loadProducts ["a","b"] true` gives two arguments, an array and a Boolean.
                String[] keyArgs = rest.split("\\s+", 2);
                List<FREObject> args = new ArrayList<FREObject>();
                if (keyArgs.length > 1) {
                    JSONTokener tokens = new JSONTokener(keyArgs[1]);
                    while (tokens.more()) {
                        args.add(FREObject.fromJSON(tokens.nextValue()));
                    }
                }
                FREFunction function = functions.get(keyArgs[0]);
                // An unknown name prints "no function <name>" and the script continues.
                if (function == null) {
                    print("no function " + keyArgs[0]);
                    break;
                }
                FREObject result = function.call(context, args.toArray(new FREObject[0]));
                // Flushing before printing the return puts the call's logs and events ahead of its
                // result.
                flush();
                print("return " + keyArgs[0] + " " + result);
                break;
            }
            case "broadcast": {
                // "broadcast <action> key=value ...": each extra needs an "=".
                String[] parts = rest.split("\\s+");
                Intent intent = new Intent(parts[0]);
                for (int i = 1; i < parts.length; i++) {
                    String[] keyValue = parts[i].split("=", 2);
                    String value = keyValue[1];
                    // One to nine digits with an optional minus become an int extra, so the value
                    // always fits. level=42 gives int 42, level=1234567890 stays a String, and
                    // on=true gives a boolean.
                    if (value.matches("-?\\d{1,9}")) {
                        intent.putExtra(keyValue[0], Integer.parseInt(value));
                    } else if (value.equals("true") || value.equals("false")) {
                        intent.putExtra(keyValue[0], Boolean.parseBoolean(value));
                    } else {
                        intent.putExtra(keyValue[0], value);
                    }
                }
                if (parts[0].equals(Intent.ACTION_MEDIA_MOUNTED) || parts[0].equals(Intent.ACTION_MEDIA_REMOVED)) {
                    // as Android sends them: the storage state changes first, the mount point is the data
                    ShadowEnvironment.setExternalStorageState(parts[0].equals(Intent.ACTION_MEDIA_MOUNTED)
                            ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
                    // The data is the file URI of the external storage directory.
                    intent.setData(android.net.Uri.fromFile(Environment.getExternalStorageDirectory()));
                }
                app.sendBroadcast(intent);
                break;
            }
            case "background":
            case "foreground":
                // Both commands set the flag and republish the task list.
                foreground = words[0].equals("foreground");
                setTasks();
                break;
            case "wait":
                // Seconds as a decimal: "wait 1.5" becomes 1500 ms.
                waitFor((long) (Double.parseDouble(rest) * 1000));
                break;
            case "set": {
                String[] keyValue = rest.split("\\s+", 2);
                // "set <key> [value]": the value is "" when none is given.
                System.setProperty(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                break;
            }
            case "open": {
                // Uses a web view of the top screen's activity if there is one, otherwise any view
                // found. If the view's client returns true from shouldOverrideUrlLoading, the URL
                // is handled there and not loaded.
                WebView view = pages.isEmpty() ? null : pages.keySet().iterator().next();
                for (WebView candidate : pages.keySet()) {
                    if (candidate.getContext() == top().activity) {
                        view = candidate;
                    }
                }
                if (view == null) {
                    print("no web view");
                } else if (shadowOf(view).getWebViewClient() == null || !shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, rest)) {
                    view.loadUrl(rest);
                }
                break;
            }
            case "start": {
                String[] parts = rest.split("\\s+");
                // "start <class> [uri]": an explicit ACTION_VIEW intent. NEW_TASK is needed
                // because it is started from the application context, not from an activity.
                Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(app, parts[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (parts.length > 1) {
                    intent.setData(android.net.Uri.parse(parts[1]));
                }
                app.startActivity(intent);
                break;
            }
            case "back": {
                // A real activity gets onBackPressed, and if it finishes, closeScreens removes it
                // during settle. A placeholder has no activity, so it is popped here and its
                // caller gets RESULT_CANCELED.
                Screen screen = top();
                if (screen.activity != null) {
                    screen.activity.onBackPressed();
                } else if (screens.size() > 1) {
                    screens.remove(screen);
                    deliver(screen, Activity.RESULT_CANCELED, null);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown script line: " + line);
        }
    }

    private Screen top() {
        return screens.get(screens.size() - 1);
    }

    /** The running task list: AppEntry's task on top, or the launcher's when in the background. */
    private void setTasks() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // In the foreground AppEntry is the top activity; in the background a launcher component
        // is, so the app sees itself as not on top.
        task.topActivity = foreground ? new ComponentName(app, appEntry.getClass())
                : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * The clock moves on in steps, in real time too (the app's timers and wall clock run on it);
     * work, alarms and page loads that fall due run.
     */
    private void waitFor(long millis) throws Exception {
        // Moves in steps of at most 250 ms, so 600 ms runs as 250, 250 and 100. After each step
        // alarms, page loads and settle get a chance to run.
        for (long waited = 0; waited < millis; waited += 250) {
            long step = Math.min(250, millis - waited);
            // A real sleep, so System.currentTimeMillis advances along with the Robolectric clock.
            Thread.sleep(step);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(step));
            fireAlarms();
            finishPages();
            settle();
        }
    }

    private void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // RTC alarms are compared with the wall clock; elapsed-time alarms with
            // SystemClock.elapsedRealtime.
            long now = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP
                    ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= now) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    private void finishPages() {
        for (Map.Entry<WebView, String> page : pages.entrySet()) {
            WebView view = page.getKey();
            String url = shadowOf(view).getLastLoadedUrl();
            // Calls onPageFinished once per newly loaded URL, only when a WebViewClient is set,
            // and skips javascript: URLs. The value is updated first so the same URL is not
            // finished twice.
            if (url != null && !url.startsWith("javascript:") && !url.equals(page.getValue()) && shadowOf(view).getWebViewClient() != null) {
                page.setValue(url);
                shadowOf(view).getWebViewClient().onPageFinished(view, url);
            }
        }
    }

    /** Runs what is due now: posted work, started services and activities, finished screens. */
    private void settle() throws Exception {
        // Each round handles at most one service start, activity start or screen close, because
        // the conditions short-circuit. It loops until none is left, up to 100 rounds, and then
        // does a final idle and flush.
        for (int round = 0; round < 100; round++) {
            idleLoopers();
            flush();
            if (!startServices() && !startActivities() && !closeScreens()) {
                Thread.sleep(1);
                ShadowLooper.idleMainLooper();
                flush();
                return;
            }
        }
    }

    private static void idleLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            try {
                // Runs every task that is due on this looper.
                shadowOf(looper).idle();
            } catch (IllegalStateException quit) {
                // a looper that has quit has nothing left to run
            }
        }
    }

    private boolean startServices() throws Exception {
        // Takes one queued service start per call; settle calls again for the next.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            // The service is created once and kept, so later starts only deliver another command.
            controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, controller);
        }
        // Start flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
        idleLoopers(); // an IntentService's work runs on its own looper
        // A service that called stopSelf is destroyed and forgotten, so the next start creates a
        // new instance.
        if (shadowOf(controller.get()).isStoppedBySelf()) {
            controller.destroy();
            services.remove(name);
        }
        return true;
    }

    private boolean startActivities() throws Exception {
        // Read from AppEntry's shadow, one per call.
        ShadowActivity.IntentForResult started = shadowOf(appEntry).getNextStartedActivityForResult();
        if (started == null) {
            return false;
        }
        Intent intent = started.intent;
        Bundle extras = intent.getExtras();
        // Prints "activity <class or action>[ data=<uri>] {sorted extras}".
        print("activity " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction())
                + (intent.getData() != null ? " data=" + intent.getData() : "") + " " + (extras == null ? "{}" : bundle(extras)));
        Screen screen = new Screen();
        screen.intent = intent;
        screen.requestCode = started.requestCode;
        // Null when the top screen is a placeholder, and then no result is delivered.
        screen.caller = top().activity;
        // An activity of this package is built with the intent and pushed. When no activity
        // resolves, a placeholder is pushed; in any other case the start is only printed.
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            screen.controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            screen.activity = screen.controller.get();
            screens.add(screen);
        } else if (app.getPackageManager().resolveActivity(intent, 0) == null) {
            // a screen of another app that this device has: it stays on top until `back`
            screens.add(screen);
        }
        return true;
    }

    private boolean closeScreens() {
        for (Screen screen : new ArrayList<Screen>(screens)) {
            // AppEntry is never closed here. Only one screen is closed per call, and settle keeps
            // calling.
            if (screen.activity != null && screen.activity != appEntry && screen.activity.isFinishing()) {
                screens.remove(screen);
                // Drops the closed activity's web views so they are no longer tracked or printed.
                pages.keySet().removeIf(view -> view.getContext() == screen.activity);
                // The result is read before destroy().
                int code = shadowOf(screen.activity).getResultCode();
                Intent data = shadowOf(screen.activity).getResultIntent();
                screen.controller.pause().stop().destroy();
                print("closed " + screen.activity.getClass().getName());
                deliver(screen, code, data);
                return true;
            }
        }
        return false;
    }

    /** As Android does, only to a caller that used startActivityForResult with a request code of 0 or more. */
    private void deliver(Screen screen, int code, Intent data) {
        // No result goes to a null caller, a negative request code or a caller that is finishing.
        if (screen.caller != null && screen.requestCode >= 0 && !screen.caller.isFinishing()) {
            shadowOf(screen.caller).receiveResult(screen.intent, code, data);
        }
    }

    /** Prints what happened since the last look: logs, dialogs, notifications, page loads. */
    private void flush() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            // Prints "log <letter>/<tag>: <msg>", with the letter from VDIWE indexed by priority
            // minus VERBOSE and clamped to 0..4. Log.ERROR (6) minus 2 gives 4, which is E, and
            // ASSERT (7) also prints E. LifecycleMonitor and OverlayConfig entries are skipped.
            if (!item.tag.equals("LifecycleMonitor") && !item.tag.equals("OverlayConfig")) print("log " + "VDIWE".charAt(Math.max(0, Math.min(4, item.type - Log.VERBOSE))) + "/" + item.tag + ": " + item.msg
                    + (item.throwable == null ? "" : " " + item.throwable));
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only the latest showing dialog is examined, so an earlier dialog shown since the last
        // flush is not printed.
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            List<String> buttons = new ArrayList<String>();
            if (latest instanceof AlertDialog) {
                // Only visible buttons are listed, in positive, neutral, negative order.
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                    Button button = ((AlertDialog) latest).getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        buttons.add(button.getText().toString());
                    }
                }
                print("dialog title=" + shadowOf((AlertDialog) latest).getTitle() + " message="
                        + shadowOf((AlertDialog) latest).getMessage() + " buttons=" + buttons);
            } else {
                print("dialog " + latest.getClass().getName());
            }
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            // add() returns false for a notification already printed.
            if (notifications.add(n)) {
                print("notification " + posted.getId() + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " number=" + n.number);
            }
        }
        // The view trees are rescanned on every flush so web views added later are picked up.
        for (Screen screen : screens) {
            if (screen.activity != null) {
                findWebViews(screen.activity.getWindow().getDecorView());
            }
        }
        for (Map.Entry<WebView, String> page : pages.entrySet()) {
            String url = shadowOf(page.getKey()).getLastLoadedUrl();
            // put() returns the previous URL; a view's first URL compares against null and so is
            // printed.
            if (url != null && !url.equals(printedUrls.put(page.getKey(), url))) {
                print("webview " + url);
            }
        }
    }

    private void findWebViews(View view) {
        if (view instanceof WebView) {
            // putIfAbsent keeps the finished URL already recorded for a known view.
            pages.putIfAbsent((WebView) view, "");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findWebViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String bundle(Bundle extras) {
        // Sorted keys keep the output stable. Arrays print through Arrays.toString, so extras
        // print as {a=1, ids=[x, y]}.
        List<String> keys = new ArrayList<String>(extras.keySet());
        Collections.sort(keys);
        StringBuilder s = new StringBuilder("{");
        for (String key : keys) {
            Object value = extras.get(key);
            s.append(s.length() > 1 ? ", " : "").append(key).append('=')
                    .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return s.append('}').toString();
    }

    private void print(String line) {
        output.add(line);
        // Echoes to stdout only while the "script" property is set, as ExampleHost sets it;
        // otherwise lines are only kept in output.
        if (System.getProperty("script") != null) {
            System.out.println(line);
        }
    }
}
