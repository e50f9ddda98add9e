/*
 * Reads Meta's install referrer and sends it to the server until one upload succeeds.
 * penetrateData first checks a stored success flag. It then resolves the Facebook app's referrer
 * content provider, falling back to Instagram's, and queries the row for this app's Meta app id.
 * Three columns from that row are packed into JSON and passed to
 * PenetrateThirdManager.penetrateThirdStatistic. Only that call's success callback sets the flag,
 * so a failed attempt is repeated on the next penetrateData call.
 */
package com.lanrato.riversdk.global.penetrate

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import androidx.annotation.Keep
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.ResultCallback
import org.json.JSONObject

/**
 * Meta Install Referrer
 */
@Keep
object MIRManager {

    /**
     * Public because PenetrateThirdManager logs under this same tag.
     */
    const val TAG = "MIRManager"
    private const val FACEBOOK_PROVIDER_AUTHORITY = "com.facebook.katana.provider.InstallReferrerProvider"
    private const val INSTAGRAM_PROVIDER_AUTHORITY = "com.instagram.contentprovider.InstallReferrerProvider"

    /**
     * These column names also serve as the keys of the uploaded JSON.
     */
    private const val INSTALL_REFERRER_COLUMN = "install_referrer"
    private const val ACTUAL_TIMESTAMP_COLUMN = "actual_timestamp"
    private const val IS_CT_COLUMN = "is_ct"

    /**
     * Preference key of the one-shot flag; once it is true, every later penetrateData call returns
     * at once.
     */
    private const val META_UPLOAD_SUC_FLAG = "MetaMirUploadSucFlag"

    private fun penetrateMetaStatistic(context: Context, data: String) {
        // Only onSuccess acts, and PenetrateThirdManager calls it only when the server returns
        // result 1. onError and onFailure leave the flag false, so a later call queries and
        // uploads again.
        PenetrateThirdManager.penetrateThirdStatistic(context,PenetrateThirdManager.PenetrateType.FB, data, object : ResultCallback<JSONObject> {
            override fun onError(statusCode: Int, errorMsg: String?) {

            }
            override fun onSuccess(code: Int, resultData: JSONObject?) {
                setMIRUploadFlag(context, true)
            }

            override fun onFailure(statusCode: Int, errorMsg: String?) {
            }
        })
    }

    /**
     * The ComponentInfoFlags overload exists from Android 13 (TIRAMISU); older releases take plain
     * int flags. Both request no extra flags, and a null result means no installed package
     * publishes the authority.
     */
    private fun PackageManager.resolveReferrerProvider(authority: String): ProviderInfo? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resolveContentProvider(authority, PackageManager.ComponentInfoFlags.of(0))
        } else {
            resolveContentProvider(authority, 0)
        }
    }
    /**
     * Suppresses lint's warning that getColumnIndex may return -1, since the indexes are passed
     * straight to the cursor getters.
     */
    @SuppressLint("Range")
    fun penetrateData(context: Context) {
        if (isMirUploaded(context)) return
        var cursor: Cursor? = null
        try {
            val columns: Array<String> = arrayOf(INSTALL_REFERRER_COLUMN, IS_CT_COLUMN, ACTUAL_TIMESTAMP_COLUMN)
            val uri: Uri
            if (context.packageManager.resolveReferrerProvider(FACEBOOK_PROVIDER_AUTHORITY) !=
                null
            ) {
                val metaAppId = ResourceUtils.getString(context, "facebook_app_id")
                uri = Uri.parse("content://$FACEBOOK_PROVIDER_AUTHORITY/$metaAppId")
            } else if (context.packageManager.resolveReferrerProvider(INSTAGRAM_PROVIDER_AUTHORITY) !=
                null
            ) {
                val metaAppId = ResourceUtils.getString(context, "facebook_app_id")
                uri = Uri.parse("content://$INSTAGRAM_PROVIDER_AUTHORITY/$metaAppId")
            } else {
                // With neither app installed, nothing is queried and the flag stays unset.
                LogHelper.e(TAG, "not find ReferrerProvider ")
                return
            }
            cursor = context.contentResolver.query(uri, columns, null, null, null)
            // Only the first row is read; a null or empty cursor is logged and nothing is
            // uploaded.
            if (cursor != null && cursor.moveToFirst()) {
                val installReferrerColumnIndex = cursor.getColumnIndex(INSTALL_REFERRER_COLUMN)
                val actualTimestampColumnIndex = cursor.getColumnIndex(ACTUAL_TIMESTAMP_COLUMN)
                val isCTColumnIndex = cursor.getColumnIndex(IS_CT_COLUMN)
                val installReferrerValue: String = cursor.getString(installReferrerColumnIndex)
                val actualTimestamp = cursor.getLong(actualTimestampColumnIndex)
                val isCT = cursor.getInt(isCTColumnIndex)
                val jsonObject = JSONObject()
                jsonObject.put(IS_CT_COLUMN, isCT)
                jsonObject.put(ACTUAL_TIMESTAMP_COLUMN, actualTimestamp)
                jsonObject.put(INSTALL_REFERRER_COLUMN, installReferrerValue)
                val jsonString = jsonObject.toString()
                // The upload is asynchronous, so this method returns and closes the cursor before
                // the result is known.
                penetrateMetaStatistic(context, jsonString)

                LogHelper.d(TAG, "installReferrer:$installReferrerValue,actualTimestamp:$actualTimestamp,isCT:$isCT")
            } else {
                LogHelper.e(TAG, "data is null or empty")
            }
        } catch (e : Exception) {
            // Any exception from resolving, querying or reading is logged and swallowed, and the
            // flag stays unset.
            LogHelper.e(TAG, "MIRManager error:"+e.message)
        } finally {
            // Runs on every path, including the no-provider return, where cursor is still null.
            cursor?.close()
        }
    }

    private fun isMirUploaded(context: Context) = ApplicationPrefUtils.getBoolean(
        context,
        PenetrateThirdManager.RIVERSDK_PENETRATE_THIRD_SP_STORAGE,
        META_UPLOAD_SUC_FLAG,
        false
    )

    private fun setMIRUploadFlag(context: Context, flag: Boolean) {
        ApplicationPrefUtils.setBoolean(
            context,
            PenetrateThirdManager.RIVERSDK_PENETRATE_THIRD_SP_STORAGE,
            META_UPLOAD_SUC_FLAG,
            flag
        )
    }

}
