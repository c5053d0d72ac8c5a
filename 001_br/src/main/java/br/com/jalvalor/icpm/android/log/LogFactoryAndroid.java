package br.com.jalvalor.icpm.android.log;

import android.util.Log;

import br.com.jalvalor.icpm.android.IcpmApplicationAndroid;
import br.com.jalvalor.icpm.mobile.application.IcpmConstants;
import br.com.jalvalor.icpm.mobile.platform.LogFactory;

import com.jalvibex.library.Jalvibex;

/**
 * LogFactory implementation for Android.
 */
public class LogFactoryAndroid implements LogFactory {

    public LogFactoryAndroid() {
    }

    public void printErrorMessage(String tag, String message, Throwable exception) {
        logMessage(Log.ERROR, tag, message, exception);
    }

    public void printWarnMessage(String tag, String message, Throwable exception) {
        logMessage(Log.WARN, tag, message, exception);
    }

    public void printInfoMessage(String tag, String message, Throwable exception) {
        logMessage(Log.INFO, tag, message, exception);
    }

    public void printDebugMessage(String tag, String message, Throwable exception) {
        logMessage(Log.DEBUG, tag, message, exception);
    }

    public void printTraceMessage(String tag, String message, Throwable exception) {
        logMessage(Log.VERBOSE, tag, message, exception);
    }
    
    private void logMessage(int logLevel, String tag, String message, Throwable exception) {
        // In release builds, once the application is loaded, messages go only to Jalvibex.
        // Otherwise, including before loading, they go to logcat.
        if (IcpmConstants.RELEASE_BUILD && IcpmApplicationAndroid.getInstance().isLoaded()) {
            // The level is an int, so it is joined as digits. For example, Log.ERROR (6), tag "Db"
            // and message "x" give "6Dbx".
            Jalvibex.log(logLevel + tag + message);
            // Only WARN and ERROR (levels above INFO) send the exception to Jalvibex. Exceptions at
            // INFO, DEBUG and VERBOSE are dropped here.
            if (logLevel > Log.INFO && exception != null) {
                Jalvibex.logException(exception);
            }
        }
        else {            
            Log.println(logLevel, tag, message);
            if (exception != null) {
                // The stack trace is a second logcat entry with the same level and tag.
                Log.println(logLevel, tag, Log.getStackTraceString(exception));
            }
        }
    }

}
