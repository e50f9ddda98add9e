/*
 * Turns a callback's "msg" parameter into a final status. If an error code can be found in the
 * message, the callback's status code and params are rewritten and onProcess returns true;
 * otherwise it returns false and nothing changes. The rewrite first runs wrapMsg from the parent
 * class on the original stage code, then sets the status to -1 for a timeout or to 0 for anything
 * else.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.statuscode

import com.lanrato.riversdk.core.callback.processer.CallbackEvent
import com.lanrato.riversdk.core.util.ErrorMsgHandler

class HuaweiStoreUnitedHandler : StatusCodeUnitedHandler() {

    companion object{
        private const val TAG = "HuaweiStoreUnitedHandler"
        private const val TIMEOUT_ERROR_CODE = 60000
    }

    override fun onProcess(callbackParams: CallbackEvent.CallbackParams): Boolean {

        val statusCode = callbackParams.statusCode
        val customParams = callbackParams.params
        val msg = customParams["msg"]

        val errorCodeResult =  ErrorMsgHandler.findErrorCode(msg)
        if (null != errorCodeResult){

            // A code that doesn't parse as an Int falls back to 100, so once a code is found the
            // callback is always rewritten.
            val errorCode = try {
                errorCodeResult.first.toInt()
            } catch (e: Exception){
                e.printStackTrace()
                100
            }

            dispatchResult(statusCode, errorCode, msg, customParams, callbackParams)
            return true
        }

        return false
    }

    private fun dispatchResult(sdkStageCode:Int, errorCode: Int, msg:String?, customParams:MutableMap<String, String?>, event: CallbackEvent.CallbackParams){
        wrapMsg(sdkStageCode, msg, customParams)

        when{
            // The timeout status needs both conditions: stage 20001 with error 60000 gives -1,
            // while stage 19999 with 60000, or any other error code, gives 0.
            sdkStageCode >= 20000 && errorCode == TIMEOUT_ERROR_CODE -> {
                updateCallbackParams(-1, customParams, event)
            }
            else -> {
                updateCallbackParams(0, customParams, event)
            }
        }
    }

    private fun updateCallbackParams(cbStatusCode:Int, cbParams:MutableMap<String, String?>, event: CallbackEvent.CallbackParams){
        event.statusCode = cbStatusCode
        event.params = cbParams
    }


}
