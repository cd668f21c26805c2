/*
 * Reports non-fatal problems through ACRA as an exception whose message carries the caller's text,
 * a dump of the related intent and the file path behind its data URI.
 */
package com.app.beautycam.service.errors;

import android.content.Intent;
import android.net.Uri;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.utils.Utils;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public class HandledException extends Exception {

    private static final String KEY_LOG_TYPE = "logType";
    private static final String LOG_TYPE_INFO = "info";

    /**
     * Returns a fixed marker for a null intent or a null data URI; otherwise resolves the URI to a
     * path through the application singleton.
     */
    private static String getGalleryUrl(Intent data) {
        String path;
        if (data == null) {
            path = " Intent Path: intent null";
        } else {
            Uri galleryUri = data.getData();
            if (galleryUri == null) {
                path = " Intent Path: uri null";
            } else {
                path = " Intent Path: " + Utils.getPathFromURI(BaseApplication.getInstance(), galleryUri);
            }
        }

        return path;
    }

    public static final void logHandled(String message, Intent data) {
        ErrorReporter errorReporter = ACRA.getErrorReporter();
        // The info log type tags only this report; it is removed right after so later reports do
        // not carry it.
        errorReporter.putCustomData(KEY_LOG_TYPE, LOG_TYPE_INFO);

        errorReporter.handleException(new HandledException(message + " \n intent data:\n" + Utils.intentToString(data)
                + getGalleryUrl(data) + "\n"));

        errorReporter.removeCustomData(KEY_LOG_TYPE);
    }

    public HandledException(String detailMessage) {
        super(detailMessage);
    }
}
