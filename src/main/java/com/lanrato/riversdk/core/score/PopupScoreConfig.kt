/*
 * Score popup config list as the server sends it (a JSON array of score items). Valid when it holds
 * at least one item.
 */
package com.lanrato.riversdk.core.score

class PopupScoreConfig : ArrayList<AppScoreBeanItem>() {
    fun isValid(): Boolean = isNotEmpty()
}
