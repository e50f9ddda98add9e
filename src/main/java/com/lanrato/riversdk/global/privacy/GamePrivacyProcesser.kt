/*
 * Gates a chained privacy step behind the player's consent, using the stored show-privacy rule and
 * agreement flag from GlobalLoginDao. If the rule is closed or the player already agreed, it hands
 * the event to the parent onProcess. Otherwise it records a show event, picks a dialog by rule and
 * trigger position, and returns 2 while the dialog waits. Dialog callbacks later resume the chain
 * through apply: 0 after acceptance, which also saves the agreement flag, and 1 after a confirmed
 * refusal. Refusals pass through a confirmation dialog that can reopen the main policy dialog.
 */
package com.lanrato.riversdk.global.privacy

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.OnBtnClickListener
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.dma.DMAHandler
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.privacy.PrivacyEvent
import com.lanrato.riversdk.core.privacy.PrivacyProcesser
import com.lanrato.riversdk.core.shield.EnvReportTask
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.view.dialog.GlobalWebDMADialog
import com.lanrato.riversdk.global.login.view.dialog.GlobalWebPrivacyDialog
import com.lanrato.riversdk.global.login.view.dialog.KoreaWebPrivacyDialog
import com.lanrato.riversdk.global.shield.GlobalEnvReportTask
import com.lanrato.riversdk.global.utils.RouterUtils

/**
 * Open, with protected dialog helpers that subclasses can call. mActivity, event and apply are not
 * declared here, so they come from PrivacyProcesser.
 */
