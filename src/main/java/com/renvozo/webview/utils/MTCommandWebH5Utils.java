/*
 * Manages H5 web resources unpacked on local storage: a shared common bundle and named modules,
 * each unpacked from an APK asset zip or from a downloaded zip into a webH5 root directory.
 * checkModularUpdateIfNeed starts a thread that runs the synchronized uncompressModularIfNeed,
 * which first makes sure the common bundle is current and then decides whether the module needs
 * unpacking. It decides by comparing values saved in preferences after the last unpack (directory
 * modify time, directory size, app version code, asset zip size) with current ones. Progress is
 * reported through IOnWebViewModularUncompressListener. downloadModule saves a zip through the
 * script listener and records its file name, so the next check unpacks that zip instead of the
 * asset; the static fields sUncompressModuleState and sDownloadModuleStaring guard against
 * re-entry. A key-value file cache, memory checks, JSON validation and a host whitelist sit
 * alongside.
 */
package com.renvozo.webview.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.WebH5Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.AppUtils;
import unnamed.ResourceUtils;
import unnamed.DeviceUtils;
import unnamed.FileCheckUtil;
import unnamed.PrefsUtils;
import unnamed.AssetStreams;

/**
 * 管理 h5 版本和下载的工具类
 *
 */

public class MTCommandWebH5Utils {
    public static final String TAG = "MTCommandWebH5Utils";
    /**
     * H5 资源文件夹名
     */
    public static final String H5_FOLDER = "webH5";
    /**
     * 通用资源文件夹名
     */
    private static final String EXTERNAL_H5_COMMON_FOLDER = "common";
    /**
     * h5 通用资源包名
     */
    private static final String ASSETS_H5_COMMON_FILE_PATH = H5_FOLDER + File.separator + EXTERNAL_H5_COMMON_FOLDER + ".zip";
    /**
     * 模块zip下载文件夹名
     */
    private static final String EXTERNAL_H5_MODULAR_DOWNLOAD_FOLDER = "Download";
    /**
     * cache文件夹名
     */
    private static final String EXTERNAL_H5_CACHE_FOLDER = "Cache";

    /**
     * Preference table shared by every key below; each key is a prefix with the upper-cased module
     * name or asset path appended, so "topic" and "TOPIC" read and write the same entry.
     */
    public static final String SP_TABLE_NAME             = "WEB_H5";
    /**
     * These four prefixes hold a snapshot taken right after a successful unpack; the snapshot is
     * compared with live values on the next check to decide whether to unpack again.
     */
    private static final String KEY_MODULAR_MODIFY_TIME   = "KEY_MODULAR_MODIFY_TIME";
    private static final String KEY_MODULAR_MODIFY_SIZE   = "KEY_MODULAR_MODIFY_SIZE";
    private static final String KEY_MODULAR_ZIP_VERSION   = "KEY_MODULAR_ZIP_VERSION";
    private static final String KEY_MODULAR_ZIP_SIZE      = "KEY_MODULAR_ZIP_SIZE";

    /**
     * 空闲
     */
    public static final int MODULAR_UNCOMPRESS_NONE     = 1001;
    /**
     * 下载或开始解压
     */
    public static final int MODULAR_UNCOMPRESS_START    = 1002;
    /**
     * 解压中
     */
    public static final int MODULAR_UNCOMPRESS_ZIPPING  = 1003;
    /**
     * 解压成功
     */
    public static final int MODULAR_UNCOMPRESS_SUCCESS  = 1004;
    /**
     * 解压失败
     */
    public static final int MODULAR_UNCOMPRESS_FAILED   = 1005;
    /**
     * 解压状态
     */
    private static int sUncompressModuleState = MODULAR_UNCOMPRESS_NONE;
    /**
     * 总内存，默认不做初始化
     */
    private static int sTotalMemory;
    /**
     * 记录模块最新zip文件名的key前缀
     */
    public static final String KEY_TOPIC_NEW_ZIP_FILE_NAME = "KEY_TOPIC_NEW_ZIP_FILE_NAME";

    /**
     * 下载模块时，防止多点击
     */
    private static boolean sDownloadModuleStaring = false;

    /**
     * The status argument is one of the MODULAR_UNCOMPRESS_* constants. changeByZip is true only
     * for the final report after an unpack actually ran; the already-zipping, early-failure,
     * nothing-to-do and download start/error reports all pass false.
     */
    public interface IOnWebViewModularUncompressListener {
        void onWebViewModularUncompressStatusChange(final int status, final boolean changeByZip);
    }

    /**
     * 获取以dp为单位的屏幕宽度
     *
     * @return int
     */
    public static int getDevicePhysicsWidth() {
        // Converts pixels to dp; for example 1080 px at density 3.0 gives 360, and the int cast
        // drops any fraction.
        return  (int) (DeviceUtils.getScreenWidth() / DeviceUtils.getDensity());
    }

