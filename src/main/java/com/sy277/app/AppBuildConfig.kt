/*
 * Holds build-wide switches as mutable @JvmField vars that are read each time they are used, so a
 * change made at start applies to every later read.
 */
package com.sy277.app

/**
 * Build settings. The server address is a setting: by default the server stand-in on this machine;
 * the start command and the tests point it at the port their server listens on.
 */
object AppBuildConfig {
    /** False for the custom (ZDY) builds, which offer fewer Plus plans. */
    @JvmField
    var NOT_ZDY_APP = true

    /** True for the CN build: discounts shown as 折 and account deletion offered. */
    @JvmField
    var IS_CN = true

    /**
     * Api appends request paths straight onto this value, so it needs its trailing slash.
     */
    @JvmField
    var API_URL = "http://127.0.0.1:8090/"
}
