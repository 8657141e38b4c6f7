/*
 * Extracts zip archives into a directory, creating folders and files as needed and reporting
 * progress after each entry. unzip and unzipToSiblingDir open the archive and call extractEntries.
 * extractEntries walks every entry, rejects names with a ".." segment, and copies file contents
 * with copyStream. The result is false when a directory cannot be made, a name is rejected or a
 * copy fails.
 */
package unnamed

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipFile

/**
 * Flushes but does not close either stream; the caller owns and closes both.
 */
private fun copyStream(input: InputStream, output: OutputStream, bufferSize: Int) {
    val buffer = ByteArray(bufferSize)
    val inputStream = input as? BufferedInputStream ?: BufferedInputStream(input)
    val outputStream = output as? BufferedOutputStream ?: BufferedOutputStream(output)
    var length = inputStream.read(buffer)
    while (length != -1) {
        outputStream.write(buffer, 0, length)
        length = inputStream.read(buffer)
    }
    outputStream.flush()
}

/**
 * False when the path is an existing regular file; otherwise true if the directory exists or could
 * be created.
 */
private fun ensureDirectory(path: String): Boolean {
    File(path).also { directory -> return when {
        directory.isFile -> false
        else -> directory.exists() || directory.mkdirs()
    }}
}

// 条目名中含有 ".." 时会解压到目标目录之外
private fun escapesDirectory(entryName: String) = entryName.split('/', '\\').contains("..")

/**
 * Creates missing parent directories before the file itself; returns true when the file already
 * exists.
 */
fun File.ensureFileExists(): Boolean {
    return when {
        exists() -> true
        parentFile.exists() -> createNewFile()
        else -> parentFile.mkdirs() && createNewFile()
    }
}

fun File.unzipToSiblingDir() {
    // Removes every ".zip" substring, so /sdcard/pack.zip extracts into /sdcard/pack.
    val unZipPathName = absolutePath.replace(".zip", "")
    unzip(unZipPathName)
}

fun File.unzip(path: String) = when {
    !ensureDirectory(path) -> false
    else -> ZipFile(this).let { zipFile ->
        zipFile.extractEntries(path)
                .also { _ -> zipFile.close() }
    }
}

// 解压到 path 目录，onProgress 回调已完成的百分比
fun ZipFile.extractEntries(
        path: String,
        onProgress: ((iNextProgress: Int) -> Unit)? = null
) = when {
    !ensureDirectory(path) -> false
    else -> {
        var hasErrorHit = false
        val entryCount = size()
        var entriesCompleted = 0
        for (entry in entries()) {
            when {
                // An unsafe name or a directory that cannot be made stops the loop at once,
                // skipping the progress update for that entry.
                escapesDirectory(entry.name) -> {
                    hasErrorHit = true
                    break
                }
                entry.isDirectory -> {
                    val current = File(path + File.separator + entry.name)
                    if (!current.exists() && !current.mkdirs()) {
                        hasErrorHit = true
                        break
                    }
                }
                else -> {
                    var inputStream: InputStream? = null
                    var outputStream: OutputStream? = null
                    // Parents are created here because a file entry can come before its directory
                    // entry, or without one. If creation fails, FileOutputStream throws and the
                    // catch records the error.
                    val extractedFile = File(path + File.separator + entry.name).also { f ->
                        if (!f.exists()) {
                            f.ensureFileExists()
                        }
                    }
                    // A failed copy is logged and marks the result as an error; extraction
                    // continues.
                    try {
                        inputStream = getInputStream(entry)
                        outputStream = FileOutputStream(extractedFile)
                        copyStream(inputStream, outputStream, 8192)
                    } catch (e: Exception) {
                        LogUtil.logThrowable(e)
                        hasErrorHit = true
                    } finally {
                        inputStream?.close()
                        outputStream?.close()
                    }
                }
            }
            ++entriesCompleted
            // Percent of entries done, truncated: with 3 entries the values are 33, 66, 100.
            onProgress?.invoke(
                    when (entryCount) {
                        0 -> 0
                        else -> ((entriesCompleted.toFloat() * 100f) / entryCount.toFloat()).toInt()
                    }
            )
        }
        !hasErrorHit
    }
}
