/*
 * One step of the network diagnosis chain. A handler does its work with what the chain carries
 * (context, scope, shared log buffer) and calls proceed() to let the next step run.
 */
package com.lanrato.riversdk.core.diagnosis

import android.content.Context
import kotlinx.coroutines.CoroutineScope

interface IHandlerInterface {

    suspend fun handle(chain: Chain)

    interface Chain {
        val applicationContext: Context
        val scope: CoroutineScope
        val logInfo: StringBuilder

        suspend fun proceed()
    }
}
