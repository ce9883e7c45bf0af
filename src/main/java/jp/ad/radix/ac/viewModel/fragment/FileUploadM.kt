/*
 * Uploads a batch of selected items to a server folder, one at a time, and reports progress,
 * completion or errors through FileUploadMListener. execute copies each selection into a cache
 * temporary directory, then fetches the target folder's listing so that existing file and folder
 * names are known. Each item is renamed if its name clashes and then uploaded as multipart. After
 * a successful upload it is removed from the head of mSelectFileList, and the next one starts
 * after a short delay. Byte progress from the ProgressRequestBody callbacks is combined with the
 * count of finished items into one overall percentage.
 */
package jp.ad.radix.ac.viewModel.fragment

import android.os.Handler
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLException
import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.api.App
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.dto.ScriptParameterDto
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.model.serverinterface.NetworkIFService
import jp.ad.radix.ac.model.serverinterface.ProgressRequestBody
import jp.ad.radix.ac.model.serverinterface.RetrofitClientApp
import jp.ad.radix.ac.model.serverinterface.response.ShareFolderResponse
import jp.ad.radix.ac.model.serverinterface.xml.ShareFolderXml
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.ItemUtil
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The whole callback chain reads and changes state held on this instance: mSelectFileList, both
 * name sets and both progress counters.
 */
class FileUploadM(val mListener: FileUploadM.FileUploadMListener) : ProgressRequestBody.UploadCallbacks {

    private val mContext = App.context

    /**
     * Lower-cased names of files already in the target folder, plus the names chosen by renames
     * during this batch; the set is replaced on each listing.
     */
    private var mFileNameSet: MutableSet<String> = HashSet()
    private val mFolderNameSet: HashSet<String> = HashSet()

    /**
     * Queue of cached copies still to upload; its head is the item currently being uploaded.
     */
    private var mSelectFileList: MutableList<File>? = null

    private var mTargetParam: ScriptParameterDto? = null
    private var mTargetPath: String? = null

    interface FileUploadMListener {
        fun progressFileUploadTask(value: Int)
        fun finishFileUploadTask()
        fun errorFileUploadTask(mssage: String)
    }

    /**
     * targetParam must be a ScriptParameterDto, whose value3 gives the target path, or a String
     * path; any other type makes the cast throw ClassCastException out of this method. The
     * progress maximum is 100 per selected item, so two items give 200.
     */
    fun execute(targetParam: Any, selectFileList: List<FolderForm>) {

        DLOG.i("%s [execute]", TAG)

        //データを分類
        if (targetParam is ScriptParameterDto) {
            mTargetParam = targetParam
            mTargetPath = mTargetParam!!.value3
        } else {
            mTargetPath = targetParam as String
        }
        mProgressMax = (100 * selectFileList.size).toFloat()
        //一時ディレクトリ
        val cacheTmpDirectory = DirPathUtil.getCacheTmpDirectory()
        //一時ファイルへコピー
        mSelectFileList = ArrayList()

        //TODO ファイルコピーロジックは外部でやる
        var srcFilePath = ""
        var dstFilePath = ""
        try {
            for (info in selectFileList) {
                srcFilePath = info.absolutePath!!
                val dstFile = File(cacheTmpDirectory, info.name)
                dstFilePath = dstFile.absolutePath

                // Items that are already inside the cache directory are queued as they are,
                // without copying.
                if (srcFilePath != dstFilePath) {
                    ItemUtil.fileMoveCopy(File(srcFilePath), dstFile, false)
                }

                //アップロード情報セット
                mSelectFileList!!.add(dstFile)
            }
            //アップロード処理スタート
            requestDownload()
        } catch (e: IOException) {
            // A failed copy stops the batch before any network call; the logged paths are the pair
            // being copied when it failed.
            DLOG.i(e, "%s [execute] \n        srcFilePath:%s \n        dstFilePath:%s", TAG, srcFilePath, dstFilePath)
            mListener.errorFileUploadTask(mContext.getString(R.string.error_message_upload))
        }
    }

