package com.lanrato.riversdk.core.webveiew

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.annotation.RequiresApi
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.FileUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.SDKExecutorService
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.MsgTipDialog
import com.lanrato.riversdk.core.view.SDKExactProgressDialog
import com.lanrato.riversdk.core.webveiew.manager.VideoCompressConfigManager
import com.lanrato.riversdk.core.webveiew.utils.fileToUri
import com.lanrato.riversdk.core.webveiew.utils.uriToFile
import com.lanrato.riversdk.core.webveiew.view.FAQSelectDialog
import com.lanrato.riversdk.video.VideoCompressListener
import com.lanrato.riversdk.video.utils.cancelCompressVideo
import com.lanrato.riversdk.video.utils.compressVideo
import com.lanrato.riversdk.video.utils.getVideoInfo
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban

/**
 * Web native interaction processing
 * WebView view control
 */
class SDKWebChromeClient : WebChromeClient {
    /**
     * Created lazily by handleUri on first use and cancelled in onDestroy; every upload-processing
     * coroutine runs in it, so cancelling it stops any result that is still in progress.
     */
    private var mainScope: CoroutineScope? = null

    private var mUploadMsg: ValueCallback<Uri>? = null

    /**
     * Kept from onShowFileChooser until an answer is given; destroyUploadMsg and the non-OK branch
     * of onActivityResult answer it with null, so the page's file input is not left waiting.
     */
    private var mUploadMsgForAndroid5: ValueCallback<Array<Uri>>? = null

    /**
     * Set by getPicFromCamera before the camera starts and read back in the CAMERA_REQUEST_CODE
     * branch, because the capture intent writes to this location instead of returning data.
     */
    private var contentUri: Uri? = null
    private var mContext: Context
    /**
     * Set by the dialog's album callbacks and read later on the IO thread by processFile and
     * checkFileRequire, which use it to choose between photo compression and video checks.
     */
    private var uploadType: UploadType = UploadType.IMAGE

    /**
     * Public so the host can attach a bar after construction; while it is null, progress is not
     * shown.
     */
    var mProgressBar: ProgressBar? = null
    private var mFAQSelectDialog: FAQSelectDialog? = null

    private var progressDialog: SDKExactProgressDialog? = null

    constructor(context: Context) {
        this.mContext = context
    }

    constructor(context: Context, progressBar: ProgressBar?) {
        this.mContext = context
        this.mProgressBar = progressBar
    }

