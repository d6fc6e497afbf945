/*
 * Subclasses supply Content, which onCreate installs as the Compose content, so anything a
 * subclass sets before calling super.onCreate is ready for the first composition.
 */
package com.sy277.v27

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable

/** A page drawn by Compose from Content(), with a loading dialog. */
abstract class BaseJPActivity : AppCompatActivity() {
    private var loadingDialog: AlertDialog? = null

    @Composable
    abstract fun Content()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { Content() }
    }

    fun loading(text: String) {
        // Any dialog already shown is closed first, so at most one is open and a single
        // loadingComplete hides it.
        loadingComplete()
        loadingDialog = AlertDialog.Builder(this).setMessage(text).setCancelable(false).show()
    }

    fun loadingComplete() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }
}
