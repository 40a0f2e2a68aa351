package com.lanviza.yuv;

/**
 * Names used in requests to the crash service.
 */
public class ApiParams {

    /**
     * Value of the method query parameter of a crash report.
     */
    public static final String METHOD = "crash";

    /**
     * Name of the form field carrying the library version.
     */
    public static final String VERSION = "version";
}
