/*
 * Handles a poor rating by showing a feedback dialog or opening a link, according to badType, and
 * then finishes the handler chain.
 */
package com.lanrato.riversdk.core.score

import android.app.Activity
import com.lanrato.riversdk.core.score.view.DialogParams
import com.lanrato.riversdk.core.score.view.GameFeedbackDialog
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil

/**
 * scoreStar is passed unchanged to the feedback dialog.
 */
class GameFeedbackHandler(private val scoreStar: String) : IScoreHandlerInterface {

    override fun handle(
        activity: Activity,
        appScoreBean: AppScoreBeanItem,
        chain: IScoreHandlerInterface.Chain
    ) {
        if (appScoreBean.badType == AppScoreBeanItem.BAD_TYPE_FEED_BACK_DIALOG) { // 弹反馈框
            val params = DialogParams(
                appScoreBean,
                appScoreBean.showInfo,
                appScoreBean.uiConfig,
                appScoreBean.eventName,
                appScoreBean.eventValue,
                appScoreBean.tcaActionId,
                appScoreBean.actionCreateId
            )
            val dialog = GameFeedbackDialog(activity, params, scoreStar)
            dialog.show()
            // The same params object feeds the dialog and the "complain" tracking event, so both
            // carry identical event fields.
            PopupScoreManager.trackEvent(params,"complain")
        } else if (appScoreBean.badType == AppScoreBeanItem.BAD_TYPE_USE_LINK) { // 打开link
            // A null badUrl is replaced by an empty string before opening.
            WebViewUtil.openWebView(activity, appScoreBean.badUrl ?: "")
        }
        // Runs whatever badType held, so the chain is finished even when neither code matched.
        chain.finish()
    }
}
