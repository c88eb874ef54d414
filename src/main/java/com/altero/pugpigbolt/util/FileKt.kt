@file:JvmName("FileKt")

package com.altero.pugpigbolt.util

import android.os.Build
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import java.util.Date

/**
 * Replace this file's contents so that readers see either the old or the new [contents], never a
 * part: they are written to a temporary file in the same directory, flushed to disk, and that file
 * is renamed over this one.
 *
 * @throws IOException if writing or the rename failed; this file is then left as it was.
 */
fun File.writeAtomically(contents: ByteArray) {
    val temp = File.createTempFile(".$name.", ".tmp", absoluteFile.parentFile)
    try {
        FileOutputStream(temp).use { out ->
            out.write(contents)
            out.fd.sync()
        }
        if (!temp.renameTo(this)) {
            throw IOException("cannot rename $temp to $this")
        }
    } catch (e: IOException) {
        temp.delete()
        throw e
    }
}

/**
 * When this file was last read or written as far as the file system records it: the later of its
 * access time (Android 8 and later) and its modification time.
 */
fun File.getLastAccessed(): Date {
    val modified = lastModified()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            val accessed = Files.readAttributes(toPath(), BasicFileAttributes::class.java).lastAccessTime().toMillis()
            return Date(maxOf(accessed, modified))
        } catch (e: IOException) {
            // e.g. the file is gone: its modification time (0) will do
        }
    }
    return Date(modified)
}

/**
 * Make [dir] a directory with its missing parents, as `mkdirs` does, but first delete a regular
 * file that stands where one of those directories must go (so a cached `a` makes way for `a/b`).
 *
 * @return whether [dir] is a directory afterwards
 */
fun createDirectoriesWithIntermediatesAndFileReplacement(dir: File): Boolean {
    generateSequence(dir.absoluteFile) { it.parentFile }.toList().asReversed()
        .firstOrNull { it.exists() && !it.isDirectory }
        ?.delete()
    dir.mkdirs()
    return dir.isDirectory
}
