/* Stand-in for Luban's listener (me.shaohui.advancedluban, not served): see Luban.kt. */
package me.shaohui.advancedluban

import java.io.File

interface OnCompressListener {
    fun onStart()

    fun onSuccess(file: File)

    fun onError(throwable: Throwable)
}
