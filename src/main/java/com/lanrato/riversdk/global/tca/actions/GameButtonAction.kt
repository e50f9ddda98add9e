/*
 * Carries the game's custom float-button config in stage 2. parseParams keeps the non-empty
 * gameButton object tagged with the trigger mode. init passes that object to GameButtonManager
 * with the value 1. process calls back into the game when a trigger fires on a valid activity. The
 * action stays inactive without a config and reports itself as not repeatable.
 */
package com.lanrato.riversdk.global.tca.actions

import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.tca.actions.BaseRealTimeAction
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.global.gamebtn.GameButtonManager

import org.json.JSONObject

/**
 * 游戏自定义悬浮球按钮
 */
class GameButtonAction(actionName: String) : BaseRealTimeAction(actionName) {

    private val tag = "GameButtonAction"
    private var roleData: RoleData? = null
    private var gameBtnInfo: JSONObject? = null

    override fun getTag(): String {
        return tag
    }

    override fun isActivated(): Boolean {
        return null != gameBtnInfo
    }

    override fun getStage(): Int {
        return 2
    }

    override fun init(context: Context?) {
        gameBtnInfo?.let {
            GameButtonManager.setGameBtnConfig(context, 1, it)
        }
    }

    override fun parseParams(mode: Int, data: JSONObject?, requestParams: Any?) {
        this.roleData = requestParams as? RoleData
        data?.run {
            // Empty objects become null, keeping isActivated false. A kept object gets triggerMode
            // set to mode, and a null response leaves gameBtnInfo as it was.
            gameBtnInfo = parseJSON("gameButton", this)?.run {
                if (this.length() > 0) {
                    this
                } else {
                    null
                }
            }?.apply {
                this.put("triggerMode", mode)
            }
        }
        LogHelper.i(
            getTag(),
            "mode=$mode gameBtnInfo:${StringVerifyUtil.objectToString(gameBtnInfo)}"
        )
    }

    override fun process(context: Context, trigger: Trigger) {
        if (!isValidActivity(context)) {
            return
        }
        GameButtonManager.gameButtonCallback2Game(context)
    }

    override fun isRepeatable(): Boolean {
        return false
    }

}
