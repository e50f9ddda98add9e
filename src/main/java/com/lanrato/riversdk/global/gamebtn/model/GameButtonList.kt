/*
 * Data for game buttons: the list may be null, and each button has ids, a red-point flag that
 * defaults to false, and a url that can be changed.
 */
package com.lanrato.riversdk.global.gamebtn.model

data class GameButtonList(val list: List<GameButton>?) {
    override fun toString(): String {
        return "GameButtonList{list=$list}"
    }

    data class GameButton(val id: Int, val gameButtonId: Int, val showRedPoint: Boolean = false, var url: String?)
}
