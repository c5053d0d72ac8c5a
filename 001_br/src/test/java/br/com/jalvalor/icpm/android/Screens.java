package br.com.jalvalor.icpm.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalvalor.icpm.android.view.ViewFactoryAndroid;
import br.com.jalvalor.icpm.mobile.application.ApplicationHelper;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.document.DocumentHelper;
import br.com.jalvalor.icpm.mobile.interceptors.ValidateDuplicatedInterceptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Drives the app's screens under Robolectric the way Android does: the launcher activity, the
 * activities the app starts, clicks on their views; and tells what a screen shows.
 */
public final class Screens {

    /** The activities started and not yet destroyed, the one on screen first. */
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** The activities the app has started and that are not yet created, the earliest first. */
    private static final Deque<Intent> started = new ArrayDeque<>();

    /** What the app has started in other apps (a viewer, the system's settings), the earliest first. */
    private static final Deque<Intent> outside = new ArrayDeque<>();

    private Screens() {
    }

    /**
     * Launches SplashActivity as the launcher does (the manifest's application class), waits for
     * its load thread and returns the screen the app goes to.
     */
    public static Activity start() throws ReflectiveOperationException, InterruptedException {
        stack.push(Robolectric.buildActivity(SplashActivity.class).setup());
        // Robolectric's Toast.makeText makes no view, where Android inflates one for an app that
        // targets SDK 23; the app's showToast reads it.
        Field toast = IcpmApplicationAndroid.class.getDeclaredField("mainToast");
        toast.setAccessible(true);
        ((Toast) toast.get(IcpmApplicationAndroid.getInstance())).setView(new TextView(RuntimeEnvironment.getApplication()));
        Activity splash = stack.peek().get();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("loadAppThread")) {
                thread.join();
            }
        }
        return next(splash);
    }

    /**
     * Clicks the view with the given id on screen, as a finger can only when it is shown and
     * enabled, and returns the screen that follows.
     */
    public static Activity click(Activity screen, int viewId) {
        View view = screen.findViewById(viewId);
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("can't tap a view that is hidden or disabled on " + describe(screen));
        }
        view.performClick();
        return next(screen);
    }

    /**
     * Runs what the app's threads posted to the main looper; when that started an activity,
     * creates, starts and resumes it over the one on screen, which stops; when the one on screen
     * finished, the one below comes back and it is destroyed, as on Android. Goes on from there,
     * else stays on screen.
     */
    static Activity next(Activity screen) {
        idle();
        Intent intent = nextStarted();
        ActivityController<? extends Activity> top = stack.peek();
        if (intent != null && intent.getComponent() == null) {
            // Another app's activity: Android hands the intent to that app, and the app's screen stays.
            outside.add(intent);
        } else if (intent != null) {
            try {
                top.pause();
                ActivityController<? extends Activity> created = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .create().start().postCreate(null).resume();
                // What the app's threads posted meanwhile, before visible() runs it all at once.
                idle();
                stack.push(created.visible().topActivityResumed(true));
                top.stop();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        } else if (stack.size() > 1 && top.get().isFinishing()) {
            stack.pop().pause();
            stack.peek().restart().resume();
            top.stop().destroy();
        } else {
            return screen;
        }
        return next(stack.peek().get());
    }

    /** The user leaves the app and comes back: the screen on top pauses and stops, then restarts and resumes. */
    public static void leaveAndReturn() {
        stack.peek().pause().stop().restart().resume();
    }

    /** The earliest intent the app started in another app and not yet taken, or null. */
    public static Intent outside() {
        return outside.poll();
    }

    /**
     * Runs what the app's threads posted to the main looper, each task in a millisecond of its
     * own, as a main thread that runs whatever is posted at once does: the app keys a pushed
     * screen's parameters by the millisecond of the push, and pushes that piled up while the test
     * didn't idle must not share one.
     */
    private static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            // The next task starts after the millisecond this one ended in (it may have run into a new one).
            long now = System.currentTimeMillis();
            while (System.currentTimeMillis() == now) {
                Thread.onSpinWait();
            }
        }
    }

    /**
     * The earliest started activity not yet created, or null. Robolectric hands the started
     * intents out latest first; Android creates them in the order they were started.
     */
    private static Intent nextStarted() {
        Deque<Intent> newer = new ArrayDeque<>();
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            newer.push(intent);
        }
        started.addAll(newer);
        return started.poll();
    }

    /**
     * Ends what the app's process holds, as a new process starts without it: CDI's contexts and
     * beans (through the app's own teardown, which stops its threads), the singletons and the
     * static flags and lists. The stored data stays, and so do the class constants
     * (IcpmConstants, PlatformConstants), which hold the same values for every start here.
     */
    public static void reset() throws ReflectiveOperationException {
        stack.clear();
        started.clear();
        outside.clear();
        CDI.endAll();
        CDI.setEnding(false);
        set(ApplicationHelper.class, "instance", null);
        set(ViewFactoryAndroid.class, "instance", null);
        set(DocumentHelper.class, "loaded", false);
        set(ValidateDuplicatedInterceptor.class, "messages", new ArrayList<>());
    }

    private static void set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The screen's activity class and the texts it shows, one a line. */
    public static String describe(Activity screen) {
        StringBuilder out = new StringBuilder(screen.getClass().getSimpleName());
        for (String text : texts(screen)) {
            out.append("\n  ").append(text.replace("\n", "\n  "));
        }
        return out.toString();
    }

    /** The texts of the screen's shown text views and buttons, in layout order. */
    public static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.findViewById(android.R.id.content), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