    /**
     * Returns root/modularName without creating or checking it, or null when the root directory
     * cannot be prepared.
     */
    public static File getH5ModularPath(String modularName) {
        File webH5 = getWebH5Path();
        if (webH5 == null) {
            return null;
        }
        return new File(webH5, modularName);
    }

    /**
     * Downloaded zips for a module are saved under root/Download/modularName, kept apart from the
     * unpacked module folder.
     */
    private static File getH5DownloadPath(String modularName) {
        File webH5 = getWebH5Path();
        if (webH5 == null) {
            return null;
        }
        return new File(webH5, EXTERNAL_H5_MODULAR_DOWNLOAD_FOLDER + File.separator + modularName);
    }

    /**
     * Folder that holds the files of saveKeyValue2File and getKeyValueFromFile; only the root is
     * created here, not this subfolder.
     */
    private static File getH5CachePath() {
        File webH5 = getWebH5Path();
        if (webH5 == null) {
            return null;
        }
        return new File(webH5, EXTERNAL_H5_CACHE_FOLDER);
    }

    /**
     * 获取某个模块的最后修改时间
     */
    private static long getModularPathLastModifyTime(String modularName) {
        // An empty name reads as 0, the same value as "never recorded", so the caller always sees
        // a mismatch with a real directory time.
        if (TextUtils.isEmpty(modularName)) {
            return 0;
        }
        // Example key: module "topic" is stored under KEY_MODULAR_MODIFY_TIMETOPIC.
        return PrefsUtils.getLong(SP_TABLE_NAME, KEY_MODULAR_MODIFY_TIME + modularName.toUpperCase(), 0);
    }

    /**
     * 获取某个模块的最后文件大小
     * @param modularName
     * @return
     */
    private static long getModularPathLastDirSize(String modularName) {
        if (TextUtils.isEmpty(modularName)) {
            return 0;
        }
        return PrefsUtils.getLong(SP_TABLE_NAME, KEY_MODULAR_MODIFY_SIZE + modularName.toUpperCase(), 0);
    }

    /**
     * 获取某个模块apk内 zip 的最后的大小
     * @param assetsModularFilePath
     * @return
     */
    private static long getAssetsModularLastSize(String assetsModularFilePath) {
        // Keyed by the asset path rather than the module name, e.g. webH5/common.zip becomes
        // KEY_MODULAR_ZIP_SIZEWEBH5/COMMON.ZIP.
        if (TextUtils.isEmpty(assetsModularFilePath)) {
            return 0;
        }
        return PrefsUtils.getLong(SP_TABLE_NAME, KEY_MODULAR_ZIP_SIZE + assetsModularFilePath.toUpperCase(), 0);
    }

    /**
     * 获取某个模块apk内 zip的最后版本号
     * @param assetsModularFilePath
     * @return
     */
    private static int getAssetsModularLastVersion(String assetsModularFilePath) {
        // Returns 0 when no version has been stored, so any real version code differs and forces
        // the first unpack.
        if (TextUtils.isEmpty(assetsModularFilePath)) {
            return 0;
        }
        return PrefsUtils.getInt(SP_TABLE_NAME, KEY_MODULAR_ZIP_VERSION + assetsModularFilePath.toUpperCase(), 0);
    }

    /**
     * 设置某个模块的最后修改时间
     */
    private static void setModularLastModifyTime(String modularName, long time) {
        // A time of 0 or less is ignored, so a failed lastModified() leaves the previously stored
        // time in place.
        if (TextUtils.isEmpty(modularName) || time <= 0) {
            return;
        }
        PrefsUtils.putLong(SP_TABLE_NAME, KEY_MODULAR_MODIFY_TIME + modularName.toUpperCase(), time);
    }

    /**
     * 设置某个模块的最后文件大小
     * @param modularName
     * @param size
     */
    private static void setModularLastDirSize(String modularName, long size) {
        // The size is stored even when it is 0; outside developer mode judgeIsNeedUnZipModular
        // treats a stored size of 0 or less as needing a fresh unpack.
        if (TextUtils.isEmpty(modularName)) {
            return;
        }
        PrefsUtils.putLong(SP_TABLE_NAME, KEY_MODULAR_MODIFY_SIZE + modularName.toUpperCase(), size);
    }

    /**
     * 设置某个模块apk内 zip 的最后的大小
     * @param assetsModularFilePath
     * @param size
     */
    private static void setAssetsModularLastSize(String assetsModularFilePath, long size) {
        if (TextUtils.isEmpty(assetsModularFilePath)) {
            return;
        }
        PrefsUtils.putLong(SP_TABLE_NAME, KEY_MODULAR_ZIP_SIZE + assetsModularFilePath.toUpperCase(), size);
    }

