/*
 * Gives web view activities a lifecycle presenter in which every lifecycle callback does nothing
 * and only activity results are handled. Each result is passed in turn to the login manager, the
 * bind manager and the social share manager, so any of them can handle a result started from a web
 * page.
 */
package com.lanrato.riversdk.global.webview.presenter

import android.app.Activity
import android.content.Intent
import com.lanrato.riversdk.core.presenter.IActivityPresenter
import com.lanrato.riversdk.core.share.SocialShareManager
import com.lanrato.riversdk.global.login.manager.GlobalBindManager
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager

class WVActivityPresenter : IActivityPresenter {
    override fun onCreate(activity: Activity?) {

    }

    override fun onStart(activity: Activity?) {

    }

    override fun onRestart(activity: Activity?) {

    }

    override fun onResume(activity: Activity?) {

    }

    override fun onPause(activity: Activity?) {

    }

    override fun onStop(activity: Activity?) {

    }

    override fun onDestroy(activity: Activity?) {

    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // All three handlers get the same arguments and none of them is skipped, so a handler has
        // to ignore request codes that are not its own.
        GlobalLoginManager.onActivityResult(activity, requestCode, resultCode, data)
        GlobalBindManager.onActivityResult(activity, requestCode, resultCode, data)
        SocialShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data)
    }
}
