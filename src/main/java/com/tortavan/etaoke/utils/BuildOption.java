/*
 * Compile-time switches for logging HTTP headers and reporting uncaught exceptions; both off.
 */
package com.tortavan.etaoke.utils;

public abstract class BuildOption {

    public static final boolean PRINT_HTTP_HEAD_LOG = false;

    public static final boolean REPORT_UNCAUGHT_EXCEPTION = false;

}
