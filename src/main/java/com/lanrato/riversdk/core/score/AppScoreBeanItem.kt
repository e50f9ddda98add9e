/*
 * Holds one score-popup configuration as received, with every option kept as a nullable string
 * code that the handlers compare against the constants in the companion object.
 */
package com.lanrato.riversdk.core.score

import com.lanrato.riversdk.core.base.BaseEntityInterface

data class AppScoreBeanItem(
    val popupType:String?,  //面板类型 1 表示 ui  2 表示直接评分
    val badType:String?, //ui展示评分的行为  1表示 反馈框 2表示跳转link
    val badUrl: String?,    //差评跳转link
    val badWord:List<String>?,  //差评反馈框列表
    val eventName:String?,      //触发事件
    val eventNameCN:String?,    //中文触发事件
    val eventValue:String?,     //触发事件值
    val goodInApp: String?, //商店评分 "1" : google内部商店评分和商店评分都展示   "2":google内部商店评分
    val goodScore:String?,      //好评分数
    val goodType:String?,   //好评配置类型 1代表商店 2 表示 url
    val goodUrl: String?,   //好评跳转link
    val isSetEventValue:Boolean = false,    //是否设置事件值
    val showInfo: ShowInfo?,    //版本间隔配置
    val tcaActionId:String?,    //tca返回的actionid
    val actionCreateId:String?, //后台返回的actionid
    val uiConfig:UiConfig?) : BaseEntityInterface{
    /**
     * Codes are strings compared with ==, so only the exact text matches, and a null field matches
     * no constant.
     */
    companion object {
        const val POPUP_TYPE_SDK = "1"      //弹出面板 1
        const val POPUP_TYPE_STORE = "2"    //弹出商店 2

        const val GOOD_TYPE_STORE = "1" //商店评分
        const val GOOD_TYPE_LINK = "2" //link评分

        const val BAD_TYPE_FEED_BACK_DIALOG = "1" //弹框
        const val BAD_TYPE_USE_LINK = "2"   //弹向link

        const val GOOD_IN_APP_YES = "1"//剩余触发谷歌内部评分或跳商店
        const val GOOD_IN_APP_NO = "2" //只打开谷歌内部商店评分
    }

    /**
     * False for a null popupType; with popupType "2" this is false and isPopupTypeStore is true.
     */
    fun isPopupTypeSdk() : Boolean{
        return popupType == POPUP_TYPE_SDK
    }
    fun isPopupTypeStore() : Boolean{
        return popupType == POPUP_TYPE_STORE
    }

}
