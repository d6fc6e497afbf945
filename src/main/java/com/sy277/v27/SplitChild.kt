/*
 * Cuts a string into runs for keyword highlighting, keeping each run's original letters.
 */
package com.sy277.v27

/** Splits the text into runs, each marked true where it matches kw (ignoring case). */
fun String.splitChild(kw: String): List<Pair<String, Boolean>> {
    if (kw.isEmpty()) return listOf(this to false)
    val parts = mutableListOf<Pair<String, Boolean>>()
    var start = 0
    // Scans left to right without overlaps: "aBcab" with kw "ab" gives aB true, c false, ab true,
    // and no empty tail since start reaches the length.
    while (true) {
        val i = indexOf(kw, start, ignoreCase = true)
        if (i < 0) break
        if (i > start) parts += substring(start, i) to false
        parts += substring(i, i + kw.length) to true
        start = i + kw.length
    }
    if (start < length) parts += substring(start) to false
    return parts
}
