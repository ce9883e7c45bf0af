/*
 * Resolves the app's storage folders (cache, thumbnail, per-user documents, photos and album
 * lists) and moves old document folders into the current layout at login. getBasePath chooses
 * between internal storage and app-specific external storage, and each getter joins fixed
 * subfolder names onto that base with Utility.joinedToString, creating the folder with mkdirs
 * where asked. The My Folder and photo paths come from PrefUserUtil; when empty they are filled
 * with defaults and saved back, so the first read also writes the preference. Documents paths
 * depend on PrefSettingUtil.loadCompanyUserId, and loginMoveDirectory only moves files while the
 * default documents folder is still missing.
 */
package jp.ad.radix.ac.model.utility

import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import java.io.File
import java.io.IOException
import jp.ad.radix.ac.model.api.App
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import org.apache.commons.io.FileUtils

object DirPathUtil {

    private val TAG = DirPathUtil::class.java.simpleName

    enum class DirType { CACHE, DOCUMENTS }

    /**
     * Read anew on each access, so it can change between calls if storage is mounted or unmounted
     * while the app runs.
     */
    val isUseExternalStorage: Boolean
        get() {
            return (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
        }

    //------------------------------------------------------------------------
    //1-1) ベースのDir取得
    //------------------------------------------------------------------------
    private fun getBasePath(directoryName: String, type: DirType): String? {
        // Because this follows the current mount state, the same name can resolve under external
        // storage on one call and internal storage on the next.
        return getBasePath(directoryName, type, isUseExternalStorage)
    }

    private fun getBasePath(directoryName: String, type: DirType, isExternalStorage: Boolean): String? {
        // API 24未満は常に外部ストレージを使用
        val isUseExternalStorage = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || isExternalStorage)
        val context = App.context
        return if (isUseExternalStorage) {
            when (type) {
                // Both external getters return null when that storage is unavailable, and the !!
                // then throws instead of falling back to internal storage. Example: "root" with
                // CACHE on internal storage gives "<cacheDir>/root".
                DirType.CACHE -> context.externalCacheDir!!.path + "/" + directoryName
                DirType.DOCUMENTS -> context.getExternalFilesDir("")!!.path + "/" + directoryName
            }
        } else {
            when (type) {
                DirType.CACHE -> context.cacheDir.path + "/" + directoryName
                DirType.DOCUMENTS -> context.filesDir.path + "/" + directoryName
            }
        }
    }

    //------------------------------------------------------------------------
    //1-2) システム上のDocuments等のDir取得
    //------------------------------------------------------------------------
    private fun getBaseExternalStorageDirectory(type: String): File {
        DLOG.i("%s [getBaseExternalStoragePath] %s", TAG, type)
        // Returns the shared public folder for a standard type such as DIRECTORY_DCIM; it is not
        // created here.
        return Environment.getExternalStoragePublicDirectory(type)
    }

    //------------------------------------------------------------------------
    //1-3)__SDカードのDirパス一覧を取得サポート
    //------------------------------------------------------------------------
    fun getSdCardDirPathList(): List<String> {
        val context = App.context
        val list = ArrayList<String>()

        try {
            // getExternalFilesDirs gives one app-specific folder per storage volume, and only
            // those on removable volumes are kept. Any exception ends the loop, and the paths
            // gathered so far are returned.
            for (dir in context.getExternalFilesDirs(null)) {
                if (Environment.isExternalStorageRemovable(dir)) {
                    // Skips a path that is already in the list.
                    if (!list.contains(dir.absolutePath)) {
                        list.add(dir.absolutePath)
                    }
                }
            }
        } catch (e: Exception) {
            DLOG.i("%s [getSdCardDirPathList] %s", TAG, e.message!!)
        }

        return list
    }