    /**
     * 设置某个模块apk内 zip的最后版本号
     * @param assetsModularFilePath
     * @param version
     */
    private static void setAssetsModularLastVersion(String assetsModularFilePath, int version) {
        if (TextUtils.isEmpty(assetsModularFilePath)) {
            return;
        }
        PrefsUtils.putInt(SP_TABLE_NAME, KEY_MODULAR_ZIP_VERSION + assetsModularFilePath.toUpperCase(), version);
    }

    /**
     * Resolves the root used by every path getter: the configured WebH5Config directory when it is
     * set and non-empty, otherwise the app's external files directory plus webH5.
     */
    private static File getWebH5Path() {
        File file;
        WebH5Config webH5Config = CommonWebView.getWebH5Config();
        if (webH5Config != null && !TextUtils.isEmpty(webH5Config.getWebH5DirPath())) {
            file = new File(webH5Config.getWebH5DirPath());
        } else {
            File path = AppContext.getContext().getExternalFilesDir(null);
            file = new File(path, H5_FOLDER);
        }

        // A plain file sitting at the root path is deleted so a directory can take its place; if
        // deletion fails, null is returned and every caller gives up.
        if (file.exists() && file.isFile()) {
            if (!file.delete()) {
                return null;
            }
        }

        // Creates the root and any missing parents; a failed mkdirs also yields null.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return file;
    }

    /**
     * 获取完整的文件路径 (包含 index.html 访问路径)
     * @param modularName            模块名 例如: topic...
     * @param relativeIndexFilePath  相对于模块的index访问路径 例如: index.html...
     * @return                       返回完整的 index.html 访问路径
     */
    public static String getAbsoluteIndexPath(String modularName, String relativeIndexFilePath) {
        // Null is returned when either argument is empty.
        if (TextUtils.isEmpty(modularName) || TextUtils.isEmpty(relativeIndexFilePath)) {
            return null;
        }

        File modularFile = getH5ModularPath(modularName);
        // Example: ("topic", "index.html") gives <root>/topic/index.html; whether that file exists
        // is not checked.
        return modularFile != null ? new File(modularFile, relativeIndexFilePath).getAbsolutePath() : null;
    }