    /**
     * Returning true tells the WebView the callback will be answered later; returning false when
     * no activity can be reached leaves the request unhandled.
     */
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams,
    ): Boolean {
        mUploadMsgForAndroid5 = filePathCallback
        val mActivity: Activity? = getActivity()
        if (mActivity != null) {
            showFAQSelectDialog(mActivity)
        } else {
            return false
        }
        return true
    }

    /**
     * At 100 the bar is hidden; any other value shows it and sets its progress, so 40 makes it
     * visible at 40. Nothing changes when the activity is not valid.
     */
    private fun showProgressBar(newProgress: Int) {
        val progressbar = mProgressBar ?: return
        if (CommonUtils.isValidActivity(getActivity())) {
            if (newProgress == 100) {
                progressbar.visibility = View.GONE
            } else {
                if (progressbar.visibility != View.VISIBLE) {
                    progressbar.visibility = View.VISIBLE
                }
                progressbar.progress = newProgress
            }
        }
    }

    private fun getActivity(): Activity? {
        //Unwraps a MutableContextWrapper to reach the activity
        return when (mContext) {
            is Activity -> {
                mContext as Activity
            }
            is MutableContextWrapper -> {
                (mContext as MutableContextWrapper).baseContext as? Activity
            }
            else -> {
                // Any other context, such as an application context, gives null, which makes
                // onShowFileChooser decline the request.
                null
            }
        }
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        showProgressBar(newProgress)
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
        LogHelper.i(TAG, "onReceivedTitle title=$title")
    }

    /**
     * The dialog is built once and then reused; its listener keeps the activity that was passed on
     * the first call.
     */
    private fun showFAQSelectDialog(mActivity: Activity) {
        if (mFAQSelectDialog == null) {
            mFAQSelectDialog = FAQSelectDialog(mContext, object : FAQSelectDialog.FAQListener {
                override fun cancelCallback() {
                    // handleUri answers the page with null for a null uri; the destroyUploadMsg
                    // after it then finds nothing left to answer.
                    handleUri(mActivity, null)
                    destroyUploadMsg()
                }

                override fun openAlbum() {
                    mActivity.apply {
                        // From API 33 the system photo picker is used, and its result comes back
                        // under MEDIASTORE_REQUEST_CODE instead of ALBUM_REQUEST_CODE.
                        if (Build.VERSION.SDK_INT >= 33) {
                            getPicFromMediaStore(this, false)
                        } else {
                            getPicFromAlbum(this, false)
                        }
                    }
                    // Set right after the picker starts and before any result can arrive, so
                    // processFile sees the type that was chosen.
                    uploadType = UploadType.IMAGE
                }

                override fun openCamera() {
                    mActivity?.apply {
                        getPicFromCamera(this)
                    }
                    uploadType = UploadType.IMAGE
                }

                override fun openAlbumForVideo() {
                    mActivity?.apply {
                        if (Build.VERSION.SDK_INT >= 33) {
                            getPicFromMediaStore(this, true)
                        } else {
                            getPicFromAlbum(this, true)
                        }
                    }
                    uploadType = UploadType.VIDEO
                }
            })
        }
        mFAQSelectDialog?.show()
    }

    /**
     * The result arrives through onActivityResult with ALBUM_REQUEST_CODE, so the host activity
     * must forward its result there.
     */
    internal fun getPicFromAlbum(mActivity: Activity, isVideo: Boolean) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (isVideo) {
            intent.type = "video/*"
        } else {
            intent.type = "image/*"
        }
        mActivity.startActivityForResult(intent, ALBUM_REQUEST_CODE)
    }

    @RequiresApi(33)
    internal fun getPicFromMediaStore(mActivity: Activity, isVideo: Boolean) {
        // The selection comes back in the intent's clipData, which onActivityResult reads in the
        // MEDIASTORE_REQUEST_CODE branch.
        val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
        if (isVideo) {
            intent.type = "video/*"
        } else {
            intent.type = "image/*"
        }
        mActivity.startActivityForResult(
            intent,
            MEDIASTORE_REQUEST_CODE
        )
    }

    internal fun getPicFromCamera(mActivity: Activity) {
        // The file is named after the current time in milliseconds plus .png and placed in the
        // app-specific DCIM directory.
        val fileImage = File(
            mActivity.getExternalFilesDir(Environment.DIRECTORY_DCIM),
            System.currentTimeMillis().toString() + ".png"
        )

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        // The uri is kept in contentUri so the CAMERA_REQUEST_CODE branch can pass it on to
        // handleUri.
        contentUri = fileImage.fileToUri(mActivity)
        cameraIntent.putExtra(
            MediaStore.EXTRA_OUTPUT, contentUri
        )
        mActivity.startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE)
    }

    /**
     * The host activity must call this from its own onActivityResult. Codes 0, 1 and 2 mean album,
     * camera and picker; any other code does nothing.
     */
    fun onActivityResult(mActivity: Activity, requestCode: Int, resultCode: Int, result: Intent?) {
        // Any result that is not OK, including the user backing out, answers both callbacks with
        // null.
        if (resultCode != Activity.RESULT_OK) {
            destroyUploadMsg()
            return
        }

        when (requestCode) {
            ALBUM_REQUEST_CODE -> {
                handleUri(mActivity, result?.data)
            }

            CAMERA_REQUEST_CODE -> {
                handleUri(mActivity, contentUri)
            }

            // Every uri in clipData is collected, but only the first is used. With no clipData, or
            // an empty one, the list stays empty, and handleUri gets null and answers the page with null.
            MEDIASTORE_REQUEST_CODE -> {
                var uri: Uri? = null
                val uriList: MutableList<Uri> = ArrayList()
                if (result != null) {
                    val clipData = result.clipData
                    if (clipData != null) {
                        val length = clipData.itemCount
                        for (i in 0 until length) {
                            val item = clipData.getItemAt(i)
                            if (item != null) {
                                uri = item.uri
                                if (uri != null) {
                                    uriList.add(uri)
                                }
                            }
                        }
                    }
                }
                handleUri(mActivity, uriList.firstOrNull())
            }
        }
    }

    /**
     * Answers the page with null when either argument is null. Otherwise it processes the
     * file in the main scope and gives the resulting uri, or null, to the page callback.
     */
    internal fun handleUri(c: Activity?, d: Uri?) {
        if (c == null || d == null) {
            destroyUploadMsg()
            return
        }

        if (mainScope == null) {
            mainScope = MainScope()
        }

        val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            // Runs when processing throws, for example when compressVideo's getOrThrow fails. The
            // toast and the failure record happen only for video; after that the page is answered
            // with null.
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                //压缩失败，Toast提示用户
                if (uploadType == UploadType.VIDEO) {
                    ToastUtil.toastByData(c, ResourceUtils.getString(c, "r1_sdk_video_compress_failure"))
                    RiverDataMonitor.getInstance().trackVideoCompressFailed(exception.message ?: "")

                }
                exception.printStackTrace()
                LogHelper.e(TAG, "exceptionHandler:${Unit}")
                destroyUploadMsg()
            }
        }
        mainScope?.launch(exceptionHandler) {
            if (uploadType == UploadType.VIDEO) {
                // Shown on the main thread before processFile moves to IO, so the progress dialog
                // is visible while compression runs.
                showLoading(c)  //在压缩任务提交到线程前，弹出dialog
            }

            val uri = processFile(c, d)
            // A null uri is passed on as null, which tells the page that no file was chosen.
            mUploadMsgForAndroid5?.onReceiveValue(uri?.let { arrayOf(uri) })
            mUploadMsgForAndroid5 = null
        }
    }

    /**
     * Copies the uri into a local file and checks it, then compresses it: photos through
     * compressPhoto, videos through compressVideo with the configured preset, bitrate level and
     * bitrate.
     */
    private suspend fun processFile(activity: Activity, uri: Uri) = withContext(Dispatchers.IO) {
        val cacheDir = mContext
        val tempFile = uri.uriToFile(cacheDir)

        // When the check fails, the loading dialog is hidden and null is returned, so the page
        // callback receives null.
        if (!checkFileRequire(activity, tempFile, uri)) {
            disLoading()
            return@withContext null
        }

        if(UploadType.VIDEO != uploadType) {
            val result = tempFile?.let {compressPhoto(it, cacheDir)}
            // A failed photo compression gives a failed Result, and getOrNull turns it into null
            // instead of an exception.
            return@withContext result?.getOrNull()?.let { Uri.fromFile(it) }
        }

        val presetLevel = VideoCompressConfigManager.videoConfig.presetLevel
        val bitRateLevel = VideoCompressConfigManager.videoConfig.bitRateLevel
        val bitRateInMbps = VideoCompressConfigManager.videoConfig.bitRateInMbps
        // Hides the loading dialog on success, failure or cancel, and passes progress percentages
        // to it.
        val listener = VideoCompressCallback()
        val compressedFile = uri.compressVideo(
            cacheDir,
            presetLevel,  //Preset Level
            bitRateLevel,
            bitRateInMbps, //Bitrate (Mbps)
            listener
        ).getOrThrow()
        return@withContext if (compressedFile != null) Uri.fromFile(compressedFile) else null
    }

    //校验文件
    internal fun checkFileRequire(activity: Activity, file: File?, uri: Uri): Boolean {

        // Photos always pass; only videos are checked.
        if (UploadType.VIDEO != uploadType) {
            return true
        }

        val videoInfo = getVideoInfo(activity, uri)
        val videoSize = FileUtil.getLength(file)
        LogHelper.d(
            TAG,
            "videoSize:$videoSize，duration：${videoInfo.duration}，mimeType:${videoInfo.mimeType}"
        )
        // Duration is compared in milliseconds and size in bytes. With maxDuration 3 and maxSize
        // 100, a video over 180000 ms or over 104857600 bytes is rejected, and so is any mime type
        // without "mp4".
        if (videoInfo.duration > VideoCompressConfigManager.videoConfig.maxDuration * ONE_MINUTE_TIME || (videoSize > VideoCompressConfigManager.videoConfig.maxSize * ONE_MB_SIZE)
            || !videoInfo.mimeType.lowercase().contains("mp4")
        ) {
            val tipText = ResourceUtils.getString(activity, "r1_sdk_video_compress_require_tip")
            // The tip string takes maxSize as its first format argument and maxDuration as its
            // second.
            val formatText = String.format(
                tipText,
                VideoCompressConfigManager.videoConfig.maxSize,
                VideoCompressConfigManager.videoConfig.maxDuration
            )
            // This method runs on the IO dispatcher, so the dialog is posted to the main thread.
            SDKExecutorService.getInstance().executeInMainThread {
                showErrorDialog(activity, formatText)
            }
            RiverDataMonitor.getInstance().trackVideoCompressFailed(formatText)
            return false
        }

        return true
    }


    //图片压缩
    private suspend fun compressPhoto(file: File, context: Context) = withContext(Dispatchers.IO) {
        runCatching {
            // The blocking get runs here on IO; any exception, including an empty result list at
            // index 0, is caught in the returned Result.
            val results = Luban.with(context).load(file)
                .get()
            return@runCatching results[0]
        }
    }

    private fun showErrorDialog(activity: Activity, tip: String?) {
        val dialog = MsgTipDialog(activity)
        dialog.setMsg(tip)
        dialog.showDialog()
    }

    private fun showLoading(activity: Activity) {
        // The dialog is created once and reused; the configured colour is applied only when it is
        // created, and only when the colour is not empty.
        val dialog = progressDialog ?: SDKExactProgressDialog(activity).also {
            progressDialog = it
            val mCompressHintColor = VideoCompressConfigManager.videoConfig.compressLoadingColor
            mCompressHintColor?.apply {
                ifEmpty { null }?.let { color ->
                    it.setProgressColor(color)  //进度条动画颜色
                }
            }
        }
        // Stops a second call from resetting the progress of a dialog that is already showing.
        if (dialog.isShowing) {
            return
        }
        dialog.updateProgress(0)
        dialog.showDialog()
    }

    /**
     * Also cancels any running video compression, so this both hides the dialog and stops the
     * work.
     */
    internal fun disLoading() {
        progressDialog?.hideDialog()
        cancelCompressVideo()
    }

    /**
     * Declared inner so it can reach progressDialog and disLoading.
     */
    inner class VideoCompressCallback : VideoCompressListener {
        override fun onStart() {
        }

        override fun onSuccess(originalSize: Long, targetFile: String?) {
            disLoading()
        }

        override fun onFailure(failureMessage: String) {
            disLoading()
        }

        override fun onCancelled() {
            disLoading()
        }

        override fun onProgress(percent: Float) {
            progressDialog?.apply {
                // A float percent such as 42.7 is cut down to 42.
                this.updateProgress(percent.toInt())
            }
        }
    }

    enum class UploadType {
        IMAGE, VIDEO
    }


    /**
     * Each callback is answered with null and then cleared, so this method never answers the same
     * one twice.
     */
    internal fun destroyUploadMsg() {
        mUploadMsg?.onReceiveValue(null)
        mUploadMsg = null
        mUploadMsgForAndroid5?.onReceiveValue(null)
        mUploadMsgForAndroid5 = null
    }

    /**
     * The host calls this when the page's screen is torn down; cancelling the scope keeps a
     * pending processing coroutine from going on to answer the page.
     */
    fun onDestroy() {
        mProgressBar?.visibility = View.GONE
        disLoading()
        mainScope?.cancel()
    }

    companion object {
        const val TAG = "SDKWebChromeClient"
        private const val ALBUM_REQUEST_CODE = 0
        private const val CAMERA_REQUEST_CODE = 1
        private const val MEDIASTORE_REQUEST_CODE = 2
        private const val MAX_SELECTED_IMAGE_COUNT = 3    //最多选择3张照片
        /**
         * 1048576 bytes, used by checkFileRequire to turn maxSize from megabytes into bytes.
         */
        private const val ONE_MB_SIZE = (1 * 1024 * 1024)
        /**
         * 60000 ms, used to turn maxDuration from minutes into milliseconds.
         */
        private const val ONE_MINUTE_TIME = (60 * 1000)

        /**
         * Checks the permission by its name string and returns true only when it is granted to the
         * caller or to this app.
         */
        fun hasExternalStoragePermission(context: Context): Boolean {
            val perm = context.checkCallingOrSelfPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
            return perm == PackageManager.PERMISSION_GRANTED
        }
    }
}
