/*
 * Streams a zipped asset's entries one by one into filesDir, keeping each entry's relative path.
 */
package com.example.utils

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object UnzipAssets {
    /**
     * Unzips the asset into the app's files folder, making folders and overwriting files. An
     * IOException is logged, and the caller goes on.
     */
    fun releaseData(context: Context, assetName: String) {
        try {
            ZipInputStream(context.assets.open(assetName)).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    // An entry name with folders, such as a/b.txt, is placed at filesDir/a/b.txt.
                    val file = File(context.filesDir, entry.name)
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else {
                        file.parentFile?.mkdirs()
                        // copyTo stops at the end of the current entry, so nextEntry can follow;
                        // use closes the file but not the zip.
                        file.outputStream().use { zip.copyTo(it) }
                    }
                    entry = zip.nextEntry
                }
            }
        } catch (e: IOException) {
            Log.e("UnzipAssets", "release $assetName failed", e)
        }
    }
}
