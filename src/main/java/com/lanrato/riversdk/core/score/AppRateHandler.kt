/*
 * Acts on a rating config by sending the player to a store rating flow, a web link or a direct
 * store prompt. As one link in a handler chain, it reads the AppScoreBeanItem and then either
 * calls MarketManager with a RateProcess mode and an EventData copied from the item's event
 * fields, or opens a WebView. In every case it then calls chain.proceed().
 */
package com.lanrato.riversdk.core.score

import android.app.Activity
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.score.rate.RateProcessor
import com.lanrato.riversdk.core.score.view.DialogParams
import com.lanrato.riversdk.core.score.view.EventData
import com.lanrato.riversdk.core.util.MarketManager
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil

class AppRateHandler:IScoreHandlerInterface {
    override fun handle(activity: Activity, appScoreBean: AppScoreBeanItem, chain: IScoreHandlerInterface.Chain) {
        // A null popupType fails this check and also the store check below, so nothing is opened.
        if(appScoreBean.isPopupTypeSdk()){// popupType == 1 面板
            if (appScoreBean.goodType == AppScoreBeanItem.GOOD_TYPE_STORE){////跳商店评分
                // goodInApp "1" and "2" pick different RateProcess modes; any other value opens
                // nothing, yet the store event below is still tracked.
                when{
                    appScoreBean.goodInApp == AppScoreBeanItem.GOOD_IN_APP_YES ->{//触发谷歌内部评分或跳商店
                        MarketManager.openMarket(activity, SDKInformation.getInstance().publishStore,
                            RateProcessor.RateProcess.APP_RATE_WITH_STORE_RATE,activity.packageName,
                            EventData(appScoreBean.eventName, appScoreBean.eventValue, appScoreBean.tcaActionId, appScoreBean.actionCreateId)
                        )
                    }
                    appScoreBean.goodInApp == AppScoreBeanItem.GOOD_IN_APP_NO ->{//触发谷歌内部商店评分
                        MarketManager.openMarket(activity, SDKInformation.getInstance().publishStore,
                            RateProcessor.RateProcess.IN_STORE_RATE_ONLY,activity.packageName,
                            EventData(appScoreBean.eventName,appScoreBean.eventValue, appScoreBean.tcaActionId, appScoreBean.actionCreateId)
                        )
                    }
                }
                PopupScoreManager.trackEvent(DialogParams(appScoreBean, appScoreBean.showInfo, appScoreBean.uiConfig, appScoreBean.eventName, appScoreBean.eventValue, appScoreBean.tcaActionId, appScoreBean.actionCreateId),"store")
            } else if (appScoreBean.goodType == AppScoreBeanItem.GOOD_TYPE_LINK){// 跳link
                WebViewUtil.openWebView(activity, appScoreBean.goodUrl)
            }
        } else if (appScoreBean.popupType == AppScoreBeanItem.POPUP_TYPE_STORE){//popupType == 2 商店面板
            MarketManager.openMarket(activity, SDKInformation.getInstance().publishStore,
                RateProcessor.RateProcess.IN_APP_RATE_ONLY,activity.packageName,
                EventData(appScoreBean.eventName,appScoreBean.eventValue, appScoreBean.tcaActionId, appScoreBean.actionCreateId)
            )
        }
        // Reached on every path, even when no branch matched, so the chain always continues past
        // this handler.
        chain.proceed()
    }
}
