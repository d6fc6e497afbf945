/*
 * Deletes children before parents and keeps going past entries it cannot delete; a path that does
 * not exist counts as gone.
 */
package com.sy277.app.utils.cache

import java.io.File

object FolderUtils {
    /** Deletes the folder and all it holds; true when it is gone. */
    @JvmStatic
    fun deleteDir(path: String): Boolean = File(path).deleteRecursively()
}