    /**
     * Fetches the target folder's listing as XML; the upload chain starts only after this
     * succeeds, so that name clashes are resolved against the server's contents.
     */
    private fun requestDownload() {
        DLOG.i("%s [requestDownload]", TAG)
        val values = HashMap<String, String>()
        values["target_path"] = mTargetPath!!
        val remote = RetrofitClientApp(RetrofitClientApp.Type.oldAlrit, values)
        setOtherAlritParameter(remote)
        //local Proxy
        val service = remote.retrofit.create(NetworkIFService::class.java)

        val shareFolderList = service.getShareFolderList(remote.params)

        //ログを残します。
        DLOG.i("%s [requestDownload] %s", TAG, shareFolderList.request().url().toString())

        shareFolderList.enqueue(object : Callback<String> {

            override fun onResponse(call: Call<String>, resp: Response<String>) {

                try {
                    if (resp.isSuccessful) {
                        DLOG.d("%s [requestDownload] %s", TAG, resp.body().toString())

                        val shareFolderResponse = ShareFolderXml.toResponse(resp.body()!!)
                        // A result of "-1" in the parsed listing ends the batch with the list
                        // error message.
                        if (shareFolderResponse.result == "-1") {
                            DLOG.i("%s [requestDownload] warn:%s", TAG, shareFolderResponse.message)
                            mListener.errorFileUploadTask(mContext.getString(R.string.error_message_list))
                        } else {
                            setShareFolderNameSet(shareFolderResponse)

                            // Needs at least one selected file. With none, [0] throws, and the
                            // catch below reports the error.
                            uploadProcess(mSelectFileList!![0])
                        }
                    } else {
                        mListener.errorFileUploadTask(mContext.getString(R.string.error_message_list))
                        DLOG.e("%s [requestDownload1] %s", TAG, resp.errorBody().toString())
                    }
                } catch (e: Exception) {
                    DLOG.e(e, "%s [requestDownload]", TAG)
                    mListener.errorFileUploadTask(mContext.getString(R.string.error_message_upload))
                }

            }

            // Every transport failure ends with the same list error; the exception type only
            // changes how it is logged.
            override fun onFailure(call: Call<String>, t: Throwable) {

                if (t is SocketTimeoutException) {
                    DLOG.i("%s [requestDownload] SocketTimeoutException", TAG)
                } else if (t is SSLException) {
                    DLOG.i("%s [requestDownload] SSLException", TAG)
                } else if (t is IOException) {
                    DLOG.i("%s [requestDownload] IOException", TAG)
                } else {
                    DLOG.e(t, "%s [requestDownload] %s", TAG, t.localizedMessage)
                }
                mListener.errorFileUploadTask(mContext.getString(R.string.error_message_list))
            }
        })
    }

    /**
     * 他ユーザーの共有フォルダ（myFolderOther）の場合は接続先を切り替える（FileDownloadMと同じ値）
     */
    private fun setOtherAlritParameter(remote: RetrofitClientApp) {
        // The connection settings change only for a ScriptParameterDto target with a non-empty
        // value5; a String target keeps the defaults.
        val param = mTargetParam ?: return
        if (param.value5.isNotEmpty()) {
            remote.setOtherAlritParameter(param.value5, param.value8, param.value6, param.value7)
        }
    }

    private fun setShareFolderNameSet(shareFolderResponse: ShareFolderResponse) {
        DLOG.i("%s [setShareFolderNameSet]", TAG)
        mFileNameSet = HashSet()
        for (info in shareFolderResponse.entities) {
            // Any entry whose type differs from Const.File is counted as a folder.
            if (info.type == Const.File.get()) {
                mFileNameSet.add(info.name!!.toLowerCase())
            } else {
                mFolderNameSet.add(info.name!!.toLowerCase())
            }
        }
    }

    private fun uploadProcess(srcFile: File) {

        DLOG.i("%s[uploadProcess]", TAG)

        //ファイル名変更処理
        val srcPath = renameSrcFile(srcFile)

        //アップロード実行
        requestUpload(srcPath)
    }

