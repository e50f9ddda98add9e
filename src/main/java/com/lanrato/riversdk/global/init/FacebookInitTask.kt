/*
 * Init task that passes the Facebook setup to sdkApi.facebookInit with its stored context, and
 * uses the default priority and thread settings of BaseInitTask.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.global.GlobalSDKApi

/*
* description: 初始化facebook sdk
*/
class FacebookInitTask(context: Context, sdkApi: GlobalSDKApi) : BaseInitTask("FacebookInitTask", context, sdkApi) {
    companion object {
        const val TAG = "FacebookInitTask"
    }

    override fun execute() {
        sdkApi.facebookInit(context)
    }


}