    //------------------------------------------------------------------------
    //2-1) キャッシュ系フルパス取得 (root, temp, ifCache)
    //------------------------------------------------------------------------
    fun getCacheRootDirectory(directoryName: String = ""): File {
        DLOG.i("%s [getCacheRootPath] %s", TAG, directoryName)

        val aryDirectory = ArrayList<String>()
        // Passing false keeps the cache in internal storage from API 24 on; below that,
        // getBasePath still uses the external cache. Example: "temp" resolves to
        // "<cacheDir>/root/temp".
        aryDirectory.add(getBasePath("root", DirType.CACHE, false)!!)
        if (directoryName.isNotEmpty()) {
            aryDirectory.add(directoryName)
        }
        //フルパス作成
        val directory = File(Utility.joinedToString(aryDirectory, "/"))
        // The result of mkdirs is not checked, so the returned File may still be missing if
        // creation fails.
        if (!directory.exists()) {
            directory.mkdirs()
        }

        return directory
    }

    /**
     * Old layout: always based in the external cache (true), with no "root" level, and nothing is
     * created.
     */
    fun getCacheRootPath_Old(directory: String): String {
        val aryDirectory = ArrayList<String>()
        aryDirectory.add(getBasePath("", DirType.CACHE, true)!!)
        if (directory.isNotEmpty()) {
            aryDirectory.add(directory)
        }
        //フルパス取得
        return File(Utility.joinedToString(aryDirectory, "/")).getAbsolutePath()
    }

    fun getCacheTmpDirectory(): File {
        DLOG.i("%s [getCacheTmpPath]", TAG)
        return getCacheRootDirectory("temp")
    }

    fun getCacheIFDirectory(directoryName: String = ""): File {
        DLOG.i("%s [getCacheIFPath] %s", TAG, directoryName)

        // Example: an empty name gives "<cache root>/ifCache", and "img" gives "<cache
        // root>/ifCache/img".
        return getCacheRootDirectory(if(TextUtils.isEmpty(directoryName)) "ifCache" else File("ifCache", directoryName).path)
    }

    //------------------------------------------------------------------------
    //3-1) サムネイルフルパス取得 (.thumbnail/ディレクトリ名)
    //------------------------------------------------------------------------
    private fun getThumbRootDirectory(directoryName: String, isMake: Boolean): File {
        //これはドキュメントの副階層となります
        val aryDirectory = ArrayList<String>()
        // Thumbnails sit in the documents base and follow the current mount state, unlike the
        // cache root, which forces internal storage.
        aryDirectory.add(getBasePath(".thumbnail", DirType.DOCUMENTS)!!)
        if (directoryName.isNotEmpty()) {
            aryDirectory.add(directoryName)
        }
        //フルパス作成
        val directory = File(Utility.joinedToString(aryDirectory, "/"))
        if (isMake && !directory.exists()) {
            directory.mkdirs()
        }
        return directory
    }

    fun getThumbnailDirectory(directory: String = ""): File {
        DLOG.i("%s [getThumbnailPath] %s", TAG, directory)
        // An empty name yields the .thumbnail folder itself, created if missing.
        return getThumbRootDirectory(if(TextUtils.isEmpty(directory)) "" else directory, true)
    }

    //------------------------------------------------------------------------
    //4-1) Documents系フルパス取得 (ユーザID/指定ディレクトリ名)
    //------------------------------------------------------------------------
    private fun getDocumentsRootDirectory(directoryName: String, isMake: Boolean): File {
        val aryDirectory = ArrayList<String>()
        // The folder is named by the company user id, so each account has its own tree. Example:
        // id "u1" on internal storage with "myfolder" gives "<filesDir>/u1/myfolder".
        aryDirectory.add(getBasePath(PrefSettingUtil.loadCompanyUserId(), DirType.DOCUMENTS)!!)
        if (directoryName.isNotEmpty()) {
            aryDirectory.add(directoryName)
        }
        //フルパス作成
        val directory = File(Utility.joinedToString(aryDirectory, "/"))
        if (isMake && !directory.exists()) {
            directory.mkdirs()
        }
        return directory
    }

