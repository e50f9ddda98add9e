/*
 * Fetches the Play Games Services id during startup and holds the task's thread until the callback
 * arrives or five seconds pass. isSupportPGS requires both the PGS configuration and isGP.
 * Otherwise execute logs and returns at once. GlobalPGSManagerImpl is initialised with this task's
 * PGSAuthHandler before getPGSId is called.
 */
package com.lanrato.riversdk.global.init

import android.app.Activity

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.pgs.PGSAuthHandler
import com.lanrato.riversdk.core.pgs.PGSManager
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.pgs.GlobalPGSManagerImpl

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class PlayGamesAuthTask(private val activity: Activity, sdkApi: GlobalSDKApi):
    BaseInitTask("PlayGamesAuthTask", activity, sdkApi, 3, false){

    companion object{
        const val TAG = "PlayGamesAuthTask"
    }

    private var authHandler = PGSAuthHandler()


    override fun execute() {
        if (!isSupportPGS()) {
            LogHelper.d(TAG, "PGS is not config")
            return
        }
        LogHelper.d(TAG, "PlayGamesAuthTask is running")
        // The count is 1 because a single onCompleted call is enough to release the wait.
        val downLatch = CountDownLatch(1)
        val manager: PGSManager = GlobalPGSManagerImpl
        manager.initPGSManager(activity, authHandler)
        manager.getPGSId(activity, object : PGSManager.PGSManagerCallback {
            override fun onCompleted() {
                downLatch.countDown()
            }
        })
        try {
            // The boolean returned by await is ignored, so after 5000 ms the task continues
            // whether or not onCompleted ran. A later callback only counts down the unused latch.
            downLatch.await(5000, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    fun isSupportPGS(): Boolean {
        val manager: PGSManager = GlobalPGSManagerImpl
        return manager.isConfigPGS() && manager.isGP()
    }
}