open class GamePrivacyProcesser(activity: Activity, next: PrivacyProcesser?) :
    PrivacyProcesser(activity, next) {

    companion object {
        private const val TAG = "GamePrivacyProcesser"

        /**
         * These are the values of the stored show-privacy rule. No constant has the value 2, so a
         * stored 2 or any other unlisted value falls into the else branch of handlePrivacyRule and
         * gets the plain policy dialog.
         */
        const val PRIVACY_CLOSE = 0x0
        const val PRIVACY_LINK_DELAY = 0x1
        const val PRIVACY_LINK_LOAD = 0x3
        const val KOREA_PRIVACY_LINK_LOAD_LOGIN = 0x4
        const val KOREA_PRIVACY_LINK_LOAD_USERCENTER = 0x5
        const val DMA_PRIVACY_LINK_LOAD_LOGIN = 0x6

        /**
         * Stored through UserInformation.setDMAType to record which consent path produced the DMA
         * status: the SDK's own web dialog saves type 1, and Google's consent form saves type 2.
         */
        const val DMA_TYPE_BANNER = "1"
        const val DMA_TYPE_UMP = "2"
    }

    /**
     * The checks run in this order: a closed rule returns before the agreement flag is read, so
     * rule 0 passes to the parent even when the player never agreed.
     */
    override fun onProcess(event: PrivacyEvent): Int {
        val privacyRule = GlobalLoginDao.getShowPrivacyRule(mActivity)
        //隐私弹窗已经关闭
        if (privacyRule == PRIVACY_CLOSE) {
            return super.onProcess(event)
        }
        val agreementState = GlobalLoginDao.getAgreementState(mActivity)
        //已同意，进行下一流程
        if (agreementState) {
            return super.onProcess(event)
        }

        //上报弹窗展示信息
        val extraMap = HashMap<String, Any>(4)
        extraMap["privacyDialogType"] = privacyRule
        RiverDataMonitor.getInstance()
            .trackLoginStatus("show_privacy_dialog", extraMap)
        return handlePrivacyRule(event, privacyRule)
    }

    // 返回2表示弹窗已展示，流程等待玩家选择
    private fun handlePrivacyRule(event: PrivacyEvent, privacyRule: Int): Int {
        // Korea-login and DMA rules show only at trigger position 1, and Korea-user-center only at
        // position 2. For example, rule 5 with position 1 logs and defers to the parent onProcess
        // instead of returning 2.
        when (privacyRule) {
            PRIVACY_LINK_DELAY -> {
                showPrivacyDialog(mActivity)
                return 2
            }

            KOREA_PRIVACY_LINK_LOAD_LOGIN -> {
                return if (event.getPrivacyParams().getTriggerPosition() == 1) {
                    showKoreaWebPrivacyDialog(mActivity, privacyRule);
                    2
                } else {
                    LogHelper.d(
                        TAG,
                        "not a great time to show privacy ignore!!!!"
                                + "privacyRule:" + privacyRule
                                + " triggerPosition:" + event.getPrivacyParams().getTriggerPosition()
                    )
                    super.onProcess(event)
                }
            }

            KOREA_PRIVACY_LINK_LOAD_USERCENTER -> {
                return if (event.getPrivacyParams().getTriggerPosition() == 2) {
                    showKoreaWebPrivacyDialog(mActivity, privacyRule)
                    2
                } else {
                    LogHelper.d(
                        TAG,
                        "not a great time to show privacy ignore!!!!"
                                + "privacyRule:" + privacyRule
                                + " triggerPosition:" + event.getPrivacyParams().getTriggerPosition()
                    )
                    super.onProcess(event)
                }
            }

            PRIVACY_LINK_LOAD -> {
                showWebPrivacyDialog(mActivity, privacyRule)
                return 2
            }

            DMA_PRIVACY_LINK_LOAD_LOGIN -> {
                return if (event.getPrivacyParams().getTriggerPosition() == 1) {
                    showDmaWebPrivacyDialog(mActivity, privacyRule)
                    2
                } else {
                    LogHelper.d(
                        TAG,
                        "not a great time to show privacy ignore!!!!"
                                + "privacyRule:" + privacyRule
                                + " triggerPosition:" + event.getPrivacyParams().getTriggerPosition()
                    )
                    super.onProcess(event)
                }
            }

            else -> {
                showPrivacyDialog(mActivity)
                return 2
            }
        }
    }

    /**
     * Used when no monetization SDK is present. The plain onConfirm is empty, so only the json
     * variant accepts: it saves a banner-type consent and then resumes with 0. The dmaHandler
     * argument is not read here.
     */
    private fun showWebDmaDialog(activity: Activity, dmaHandler: DMAHandler, privacyRule: Int) {
        val dialog = GlobalWebDMADialog(
            activity,
            object : OnBtnClickListener() {
                override fun onConfirm() {
                    //do nothing
                }

                override fun onCancel() {
                    //拒绝协议
                    val toastText = ResourceUtils.getString(
                        activity,
                        "g1_sdk_refuse_privacy_tips"
                    )
                    showRefusePrivacyDialog(activity, privacyRule, toastText)
                }

                override fun onConfirm(json: String) {
                    //更新协议状态，进行下一流程
                    saveDmaConsent(activity, DMA_TYPE_BANNER, json)
                    apply(event, 0)
                }
            }
        )
        dialog.show()
    }

    //policy弹窗（玩家同意正常运行，拒绝弹Refuse Policy dialog）
    protected fun showPrivacyDialog(activity: Activity) {
        LogHelper.i(TAG, "showPrivacyDialog")
        RouterUtils.getPrivacyDialogProvider().getPrivacyDialog(activity,
            object : OnBtnClickListener() {
                override fun onConfirm() {
                    //更新协议状态，进行下一流程
                    GlobalLoginDao.setAgreementState(activity.applicationContext, true)
                    apply(event, 0)
                }

                override fun onCancel() {
                    if (RouterUtils.getPrivacyDialogProvider().needShowRejectPrivacyDialog()) {
                        showRefusePrivacyDialog(activity, PRIVACY_LINK_LOAD, null)
                    } else {
                        //结束流程，
                        apply(event, 1)
                    }
                }
            }).show()
    }

    //韩国policy弹窗
    protected fun showKoreaWebPrivacyDialog(activity: Activity, privacyRule: Int) {
        LogHelper.i(TAG, "showKoreaWebPrivacyDialog")
        val dialog = KoreaWebPrivacyDialog(
            activity,
            object : OnBtnClickListener() {
                override fun onConfirm() {
                    //更新协议状态，进行下一流程
                    GlobalLoginDao.setAgreementState(activity.applicationContext, true)
                    apply(event, 0)
                }

                override fun onCancel() {
                    val emailInfo = ResourceUtils.getString(activity, "g1_sdk_brand_email")
                    val toastText = ResourceUtils.getString(
                        activity,
                        "g1_korea_privacy_refuse_tips",
                        emailInfo
                    )
                    showRefusePrivacyDialog(activity, privacyRule, toastText)
                }
            })
        dialog.show()
    }

    // web policy弹窗
    protected fun showWebPrivacyDialog(activity: Activity, privacyRule: Int) {
        LogHelper.i(TAG, "showWebPrivacyDialog")
        val dialog = GlobalWebPrivacyDialog(
            activity,
            object : OnBtnClickListener() {
                override fun onConfirm() {
                    //更新协议状态，进行下一流程
                    GlobalLoginDao.setAgreementState(activity.applicationContext, true)
                    apply(event, 0)
                }

                override fun onCancel() {
                    showRefusePrivacyDialog(activity, privacyRule, null)
                }
            }
        )
        dialog.show()
    }

    /**
     * A new DMAHandler is created on each call. When hasMonetizationSDK is true, Google's consent
     * form is used instead of the SDK's own web dialog.
     */
    private fun showDmaWebPrivacyDialog(activity: Activity, privacyRule: Int) {
        LogHelper.d(TAG, "showDMAWebPrivacyDialog")
        val dmaHandler = DMAHandler()
        if (dmaHandler.hasMonetizationSDK()) {
            showGoogleConsentForm(activity, dmaHandler, privacyRule=privacyRule)
        } else {
            showWebDmaDialog(activity, dmaHandler, privacyRule=privacyRule)
        }
    }

    /**
     * Both confirm variants resume with 0. Consent is saved only when the returned json is
     * non-empty, so an empty result continues without setting the agreement flag and the dialog
     * can appear again next time. Cancel calls nothing, so apply is not reached from it.
     */
    private fun showGoogleConsentForm(activity: Activity, dmaHandler: DMAHandler, privacyRule: Int) {
        dmaHandler.googleConsentFormRequest(activity, object : OnBtnClickListener() {
            override fun onConfirm(json: String) {
                if (StringVerifyUtil.isNotEmpty(json)) {
                    saveDmaConsent(activity, DMA_TYPE_UMP, json)
                }
                //无论Google返回什么值，都执行下一流程
                apply(event, 0)
            }

            override fun onConfirm() {
                apply(event, 0)
            }

            override fun onCancel() {
                //do nothing
            }
        })
    }

    /**
     * Reports the raw json through the environment report task and passes it to Firebase consent
     * mode. It then stores the type and json in UserInformation and marks the agreement as
     * accepted, so later onProcess calls go straight to the parent.
     */
    private fun saveDmaConsent(activity: Activity, dmaType: String, json: String) {
        // 上报DMA选择
        val envReportTask: EnvReportTask = GlobalEnvReportTask()
        val params: MutableMap<String, Any> = HashMap(2)
        params["dmaType"] = json
        envReportTask.onlyReportTask(activity, params)

        // 更新firebase参数
        FirebaseWrapper.getInstance().setFirebaseConsentMode(activity.applicationContext, json)

        //保存
        UserInformation.getInstance().setDMAType(dmaType)
        UserInformation.getInstance().setDMAStatus(json)
        GlobalLoginDao.setAgreementState(activity.applicationContext, true)
    }


    /**
     * Confirming the refusal clears the agreement flag and ends with 1, so the next onProcess with
     * the same rule shows a policy dialog again.
     */
    private fun showRefusePrivacyDialog(activity: Activity, rule: Int, string: String?) {
        LogHelper.i(TAG, "showRefusePrivacyDialog")
        CommonDialogManager.showRefusePrivacyDialog(
            activity, string,
            object : OnBtnClickListener() {
                override fun onConfirm() {
                    //拒绝协议，结束流程
                    GlobalLoginDao.setAgreementState(activity.applicationContext, false)
                    apply(event, 1)
                }

                override fun onCancel() {
                    // The policy dialog is reopened only when the stored rule differs from the one
                    // passed in. For example, showPrivacyDialog passes 3: with a stored rule of 1,
                    // 1 != 3 reopens it, while the Korea dialog passes its own stored rule 4, so
                    // cancelling there just dismisses without resuming.
                    if (GlobalLoginDao.getShowPrivacyRule(activity) != rule) {
                        showPrivacyDialog(activity)
                    }
                }
            })
    }

}