    /**
     * Sends the target path and the item's name along with a multipart body whose byte progress is
     * reported back to this object as UploadCallbacks.
     */
    private fun requestUpload(srcPath: String) {
        DLOG.i("%s[requestUpload]", TAG)
        val values = HashMap<String, String>()
        values["target_path"] = mTargetPath!!
        values["upload_file"] = ItemUtil.getFileName(srcPath)
        val remote = RetrofitClientApp(RetrofitClientApp.Type.oldAlrit, values)
        setOtherAlritParameter(remote)
        //local Proxy
        val service = remote.retrofit.create(NetworkIFService::class.java)

        val uploadFile = service.getUploadFile(remote.uploadParams, remote.getUploadMultipart(this, "upload_file", srcPath))

        //ログを残します。
        DLOG.i("%s[requestUpload] %s", TAG, uploadFile.request().url().toString())

        uploadFile.enqueue(object : Callback<ResponseBody> {
            // Only a successful status counts as an upload and moves on to the next file; an error
            // status reaches the catch below, which reports it and stops the batch.
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                    // Handler() binds to the calling thread's Looper, which for Retrofit callbacks
                    // on Android is the main thread; the next step runs there 500 ms later.
                    Handler().postDelayed({
                        //TODO アップロードに成功した場合はShareFolderResponseにファイル、フォルダを追加する処理を入れる
                        //アップロード成功
                        mSelectFileList!!.removeAt(0)

                        if (mSelectFileList!!.size > 0) {
                            // Adds one whole item's share before the next upload begins, so the
                            // next item's percentages build on the completed work.
                            mProgressCount += 100f
                            uploadProcess(mSelectFileList!![0])
                        } else {
                            mListener.finishFileUploadTask()
                        }
                    }, 500)
                } catch (e: SSLException) {
                    DLOG.i("%s [requestUpload] SSLException", TAG)
                    mListener.errorFileUploadTask(mContext.getString(R.string.error_message_network_ssl_access))
                } catch (e: NoClassDefFoundError) {
                    DLOG.i("%s [requestUpload] warn:%s", TAG, srcPath)
                    mListener.errorFileUploadTask(mContext.getString(R.string.error_message_upload) + "\n[" + ItemUtil.getFileName(srcPath) + "]")
                } catch (e: Exception) {
                    DLOG.e(e, "%s [requestUpload] error", TAG)
                    mListener.errorFileUploadTask(mContext.getString(R.string.error_message_upload) + "\n[" + ItemUtil.getFileName(srcPath) + "]")
                }
            }

            // A transport failure skips the head item without counting its progress and carries
            // on. The error is reported only when no items remain after it, so a failure followed
            // by a later success still ends in finishFileUploadTask.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                DLOG.e(t, "%s [requestUpload:getLocalizedMessage] %s", TAG, t.localizedMessage)
                mSelectFileList!!.removeAt(0)

                if (mSelectFileList!!.size > 0) {
                    uploadProcess(mSelectFileList!![0])
                } else {
                    mListener.errorFileUploadTask(mContext.getString(R.string.error_message_upload))
                }
            }
        })
    }

    /**
     * Returns the path to upload. renameSameName picks a name against the set for the item's kind.
     * When that name differs, the item is moved to it within the same directory, and the new name
     * is recorded so that later items in the batch avoid it.
     */
    private fun renameSrcFile(file: File): String {
        DLOG.i("%s [renameSrcFile]", TAG)
        val itemType = if (file.isDirectory) Const.Folder.get() else Const.File.get()

        var path = file.absolutePath
        var fileName = ""
        if (itemType == Const.Folder.get()) {
            fileName = ItemUtil.renameSameName(true, mFolderNameSet, file.name)
        } else {
            fileName = ItemUtil.renameSameName(false, mFileNameSet, file.name)
        }
        //変更後のファイル
        val currentPath = ItemUtil.getCurrentAbsPath(path)
        val renameFile = File(currentPath, fileName)

        //File名が変わった場合は名前を変更 TODO １回のListでケアできる型がある場合ユニークチェックする
        if (path != renameFile.absolutePath) {
            try {
                ItemUtil.fileMoveCopy(File(path), renameFile)
                path = renameFile.absolutePath
                if (itemType == Const.Folder.get()) {
                    mFolderNameSet.add(fileName)
                } else {
                    mFileNameSet.add(fileName)
                }
            } catch (e: IOException) {
                // If the move fails, the original path is returned and the item is uploaded under
                // its old name.
                DLOG.i("%s [renameSrcFile] \n        srcPath:%s \n        renamePath:%s", TAG, path, renameFile.absolutePath)
            }
        }
        return path
    }

    private var mProgressCount = 0f
    private var mProgressMax = 0f
    private fun setProgressTask(progressCount: Float) {
        // Example: with three items and the second at 50%, mProgressCount 100 plus 50, divided by
        // mProgressMax 300 and multiplied by 100, gives 50.
        val progress = ((mProgressCount + progressCount) / mProgressMax * 100).toInt()
        mListener.progressFileUploadTask(progress)
        DLOG.d("%s [setProgressTask] %d", TAG, progress)
    }

    //ProgressRequestBody.UploadCallbacks
    override fun onProgressUpdate(percentage: Int) {
        setProgressTask(percentage.toFloat())
    }

    //ProgressRequestBody.UploadCallbacks
    override fun onError() {
        // The outcome of the body write is only logged here; success and failure are handled in
        // the Retrofit callbacks of requestUpload.
        DLOG.d("onError--------")
    }

    //ProgressRequestBody.UploadCallbacks
    override fun onFinish() {
        DLOG.d("onFinish--------")
    }

    companion object {

        /**
         * Prefix for every log line written by this class.
         */
        val TAG: String = FileUploadM::class.java.simpleName
    }
}
