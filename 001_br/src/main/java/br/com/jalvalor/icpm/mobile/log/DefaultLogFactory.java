/*
 * Fallback LogFactory that Log uses when no factory can be injected. Every level writes the same
 * "[tag] message" line to System.err and does no level filtering of its own, because Log checks
 * the level before calling it.
 */
package br.com.jalvalor.icpm.mobile.log;

import br.com.jalvalor.icpm.mobile.platform.LogFactory;

import java.io.PrintStream;

public class DefaultLogFactory implements LogFactory {

    @Override
    public void printErrorMessage(String tag, String message, Throwable e) {
        print(System.err, tag, message, e);
    }

    @Override
    public void printWarnMessage(String tag, String message, Throwable e) {
        print(System.err, tag, message, e);
    }

    @Override
    public void printInfoMessage(String tag, String message, Throwable e) {
        print(System.err, tag, message, e);
    }

    @Override
    public void printDebugMessage(String tag, String message, Throwable e) {
        print(System.err, tag, message, e);
    }

    @Override
    public void printTraceMessage(String tag, String message, Throwable e) {
        print(System.err, tag, message, e);
    }

    private void print(PrintStream ouStream, String tag, String message, Throwable e) {
        ouStream.println("[" + tag + "] " + message);

        if (e != null) {
            // Throwable.printStackTrace() writes to System.err, the same stream every level passes
            // in, so the trace follows its header line.
            e.printStackTrace();
        }
    }
}
