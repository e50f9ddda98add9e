/*
 * Init task that gets and reports the app instance id through AppInstanceIdHelper.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.core.firebase.AppInstanceIdHelper
import com.lanrato.riversdk.core.init.InitIgniterManager
import com.lanrato.riversdk.global.GlobalSDKApi

/*
* description: iid init
*/
class FirebaseIdTask(context: Context, sdkApi: GlobalSDKApi) : BaseInitTask("FirebaseIdTask", context, sdkApi) {
    companion object {
        const val TAG = "FirebaseIdTask"

        /**
         * Adds a new FirebaseIdTask, built with the same context and sdkApi, to the igniter
         * manager and then calls refresh, so the task runs again.
         */
        private fun restartTask(firebaseIdTask: FirebaseIdTask) {
            InitIgniterManager.getInstance().igniterManager.addTask(
                FirebaseIdTask(firebaseIdTask.context, firebaseIdTask.sdkApi)
            ).refresh()
        }
    }

    override fun execute() {
        // Whenever getAndReport calls this lambda, the task is queued one more time. Each such
        // call adds one more task.
        AppInstanceIdHelper.getAndReport(context) {
            restartTask(this)
        }
    }
}
