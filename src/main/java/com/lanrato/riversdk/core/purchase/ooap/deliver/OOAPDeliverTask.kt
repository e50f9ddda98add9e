/*
 * Runs a delivery for one resupply record and, when the server call fails, makes exactly one more
 * attempt within the same run call. The init block switches off the base task's own retry and
 * registers a callback that forwards success, failure and cancel to the constructor's callback.
 * Before a failure is forwarded, an error dialog is shown on the current activity. A flag shared
 * by all instances stops a second dialog from opening while one is already up.
 */
package com.lanrato.riversdk.core.purchase.ooap.deliver

import android.app.Activity
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.purchase.IServerPurchaseAction
import com.lanrato.riversdk.core.resupply.callback.ResupplyBtnListener
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback
import com.lanrato.riversdk.core.resupply.manager.UIHandler
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo
import com.lanrato.riversdk.core.resupply.model.ServerResult
import com.lanrato.riversdk.core.resupply.task.DeliverTask
import org.json.JSONObject

class OOAPDeliverTask (name: String, resupplyInfo: ResupplyInfo, val callback: ResupplyCallback<JSONObject>) :
        DeliverTask(name, resupplyInfo) {

    /**
     * Together with retryCount starting at 1, this allows two server attempts in total.
     */
    private val maxRetries = 2

    private var retryCount = 1

    /**
     * The init block runs when the object is built, so both settings are in place before run is
     * first called.
     */
    init {
        // disable retry
        dontRetry()
        // inject another callback
        registerCallback(object : ResupplyCallback<JSONObject> {
            override fun onResupplySuccess(jsonObject: JSONObject?, resupplyInfo: ResupplyInfo?) {
                callback.onResupplySuccess(jsonObject, resupplyInfo)
            }

            override fun onResupplyFailure(error: String?, resupplyInfo: ResupplyInfo?) {
                // The dialog is shown before the failure is forwarded, so the caller's failure
                // handler runs with the dialog already requested.
                showErrorDialog(RiverSDKApplicationProxy.getCurrentActivity())
                callback.onResupplyFailure(error, resupplyInfo)
            }

            override fun onResupplyCancel() {
                callback.onResupplyCancel()
            }
        })
    }

    /**
     * Example: the first attempt fails with retryCount 1, so retryCount becomes 2 and run calls
     * itself. If that second attempt also fails, retryCount equals maxRetries and its result is
     * returned. A success on either attempt is returned at once.
     */
    override fun run(serverAction: IServerPurchaseAction?): ServerResult {
        val result = super.run(serverAction)
        if (result.isSuccess) {
            return result
        }
        if (retryCount == maxRetries) {
            return result
        }
        retryCount++
        return run(serverAction)
    }

    fun showErrorDialog(activity: Activity) {
        if (dialogShowing) {
            return;
        }
        // The flag is set before the dialog is requested, so a failure that arrives in the
        // meantime returns early.
        dialogShowing = true
        // Each button path clears the flag, and so does onError, so the next failure can open a
        // new dialog.
        UIHandler.showResupplyDialog(activity, object : ResupplyBtnListener() {
            override fun onConfirm() {
                dialogShowing = false
            }

            override fun onCancel() {
                dialogShowing = false
            }

            override fun onError(e: Exception?) {
                dialogShowing = false
            }
        })
    }

    companion object {
        @Volatile
        private var dialogShowing = false
    }
}
