package unnamed

import io.reactivex.Single
import java.io.File

internal class FileCheckerImpl : CameraContract.FileChecker {
    /**
     * Deletes the file. A missing file ends in an error, not false; false only means the file
     * exists but could not be deleted.
     */
    override fun checkFileExists(filePath: String): Single<Boolean> = Single.create<Boolean> {
        val file = File(filePath)
        if (file.exists()) {
            it.onSuccess(file.delete())
        } else {
            it.onError(Throwable("File not Exist."))
        }
    }
}