    fun getDocumentsDefaultDirectory(isMake: Boolean): File {
        DLOG.i("%s [getDocumentsDefaultPath]", TAG)
        return getDocumentsRootDirectory("myfolder", isMake)
    }

    fun getDocumentsMyFolderDirectory(): File {
        DLOG.i("%s [getDocumentsMyFolderPath]", TAG)

        // A saved custom path takes priority. When none is saved, the default is created and
        // stored, so later calls read it from preferences.
        var documentsPath = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_CUSTOM_MY_FOLDER, "")
        if (TextUtils.isEmpty(documentsPath)) {
            documentsPath = getDocumentsDefaultDirectory(true).absolutePath
            setDocumentsMyFolderPath(documentsPath)
        }
        val directory = File(documentsPath)
        // A saved path whose folder was deleted is created again, so callers always get a folder
        // that has been asked for.
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return directory
    }

    fun setDocumentsMyFolderPath(path: String) {
        DLOG.i("%s [setDocumentsMyFolderPath] %s", TAG, path)
        PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_CUSTOM_MY_FOLDER, path)
    }

    //------------------------------------------------------------------------
    //5-1) 写真系フルパス取得 (アルバム名指定)
    //------------------------------------------------------------------------
    private fun getPhotoRootDirectory(directoryName: String): File {
        val aryDirectory = ArrayList<String>()
        // The DCIM public folder is shared by all apps, so album folders made here can be seen
        // outside the app.
        aryDirectory.add(getBaseExternalStorageDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath())
        if (directoryName.isNotEmpty()) {
            aryDirectory.add(directoryName)
        }
        //フルパス取得
        val directory = File(Utility.joinedToString(aryDirectory, "/"))
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return directory
    }

    fun getPhotoDefaultDirectory(): File {
        DLOG.i("%s [getPhotoDefaultPath]", TAG)
        // Gives "<DCIM>/Camera" and creates it if missing.
        return getPhotoRootDirectory("Camera")
    }

    fun getPhotoHomePath(): String? {
        DLOG.i("%s [getPhotoHomePath]", TAG)
        // Unlike My Folder, the saved photo path is returned without checking that it exists.
        var fullPath = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_CUSTOM_PHOTO, "")
        if (TextUtils.isEmpty(fullPath)) {
            fullPath = getPhotoDefaultDirectory().getAbsolutePath()
            setPhotoHomePath(fullPath)
        }

        return fullPath
    }

    fun setPhotoHomePath(path: String) {
        DLOG.i("%s [setPhotoHomePath]", TAG)
        PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_CUSTOM_PHOTO, path)
    }

    //------------------------------------------------------------------------
    //6-1) アルバム取得サポート(端末内にある各アルバム一覧)
    //_SDカードをサポート
    //------------------------------------------------------------------------
    fun getAlbumList(): List<File> {
        DLOG.i("%s [getAlbumList]", TAG)
        val list = java.util.ArrayList<File>()

        //SDカード上にDocumentsのMyFolderがあるかチェック
        val defaultDocuments = getDocumentsDefaultDirectory(false)
        if (defaultDocuments.exists()) {
            list.add(defaultDocuments)
        }

        //DCIMディレクトリ配下から()
        var fileDir = getBaseExternalStorageDirectory(Environment.DIRECTORY_DCIM)
        if (fileDir.exists()) {
            for (file in fileDir.listFiles() ?: arrayOf()) {
                // A folder that cannot be listed adds nothing. Dot-prefixed folders are skipped, so
                // hidden folders such as ".thumbnail" are not listed as albums.
                if (file.isDirectory && !file.name.startsWith(".")) {
                    list.add(file.absoluteFile)
                }
            }
        }

        //Picturesディレクトリ配下
        fileDir = getBaseExternalStorageDirectory(Environment.DIRECTORY_PICTURES)
        if (fileDir.exists()) {
            for (file in fileDir.listFiles() ?: arrayOf()) {
                // Same rule as the DCIM loop: only visible subfolders are added.
                if (file.isDirectory && !file.name.startsWith(".")) {
                    list.add(file.absoluteFile)
                }
            }
        }

        //SDカード上の写真フォルダ一覧をサポート
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each removable volume's app-specific folder is added as one album, not its
            // subfolders. Entries from different sources are not de-duplicated against each other.
            for (path in getSdCardDirPathList()) {
                val file = File(path)
                if (file.exists()) {
                    list.add(file)
                }
            }
        }

        // The public Documents folder itself is added, after the DCIM, Pictures and SD card
        // entries, which sets the order of the list.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //[KitKat]SDカード上にDocumentsフォルダがあるかチェック
            fileDir = getBaseExternalStorageDirectory(Environment.DIRECTORY_DOCUMENTS)
            if (fileDir.exists()) {
                list.add(fileDir)
            }
        }

        return list
    }

    //------------------------------------------------------------------------
    //9-1) 古いフォルダへのアクセスをサポート
    //------------------------------------------------------------------------
    fun getDocumentsPath_Old(directory: String, isMake: Boolean): String {
        val aryDirectory = ArrayList<String>()
        // The name is used twice, around "root". Example: "data" gives "<documents
        // base>/data/root/data".
        aryDirectory.add(getBasePath(directory, DirType.DOCUMENTS)!!)
        aryDirectory.add("root")
        if (directory.isNotEmpty()) {
            aryDirectory.add(directory)
        }
        //フルパス作成(端末のデータ領域)
        val directoryFile = File(Utility.joinedToString(aryDirectory, "/"))
        if (isMake && !directoryFile.exists()) {
            directoryFile.mkdirs()
        }
        return directoryFile.absolutePath
    }

    fun getOldDocumentsLocalPath(): String {
        // Creates the old local path if missing, so callers get a folder that has been asked for.
        return getDocumentsPath_Old("data", true)
    }

    //------------------------------------------------------------------------
    //10-1) ユーザの移行をサポート
    //------------------------------------------------------------------------
    fun loginMoveDirectory(loginCompany: String, loginId: String) {
        val context = App.context
        // false checks for the current folder without creating it, since its presence means the
        // move has already happened.
        val documentsDefaultDirectory = getDocumentsDefaultDirectory(false)
        if (!documentsDefaultDirectory.exists()) {
            //旧フォルダの読み込み
            try {
                // The first source is the old "data/root/data" layout under the documents base.
                val documentsPath_old = getDocumentsPath_Old("data", false)
                val dirPath = File(documentsPath_old)
                if (!dirPath.exists()) {
                    //別の拡張領域を参照
                    val externalFilesDir = context.getExternalFilesDir("")!!.absolutePath + "/" + loginCompany + loginId
                    if (File(externalFilesDir).exists()) {
                        val fileList = File(externalFilesDir).listFiles()
                        // Only the top-level entries are moved, and the emptied source folder is
                        // left in place.
                        for (file in fileList) {
                            // Passing true for the last argument lets the first move create the
                            // destination folder. A file that fails to move is logged and left
                            // behind, and the loop goes on with the rest.
                            try {
                                FileUtils.moveToDirectory(file, documentsDefaultDirectory, true)
                            } catch (ex: IOException) {
                                DLOG.e(ex, "[loginMoveDirectory]")
                            }
                        }
                    } else {
                        //旧領域が無いので新規作成
                        getDocumentsDefaultDirectory(true)
                    }
                } else {
                    val fileList = dirPath.listFiles()
                    for (file in fileList) {
                        try {
                            // Same per-file handling as the other branch: a failed move is logged
                            // and the loop continues.
                            FileUtils.moveToDirectory(file, documentsDefaultDirectory, true)
                        } catch (ex: IOException) {
                            DLOG.e(ex, "[loginMoveDirectory]")
                        }
                    }
                }
            } catch (ex: IOException) {
                // Only IOException is caught here. Other exceptions from the loops above propagate
                // to the caller.
                DLOG.e("[loginMoveDirectory]")
            }

        }
    }
}