    /**
     * 检查更新临时资源
     *
     * @param modular             模块名
     * @param assetsModularFilePath assets 内模块 zip 包路径
     */
    public static void checkModularUpdateIfNeed(final String modular, final String assetsModularFilePath, final IOnWebViewModularUncompressListener onWebViewModularUncompressListener) {
        //SD 卡未挂载，则不解压
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Returns quietly when external storage is not mounted, and the listener gets no
            // callback, even when the root is a configured path.
            return;
        }
        // Unpacking runs off the caller's thread, so every listener callback from
        // uncompressModularIfNeed arrives on this background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uncompressModularIfNeed(modular, assetsModularFilePath, onWebViewModularUncompressListener);
            }
        }, "CommonWebView-uncompressModularIfNeed").start();
    }

    /**
     * 解压模块
     * @param modular
     * @param assetsModularFilePath
     */
    private static synchronized void uncompressModularIfNeed(String modular, String assetsModularFilePath, IOnWebViewModularUncompressListener onWebViewModularUncompressListener) {
        // The method is static synchronized and the state goes back to NONE before each later
        // exit, so another thread normally finds NONE here. A different value means a call made
        // inside the same run, for example from a listener callback; the caller is then told
        // ZIPPING only if unpacking is under way.
        if (sUncompressModuleState != MODULAR_UNCOMPRESS_NONE) {
            if (sUncompressModuleState == MODULAR_UNCOMPRESS_ZIPPING && onWebViewModularUncompressListener != null) {
                onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(MODULAR_UNCOMPRESS_ZIPPING, false);
            }
            return;
        }
        boolean needUnCompress = false;
        // Marked busy before the common bundle check so a re-entrant call during that check also
        // returns early.
        sUncompressModuleState = MODULAR_UNCOMPRESS_START;
        //先检查通用资源
        if (!uncompressCommonModularIfNeed()) {
            // If the common bundle cannot be prepared, the module is not touched and the listener
            // gets FAILED with changeByZip false.
            sUncompressModuleState = MODULAR_UNCOMPRESS_NONE;
            if (onWebViewModularUncompressListener != null) {
                onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(MODULAR_UNCOMPRESS_FAILED, false);
            }
            return;
        }

        // With no module name, only the common bundle is checked and no callback is made.
        if (TextUtils.isEmpty(modular)) {
            sUncompressModuleState = MODULAR_UNCOMPRESS_NONE;
            return;
        }

        //检查模块资源
        File modularFile = getH5ModularPath(modular);
        if (modularFile == null) {
            sUncompressModuleState = MODULAR_UNCOMPRESS_NONE;
            return;
        }
        // A downloaded zip takes priority over the asset zip; its file name was recorded by
        // downloadModule's onSuccess.
        File modularDownloadFile = getH5DownloadPath(modular);
        File zipFile = null;
        if (modularDownloadFile != null) {
            //检查是否有在线新版本资源
            String moduleNewFileName = getModularNewZipFileName(modular);
            if (!TextUtils.isEmpty(moduleNewFileName)) {
                zipFile = new File(modularDownloadFile, moduleNewFileName);
                if (zipFile.exists()) {
                    needUnCompress = true;
                    Utils.d(TAG, modular + "模块存在在线新版本");
                } else {
                    Utils.d(TAG, modular + "模块新版本下载文件已丢失");
                    // Clears a record whose file is gone, so this run and later ones fall back to
                    // the asset checks.
                    setModularNewZipFileName(modular, null);
                    zipFile = null;
                }
            }
        }
        // The asset checks run only without a downloaded zip. If assetsModularFilePath is empty,
        // as when downloadModule triggers the check with null, needUnCompress stays false and
        // success is reported.
        if (!needUnCompress) {
            //检查是否需要解压
            //检查是否存在模块文件夹
            if (!TextUtils.isEmpty(assetsModularFilePath)) {
                if (!modularFile.exists()) {
                    needUnCompress = true;
                    Utils.d(TAG, modular + "模块不存在");
                } else {
                    //检查模块的最后修改时间和当前文件夹的最后修改时间一致，判断模块文件是否被更改，如果不一致，则重新进行资源解压
                    needUnCompress = judgeIsNeedUnZipModular(modularFile, getModularPathLastModifyTime(modular), getModularPathLastDirSize(modular));
                    // The module folder is deleted before unpacking again so files from the older
                    // content do not linger.
                    if (needUnCompress) {
                        Utils.d(TAG, modular + "模块最后修改时间不一致，重新解压");
                        //删除
                        FileCheckUtil.deleteFile(modularFile, true);
                    }
                    if (!needUnCompress) {
                        //检查模块apk最后版本号和当前apk版本号一致。如果不一致，则重新进行资源解压
                        int versionCode = AppUtils.getVersionCode();
                        int versionCodeLast = getAssetsModularLastVersion(assetsModularFilePath);
                        // Any difference, upgrade or downgrade, triggers an unpack from the asset
                        // zip.
                        needUnCompress = versionCode != versionCodeLast;
                        if (needUnCompress) {
                            Utils.d(TAG, assetsModularFilePath + "模块最后版本号不一致，重新解压");
                        }
                        //模块检查更新
                        if (!needUnCompress) {
                            // getAssetsFileSize returns 0 when the asset cannot be opened; if the
                            // stored size is also 0 the two match and nothing is unpacked.
                            long zipSize = getAssetsFileSize(assetsModularFilePath);
                            long zipLastSize = getAssetsModularLastSize(assetsModularFilePath);
                            needUnCompress = zipSize != zipLastSize;
                            if (needUnCompress) {
                                Utils.d(TAG, assetsModularFilePath + "模块最后zip大小不一致，重新解压");
                            }
                        }
                    }
                }
            }
        }
        // Starts as true so the nothing-to-do path reports success.
        boolean uncompressResult = true;
        if (needUnCompress) {
            sUncompressModuleState = MODULAR_UNCOMPRESS_ZIPPING;
            if (onWebViewModularUncompressListener != null) {
                onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(MODULAR_UNCOMPRESS_ZIPPING, false);
            }
            InputStream inputStream = null;
            // Stays 0 for a downloaded zip; a size is only recorded for the asset zip.
            int size = 0;
            try {
                if (zipFile != null) {
                    //解压在线zip包
                    inputStream = new FileInputStream(zipFile);
                } else {
                    // 从assets读取一个inputStream
                    inputStream = AppContext.getContext().getAssets().open(assetsModularFilePath);
                    //获取zip包大小
                    size = inputStream.available();

                }
                // On the downloaded-zip path the module folder is not cleared first, so entries in
                // the new zip overwrite matching files and other existing files stay.
                uncompressResult = uncompressZipFileInputStream(inputStream, modularFile);
            } catch (IOException e) {
                e.printStackTrace();
                uncompressResult = false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The downloaded zip and its record are removed whether unpacking succeeded or
                // failed, so the same file is never unpacked twice.
                if (zipFile != null) {
                    //删除zip包
                    FileCheckUtil.deleteFile(zipFile);
                    setModularNewZipFileName(modular, null);
                    Utils.d(TAG, modular + "模块删除在线压缩包文件");
                }
                Utils.d(TAG, modular + "模块解压" + (uncompressResult ? "成功" : "失败"));
                if (uncompressResult) {
                    //情况1: 如果是在本地zip，设置上次最后修改时间和当前版本号
                    //情况2: 如果是在线zip，设置上次最后修改时间
                    long modularPathLastModifyTime = modularFile.lastModified();
                    if (modularPathLastModifyTime > 0) {
                        Utils.d(TAG, modular + "模块设置最后修改时间时间");
                        setModularLastModifyTime(modular, modularPathLastModifyTime);
                    }
                    //设置模块unzip文件夹的大小
                    setModularLastDirSize(modular, Utils.getDirSize(modularFile));
                    //解压的是apk内的zip包，记录其大小和当前版本号
                    if (zipFile == null && !TextUtils.isEmpty(assetsModularFilePath)) {
                        setAssetsModularLastSize(assetsModularFilePath, size);
                        setAssetsModularLastVersion(assetsModularFilePath, AppUtils.getVersionCode());
                    }
                }
            }
            if (onWebViewModularUncompressListener != null) {
                // changeByZip is true here because files were actually written.
                onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(!uncompressResult ? MODULAR_UNCOMPRESS_FAILED : MODULAR_UNCOMPRESS_SUCCESS, true);
            }
        } else {
            if (onWebViewModularUncompressListener != null) {
                // Nothing needed unpacking, so success is reported with changeByZip false.
                onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(MODULAR_UNCOMPRESS_SUCCESS, false);
            }
        }
        // Released so the next call can run.
        sUncompressModuleState = MODULAR_UNCOMPRESS_NONE;
    }

    /**
     * 获取assets下文件的大小，用于判断是否需要重新解压
     * @param assetsFileName
     * @return
     */
    private static long getAssetsFileSize(String assetsFileName) {
        // Returns 0 when the asset cannot be opened or read; callers compare this value with the
        // stored size.
        InputStream inputStream = null;
        long size = 0;
        try {
            // 从assets读取一个inputStream
            inputStream = ResourceUtils.getResources2().getAssets().open(assetsFileName);
            // 获取资源大小
            size = inputStream.available();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * 检查并解压通用资源包
     */
    private static boolean uncompressCommonModularIfNeed() {
        // Runs the same three checks as a module (folder present, directory time and size, app
        // version, then asset zip size) but always reads webH5/common.zip from assets. It returns
        // false only when the path cannot be resolved or unpacking fails.
        boolean needUnCompress = false;
        //检查通用资源
        File commonFile = getH5ModularPath(EXTERNAL_H5_COMMON_FOLDER);
        int versionCode = 0;
        // A null path means the root could not be prepared, which the caller treats as failure.
        if (commonFile == null) {
            return false;
        }
        //获取版本号
        versionCode = AppUtils.getVersionCode();
        //检查是否存在模块文件夹
        if (!commonFile.exists()) {
            needUnCompress = true;
            Utils.d(TAG, "通用模块不存在");
        } else {
            //检查模块的最后修改时间和当前文件夹的最后修改时间一致，判断模块文件是否被更改，如果不一致，则重新进行资源解压
            needUnCompress = judgeIsNeedUnZipModular(commonFile, getModularPathLastModifyTime(EXTERNAL_H5_COMMON_FOLDER), getModularPathLastDirSize(EXTERNAL_H5_COMMON_FOLDER));
            if (needUnCompress) {
                Utils.d(TAG, "通用模块最后修改时间不一致，重新解压");
                //删除
                FileCheckUtil.deleteFile(commonFile, true);
            }
            if (!needUnCompress) {
                //检查模块apk最后版本号和当前apk版本号一致。如果不一致，则重新进行资源解压
                int interval = versionCode - getAssetsModularLastVersion(ASSETS_H5_COMMON_FILE_PATH);
                needUnCompress = interval != 0;
                if (needUnCompress) {
                    Utils.d(TAG, ASSETS_H5_COMMON_FILE_PATH + "模块最后版本号不一致，重新解压");
                }
            }

            if (!needUnCompress) {
                long  zipSize = getAssetsFileSize(ASSETS_H5_COMMON_FILE_PATH);
                long lastZipSize = getAssetsModularLastSize(ASSETS_H5_COMMON_FILE_PATH);
                needUnCompress = zipSize != lastZipSize;
                if (needUnCompress) {
                    Utils.d(TAG, ASSETS_H5_COMMON_FILE_PATH + "模块最后zip大小不一致，重新解压");
                }
            }
        }
        // Starts as true so an up-to-date bundle reports success.
        boolean uncompressResult = true;
        if (needUnCompress) {
            // 从assets读取一个inputStream
            InputStream inputStream = null;
            int size = 0;
            try {
                inputStream = AppContext.getContext().getAssets().open(ASSETS_H5_COMMON_FILE_PATH);
                size = inputStream.available();
                // The stream size is read before unzipping, because the ZipInputStream consumes
                // the stream.
                uncompressResult = uncompressZipFileInputStream(inputStream, commonFile);
            } catch (IOException e) {
                e.printStackTrace();
                uncompressResult = false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Utils.d(TAG, "通用模块解压" + (uncompressResult ? "成功" : "失败"));
                if (uncompressResult) {
                    //设置上次最后修改时间和当前版本号
                    long commonPathLastModifyTime = commonFile.lastModified();
                    if (commonPathLastModifyTime > 0) {
                        Utils.d(TAG, "通用模块设置最后修改时间时间:" + commonPathLastModifyTime);
                        setModularLastModifyTime(EXTERNAL_H5_COMMON_FOLDER, commonPathLastModifyTime);
                    }
                    //设置通用模块unzip文件夹的大小
                    setModularLastDirSize(EXTERNAL_H5_COMMON_FOLDER, Utils.getDirSize(commonFile));
                    // The version and size saved here are what the version and size checks above
                    // compare against on later runs.
                    setAssetsModularLastVersion(ASSETS_H5_COMMON_FILE_PATH, versionCode);
                    setAssetsModularLastSize(ASSETS_H5_COMMON_FILE_PATH, size);
                    Utils.d(TAG, "通用模块设置最后zip信息 size:" + size +" version:" + versionCode);
                }
            }
        }
        return uncompressResult;
    }

    /**
     * 解压 zip 到指定的路径
     *
     * @param inputStream   待解压的zip文件，zip文件源
     * @param unzipDirectory 解压到指定的文件夹
     * @return boolean true 解压成功
     */
    public static boolean uncompressZipFileInputStream(InputStream inputStream, File unzipDirectory) {
        // The caller opens and also closes inputStream; closing the wrapping ZipInputStream in the
        // finally block closes it as well.
        boolean done = false;
        FileOutputStream fileOutputStream = null;
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry;
        try {
            Utils.d(TAG, "unzipFile unzipDirectory = " + unzipDirectory.getAbsolutePath());
            zipInputStream = new ZipInputStream(inputStream);
            // Creates the target folder; if that fails, false is returned before any entry is
            // read.
            if (!unzipDirectory.exists()) {
                if (!unzipDirectory.mkdirs()) {
                    Utils.d(TAG, "unzipFile.mkdirs() fail");
                    return false;
                }
            }
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // The entry name is re-encoded with the platform default charset before it is used
                // as a path.
                String fileName = new String(zipEntry.getName().getBytes());
                // Rejects any entry whose canonical path would fall outside the target, e.g.
                // "../x.html". Files already written from earlier entries stay on disk, and the
                // method returns false.
                if (!isInsideDirectory(unzipDirectory, new File(unzipDirectory, fileName))) {
                    Utils.d(TAG, "unzipFile entry outside unzipDirectory: " + fileName);
                    return false;
                }
                if (!zipEntry.isDirectory()) {
                    File file = new File(unzipDirectory, fileName);
                    // Parent folders are created because a zip may list a file without its
                    // directory entries.
                    file.getParentFile().mkdirs();
                    // An existing file with the same name is overwritten.
                    fileOutputStream = new FileOutputStream(file);
                    int count;
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the current entry, not the whole archive.
                    while ((count = zipInputStream.read(buffer, 0, 4096)) != -1) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                    // Each output is closed before the next entry; the variable still holds it, so
                    // an exception during a write lets the finally block close it.
                    fileOutputStream.close();
                } else {
                    File dir = new File(unzipDirectory, fileName);
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            return false;
                        }
                    }
                }
            }
            // Reached only after every entry has been written, so any exception or early return
            // leaves false.
            done = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return done;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. A trailing separator
     * is added to the base so /data/webH5x is not taken to be inside /data/webH5, while the
     * directory itself still counts as inside.
     */
    public static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * h5 资源检测更新接口
     * @param context
     * @param modular   模块名
     * @param url    在线zip包地址
     * @param onWebViewModularUncompressListener
     * @param disableRefresh   是否禁止刷新模块
     */
    public static synchronized void downloadModule(Context context, String modular, String url,
                                      final IOnWebViewModularUncompressListener onWebViewModularUncompressListener,
                                      MTCommandScriptListener scriptListener,
                                      boolean disableRefresh) {
        // Both module name and url are required; otherwise nothing happens and no callback is
        // made.
        if (TextUtils.isEmpty(modular) || TextUtils.isEmpty(url)) {
            return;
        }

        // Only one download runs at a time across all modules; later calls return silently until a
        // callback clears the flag.
        if (sDownloadModuleStaring) {
            return;
        }
        sDownloadModuleStaring = true;

        // The local name comes from the url, so the same url always maps to the same zip file
        // name.
        final String localName = FileNameGenerator.generate(url) + ".zip";
        String moduleNewFileName = getModularNewZipFileName(modular);
        // If this exact zip is already recorded and waiting to be unpacked, the request is
        // ignored. Once it has been unpacked the record is cleared, so the same url would download
        // again.
        if (localName.equals(moduleNewFileName)) {
            //同一个模块安装同一个包忽略
            sDownloadModuleStaring = false;
            return;
        } else {
            //去除上次下载记录
            setModularNewZipFileName(modular, null);
        }

        File moduleDownLoadFile = getH5DownloadPath(modular);
        if (moduleDownLoadFile != null) {
            final File moduleNewFile = new File(moduleDownLoadFile, localName);
            Utils.d(TAG, "downloadModule: savePath " + moduleNewFile.getAbsolutePath());
            // With disableRefresh the listener is not told and no unpack is started; the recorded
            // zip is unpacked by the next checkModularUpdateIfNeed.
            if (!disableRefresh) {
                if (onWebViewModularUncompressListener != null) {
                    onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(MODULAR_UNCOMPRESS_START, false);
                }
            }
            if (scriptListener != null) {
                // The file is saved straight into root/Download/modularName/localName, the place
                // uncompressModularIfNeed looks when it finds the recorded name.
                scriptListener.onDownloadFile(context, url, moduleNewFile.getAbsolutePath(),
                        new MTCommandScriptListener.DownloadCallback() {
                            @Override
                            public void onSuccess() {
                                Utils.d(TAG, "downloadModule: success " + localName);
                                //记录更新zip文件名字
                                setModularNewZipFileName(modular, localName);
                                sDownloadModuleStaring = false;
                                if (!disableRefresh) {
                                    //检查更新
                                    checkModularUpdateIfNeed(modular, null, onWebViewModularUncompressListener);
                                }
                            }

                            @Override
                            public void onError() {
                                sDownloadModuleStaring = false;
                                if (!disableRefresh) {
                                    if (onWebViewModularUncompressListener != null) {
                                        onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(MODULAR_UNCOMPRESS_FAILED, false);
                                    }
                                }
                            }
                        });
            } else {
                // Without a script listener nothing can be downloaded, so the flag is released
                // right away.
                sDownloadModuleStaring = false;
            }
        } else {
            // Reached when the root could not be prepared; the flag is released and the listener
            // is not told.
            sDownloadModuleStaring = false;
        }
    }


    /**
     * h5 资源检测更新接口
     * @param context
     * @param modular   模块名
     * @param url    在线zip包地址
     */
    public static synchronized void downloadModule(Context context, String modular, String url,
                                      final IOnWebViewModularUncompressListener onWebViewModularUncompressListener,
                                      MTCommandScriptListener scriptListener) {
        // Same as the full version with disableRefresh false, so listener callbacks and the
        // automatic unpack stay on.
        downloadModule(context, modular, url, onWebViewModularUncompressListener, scriptListener, false);
    }

    /**
     * 检查 module 资源是否需要更新
     * @param moduleFile         模块文件
     * @param moduleLastModifyTime    模块最后的修改时间
     * @param moduleLastDirSize       模块最后文件大小
     * @return
     */
    private static boolean judgeIsNeedUnZipModular(File moduleFile, long moduleLastModifyTime, long moduleLastDirSize) {
        // Developer mode compares only the directory time so edited files survive. Otherwise a
        // size change also triggers an unpack, e.g. a matching time but a directory of 51200 bytes
        // against 50000 stored returns true.
        boolean isDeveloper = CommonWebView.getIsForDeveloper();
        boolean needUpdate = true;
        if (isDeveloper) {//开发者模式，检测Modify修改时间
            needUpdate =  (moduleFile.lastModified() != moduleLastModifyTime);
        } else {
            //双重检测文件大小和修改时间
            needUpdate = moduleFile.lastModified() != moduleLastModifyTime
                    || moduleLastDirSize <= 0
                    || Utils.getDirSize(moduleFile) != moduleLastDirSize;
        }
        return needUpdate;
    }

    /**
     * 获取某一个模块最新zip包路径
     * @param modular            模块名称
     * @return
     */
    private static String getModularNewZipFileName(String modular) {
        if (TextUtils.isEmpty(modular)) {
            return null;
        }
        // Returns null when no downloaded zip is waiting for the module.
        return PrefsUtils.getString(SP_TABLE_NAME, KEY_TOPIC_NEW_ZIP_FILE_NAME + modular.toUpperCase(), null);
    }

    /**
     * 设置某一个模块最新zip包路径
     * @param modular           模块名称
     * @param zipFileName       zip文件名称
     */
    private static void setModularNewZipFileName(String modular, String zipFileName) {
        if (TextUtils.isEmpty(modular)) {
            return;
        }
        // Called with null to clear the record after unpacking or when the file is missing.
        PrefsUtils.putString(SP_TABLE_NAME, KEY_TOPIC_NEW_ZIP_FILE_NAME + modular.toUpperCase(), zipFileName);
    }

    /**
     * 保存数据到文件
     *
     * @param key 文件名字
     * @param map 数据
     */
    public static void saveKeyValue2File(String key, HashMap<String, String> map) {
        // A null map is stored as "{}" rather than skipped.
        String json = map == null ? "{}" : GsonHelper.getInstance().toJson(map);
        saveKeyValue2File(key, json);
    }

    /**
     * 保存数据到文件
     *
     * @param key  文件名字
     * @param json 数据
     */
    public static void saveKeyValue2File(String key, String json) {
        if (TextUtils.isEmpty(key)) {
            return ;
        }
        File cacheFile = getH5CachePath();
        if (cacheFile != null) {
            // The file name is derived from the key through FileNameGenerator, so the same key
            // always maps to the same file.
            File file = new File(cacheFile, FileNameGenerator.generate(key));

            //删除
            FileCheckUtil.deleteFile(file);
            if (!TextUtils.isEmpty(json)) {
                //写入文件
                FileCheckUtil.writeFile(json, file.getAbsolutePath());
                Utils.d(TAG, "saveKeyValue2File key:" + key + " value:" + json);
            }
        }
    }


    /**
     * 从文件中读取数据
     *
     * @param key 文件名字
     * @return 数据
     */
    public static String getKeyValueFromFile(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // The name is built the same way as in saveKeyValue2File, so a saved key maps back to its
        // file.
        String fileName = FileNameGenerator.generate(key);
        File cacheFile = getH5CachePath();
        File file = new File(cacheFile, fileName);
        if (file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                // Returns the whole file content as written; any failure falls through to null.
                return AssetStreams.readStreamToString(inputStream);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }


    /**
     * 判断是否是低端机
     * 1. 4.4以下
     * 2. 1GB以下
     *
     * @return 判断是否是低端机
     */
    public static boolean isLowerMachine(int totalMemory) {
        // Example: a device on API 21 with 768 MB is low-end; with exactly 1024 MB it is not,
        // because the check is strictly less than.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || totalMemory < 1024 ;
    }

    /**
     * 获取总内存  MB
     * @return
     */
    public static int getTotalMemory() {
        // Cached after the first successful read; 0 means not yet computed.
        if (sTotalMemory > 0) {
            return sTotalMemory;
        }
        // The first line of this file is expected to look like "MemTotal: 3882384 kB".
        String str1 = "/proc/meminfo";
        String str2 = null;
        long initial_memory = 0;
        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader(str1), 8);
            str2 = localBufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (str2 != null) {
            try {
                // Takes the text between ':' and the first 'k' and divides by 1024, e.g. 3882384
                // kB gives 3791 MB.
                initial_memory = Long.parseLong(str2.substring(str2.indexOf(':') + 1, str2.indexOf('k')).trim());
                // Caps at Integer.MAX_VALUE so the int cast cannot overflow.
                if (initial_memory / 1024 > Integer.MAX_VALUE) {
                    sTotalMemory = Integer.MAX_VALUE;
                } else {
                    sTotalMemory = (int)(initial_memory / 1024);
                }
            } catch (Exception e) {
                // Any parse error, such as a missing ':' or 'k', leads to the fallback below.
                sTotalMemory  = 0;
            }
        }
        // Fallback of 1024 MB, which isLowerMachine does not count as low memory.
        if (sTotalMemory <= 0) {
            Debug.warning(TAG, "get memory fail, use default value 1024MB");
            sTotalMemory  = 1024;
        }
        return sTotalMemory;
    }

    /***
     * 检查JSON格式是否正确
     * @param test
     * @return boolean
     */
    public static boolean isJSONValid(String test) {
        // A null or empty string skips both parses and returns true.
        if (!TextUtils.isEmpty(test)) {
            try {
                // Accepts text that parses as an object or, failing that, as an array, e.g.
                // "[1,2]"; anything else returns false.
                new JSONObject(test);
            } catch (JSONException ex) {
                try {
                    new JSONArray(test);
                } catch (JSONException ex1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检测host是否在白名单里
     * @param url
     * @return
     */
    public static boolean isWhiteListHost(String url) {
        //调试模式，强制允许
        if (CommonWebView.getIsForTest() || CommonWebView.getIsForDeveloper() ) {
            // Test or developer mode allows every url.
            return true;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (!URLUtil.isNetworkUrl(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // A network url with no host is rejected.
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        //增加额外白名单host
        ArrayList<String> extraHostWhiteList = CommonWebView.getExtraHostWhiteList();
        if (extraHostWhiteList != null) {
            for (String _host : extraHostWhiteList) {
               // Extra hosts configured on CommonWebView are checked first, with the same matching
               // rules as the built-in list.
               if (_host != null && isHostOrSubdomain(host, _host)) {
                   return true;
               }
            }
        }

        // Built-in domains, each matching itself and any subdomain.
        if (isHostOrSubdomain(host, "photoapp.example") ||
                isHostOrSubdomain(host, "videoapp.example") ||
                isHostOrSubdomain(host, "appdata.example") ||
                isHostOrSubdomain(host, "appcloud.example") ||
                isHostOrSubdomain(host, "beautyapp.example")) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isHostOrSubdomain(String host, String domain) {
        // A leading dot means subdomains only, e.g. ".site.test" matches "m.site.test" but not
        // "site.test".
        if (domain.startsWith(".")) {
            return host.endsWith(domain);
        }
        // Without a dot the match is exact or a true subdomain: "cdn.site.test" matches
        // "site.test", but "othersite.test" does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
