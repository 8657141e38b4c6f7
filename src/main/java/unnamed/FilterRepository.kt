/*
 * Unpacks a bundled Filters.zip into the app's "filter" files directory as an RxJava stream.
 * copyFilters copies the archive out of assets and emits its File. observeFilters takes that file,
 * drops it if it is absent, then extracts its entries: it forwards each Int the extractor reports
 * and ends with completion or an error. Both chains subscribe on the io scheduler, so the file
 * work runs off the subscribing thread. runDemoFlow only logs which thread each stage of a sample
 * chain runs on.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.ObservableSource
import java.io.File
import java.util.zip.ZipFile

class FilterRepository : FilterContracts.FilterSource {
    override fun observeFilters(): Observable<Int> {
        // The source from copyFilters never completes on its own, so take(1) is what lets this
        // stream finish after its first file.
        return copyFilters()
                .take(1)
                .filter(File::exists)
                .flatMap {
                    val zipFile = ZipFile(it)
                    // This source calls onComplete once extraction succeeds, so subscribers are
                    // told when extraction ends. The ZipFile is never closed here.
                    ObservableSource<Int> { emitter ->
                        val filterInternalDir = PathUtil.getFilesSubDir("filter")
                        // Each value the extractor reports is passed on as onNext, and a false
                        // return becomes an error.
                        val filterFiles = zipFile.extractEntries(filterInternalDir.absolutePath){
                            emitter.onNext(it)
                        }
                        if(!filterFiles) {
                            emitter.onError(Throwable("unzip failed."))
                        } else {
                            emitter.onComplete()
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
    }

    fun copyFilters(): Observable<File> {
        // The archive is copied into the same directory it is later extracted into.
        val filterDirPath = PathUtil.getFilesSubDir("filter").absolutePath
        val filterPath = filterDirPath + File.separator + "Filters.zip"

        return Observable
                .create<Boolean> {
                    it.onNext(FileCheckUtil.copyFromAssets(AppContext.getApplication(), "Filters.zip", filterPath))
                }
                .flatMap {
                    ObservableSource<File> {emitter ->
                        if(it) { // success
                            emitter.onNext(File(filterPath))
                        } else {
                            emitter.onError(Throwable("copy failed."))
                        }
                    }
                }
                .subscribeOn(Schedulers.io())

    }

    override fun runDemoFlow() {
        // Each value is multiplied by 10 and then by 100, so 1, 2 and 3 reach the subscriber as
        // 1000, 2000 and 3000. Every step logs the name of the thread it ran on.
        Observable.just(1, 2, 3)

                .observeOn(Schedulers.computation())
                .flatMap {
                    ObservableSource<Int> { observer ->
                        log("flatMap 1")
                        observer.onNext(it * 10)
                    }
                }.doOnSubscribe { log("after flatMap 1") }
                .subscribeOn(Schedulers.single())

                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    ObservableSource<Int> { observer ->
                        log("flatMap 2")
                        observer.onNext(it * 100)
                    }
                }
                .doOnSubscribe { log("after flatMap 2") }
                .observeOn(Schedulers.io())

                .subscribe(
                        { log("subscribe " + it) },
                        { log(it) })
    }

    /**
     * Prefixes the current thread's name, so the scheduler switches in runDemoFlow can be seen in
     * the log.
     */
    private fun log(value: Any?) {
        val thread = Thread.currentThread()
        LogUtil.debug("DeveloperModel", thread.name + " -- " + value)
    }

    companion object

}
