/*
 * Codes 1 and 2 answer an authorisation attempt, 3 answers a cancel, and 4 a user who is not
 * signed in.
 */
package com.sy277.sdk.auth

/** The status YqSDKAuthActivity answers the calling game with. */
object YqLoginStatus {
    const val STATUS_AUTH_SUCCESS = 1
    const val STATUS_AUTH_FAILED = 2
    const val STATUS_AUTHED = 3
    const val STATUS_NOT_AUTHED = 4
}
