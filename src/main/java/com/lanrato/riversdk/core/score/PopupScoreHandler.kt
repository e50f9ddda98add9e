/*
 * Shows the scoring dialog and lets the player's answer decide how the handler chain continues.
 * Cancelling finishes the chain, while confirming appends the handler chosen by the dialog and
 * then proceeds. The chain is kept in a field because the dialog reports back later through
 * listener callbacks, after handle() has returned.
 */
package com.lanrato.riversdk.core.score

import android.app.Activity
import com.lanrato.riversdk.core.score.view.DialogParams
import com.lanrato.riversdk.core.score.view.PopupScoreDialog

class PopupScoreHandler : IScoreHandlerInterface {
    private var chain: IScoreHandlerInterface.Chain? = null;
    override fun handle(
        activity: Activity,
        appScoreBean: AppScoreBeanItem,
        chain: IScoreHandlerInterface.Chain
    ) {
        this.chain = chain
        val dialog = PopupScoreDialog(
            activity,
            DialogParams(
                appScoreBean,
                appScoreBean.showInfo,
                appScoreBean.uiConfig,
                appScoreBean.eventName,
                appScoreBean.eventValue,
                appScoreBean.tcaActionId,
                appScoreBean.actionCreateId
            )
        )
        // The dialog is shown only once its image loader reports loaded, and this listener is set
        // before loadData() starts loading.
        dialog.setImageLoaderListener(object : PopupScoreDialog.ImageLoaderListener {
            override fun loaded() {
                dialog.show()
            }
        })
        dialog.loadData()
        dialog.setOperationResultListener(object : PopupScoreDialog.OperationResultListener {
            override fun onCancel() {
                this@PopupScoreHandler.chain?.finish()
            }

            override fun onConfirm(handler: IScoreHandlerInterface) {
                this@PopupScoreHandler.chain?.addHandler(handler)
                this@PopupScoreHandler.chain?.proceed()
            }
        })
    }
}
