/*
 * One step of the score (rating prompt) chain for a score config item. A handler may add the next
 * handler, pass on with proceed() or end the chain with finish().
 */
package com.lanrato.riversdk.core.score

import android.app.Activity

interface IScoreHandlerInterface {

    fun handle(activity: Activity, appScoreBean: AppScoreBeanItem, chain: Chain)

    interface Chain {
        fun addHandler(handler: IScoreHandlerInterface)

        fun proceed()

        fun finish()
    }
}
