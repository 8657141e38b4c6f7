/*
 * Manages aside resource files. Each aside's zip is named after the last segment of its URL, and
 * its mp3 and json paths point inside a directory named after the zip without ".zip". download
 * fetches the zip on an IO thread, writes it with writeStreamToFile and calls unzipToSiblingDir on
 * it. Then, on the main thread, it refreshes resourceList and runs the caller's callback.
 * isResourceReady needs both files to exist, and resourceList mirrors the listing of the resource
 * root.
 */
package unnamed

import com.renvozo.wide.framework.db.entity.aside.AsideInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.progressmanager.ProgressManager
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream

/**
 * 旁白资源工具
 */
object AsideResourceUtil {

    val asideResourceDir: String
        get() = PathUtil.getAsideResourcePath().absolutePath

    /**
     * Takes the last '/' segment; for example, "a/b/story.zip" gives "story.zip". A URL without
     * '/' is returned whole.
     */
    fun extractResourceName(downloadUrl: String): String = downloadUrl.split("/").last()

    fun getMp3Path(resourceName: String): String {
        // Every ".zip" occurrence is removed, so "story.zip" maps to <root>/story/aside.mp3.
        return "$asideResourceDir${File.separator}${resourceName.replace(".zip","")}${File.separator}aside.mp3"
    }

    fun getJsonPath(resourceName: String): String {
        return "$asideResourceDir${File.separator}${resourceName.replace(".zip","")}${File.separator}aside.json"
    }

    /**
     * Names found in the resource root. refreshResourceList replaces them all on the main thread.
     */
    val resourceList = ArrayList<String>()

    fun isResourceReady(asideInfo: AsideInfo?): Boolean {
        if (asideInfo == null) {
            return false
        }

        val resourceName = extractResourceName(asideInfo.resource_url)
        // Returns false for null info. Otherwise both the audio and the lyrics JSON must exist
        // under the resource root.
        return File(getMp3Path(resourceName)).exists() && File(getJsonPath(resourceName)).exists()
    }

    fun download(asideInfo: AsideInfo, block: (() -> Unit)? = null, filePath: String = AsideResourceUtil.asideResourceDir) {
        CommunityApiHelper.instance.mAsideApi
                .downloadUrl(asideInfo.resource_url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map {
                    return@map it.byteStream()
                }.observeOn(Schedulers.io())
                .doOnNext {
                    val resourceName = extractResourceName(asideInfo.resource_url)
                    // The zip is written under filePath with its URL-derived name, and any
                    // existing file there is overwritten.
                    writeStreamToFile(resourceName, filePath, it)

                    File(filePath, resourceName).unzipToSiblingDir()
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refreshResourceList()
                    block?.invoke()
                }, {
                    // A failure in any step, including the write or the unzip, goes to
                    // ProgressManager keyed by the URL. In that case neither the list refresh nor
                    // the callback runs.
                    ProgressManager.getInstance().notifyOnErorr(asideInfo.resource_url, Exception(it))
                })
    }

    @Throws(FileNotFoundException::class)
    fun writeStreamToFile(resourceName: String, filePath: String, inputStream: InputStream) {
        // use closes the input, and the inner use closes the output, even when a read or write
        // throws.
        inputStream.use { input ->
            val destinationFile = File(filePath, resourceName)
            val buffer = ByteArray(4 * 1024)
            var read: Int = 0
            FileOutputStream(destinationFile).use { output->
                while (true) {
                    // Copies in 4 KiB chunks until read returns -1 at the end of the stream.
                    read = input.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                }
                output.flush()
            }
        }
    }

    fun refreshResourceList() {
        Observable.create<Array<String>> {
            // A missing or unreadable directory lists as empty.
            it.onNext(File(asideResourceDir).list() ?: emptyArray())
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    resourceList.clear()
                    resourceList.addAll(it.asList())
                }
    }

    fun createAvatarTempFile(): File? {
        val cacheFile: File = PathUtil.getCacheSubDir("avatar")
        var fileTemp: File? = null
        // The current time in milliseconds is the name prefix, and createTempFile adds its own
        // characters, so calls in the same millisecond still differ. Any failure is printed, and
        // the method returns null.
        try {
            val time = System.currentTimeMillis().toString()
            fileTemp = File.createTempFile(time, ".jpg", cacheFile)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return fileTemp
    }

}
