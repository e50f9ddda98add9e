/*
 * The whole game-button reply as parsed by Gson: result code, message and the button list under
 * data. The config counts as valid only for result 1 with at least one button.
 */
package com.lanrato.riversdk.global.gamebtn.model

data class GameButtonConfig(val result: Int, val msg: String?, val data: GameButtonList?) {
    val isDataValid: Boolean
        get() = !data?.list.isNullOrEmpty()

    val isValid: Boolean
        get() = result == 1 && isDataValid
}
