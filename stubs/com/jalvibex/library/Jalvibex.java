// Stand-in for com.jalvibex.library.Jalvibex, the in-app report SDK's entry point (not served by
// Maven): a plain report tool. It keeps the log lines and exceptions the app gives it and, on
// request, hands a text report to the device's share dialog; it records no screen or video.
package com.jalvibex.library;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static entry point of the report SDK: {@link #launch}, the user's email, log lines, exceptions
 * and the report dialog.
 */
public final class Jalvibex {

    /** Most log entries kept; the oldest go first. */
    private static final int MAX_ENTRIES = 500;

    private static Application application;
    private static String token;
    private static HashMap<String, Object> options = new HashMap<String, Object>();
    private static String email;
    private static final List<String> entries = new ArrayList<String>();

    private Jalvibex() {
    }

    /**
     * Starts the SDK for the application with its token and options; a later call replaces them.
     */
    public static synchronized void launch(Application app, String appToken, HashMap<String, Object> launchOptions) {
        application = app;
        token = appToken;
        options = launchOptions != null ? new HashMap<String, Object>(launchOptions) : new HashMap<String, Object>();
    }

    public static synchronized void setEmail(String userEmail) {
        email = userEmail;
    }

    public static synchronized String getEmail() {
        return email;
    }

    public static synchronized void log(String message) {
        add(message);
    }

    public static synchronized void logException(Throwable exception) {
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        add(trace.toString());
    }

    /**
     * Hands the report (user, options and the kept log) to the device's share dialog. Does
     * nothing before {@link #launch}.
     */
    public static void showReportDialog() {
        Application app;
        String report;
        synchronized (Jalvibex.class) {
            app = application;
            report = buildReport();
        }
        if (app == null) {
            Log.w("Jalvibex", "showReportDialog called before launch");
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (email != null) {
            send.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        }
        send.putExtra(Intent.EXTRA_SUBJECT, "Report " + app.getPackageName());
        send.putExtra(Intent.EXTRA_TEXT, report);
        Intent chooser = Intent.createChooser(send, "Report");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(chooser);
    }

    private static void add(String entry) {
        if (entries.size() >= MAX_ENTRIES) {
            entries.remove(0);
        }
        entries.add(entry);
    }

    private static String buildReport() {
        StringBuilder report = new StringBuilder();
        report.append("token: ").append(token).append('\n');
        report.append("email: ").append(email).append('\n');
        report.append("options: ").append(options).append('\n');
        for (String entry : entries) {
            report.append(entry).append('\n');
        }
        return report.toString();
    }
}
