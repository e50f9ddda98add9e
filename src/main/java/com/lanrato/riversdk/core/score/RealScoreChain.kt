/*
 * Runs score handlers in order. Each proceed call passes the handler at index a new chain pointing
 * at index+1, so calling proceed on that chain moves to the next handler. Past the end of the
 * list, or on finish, the shared ChainStatus callback fires.
 */
package com.lanrato.riversdk.core.score

import android.app.Activity

class RealScoreChain(private val activity: Activity,
                     private val appScoreBean: AppScoreBeanItem,
                     private val handlers: MutableList<IScoreHandlerInterface>,
                     private val index: Int,
                     private val chainStatus: ChainStatus? = null): IScoreHandlerInterface.Chain {

    override fun addHandler(handler: IScoreHandlerInterface) {
        handlers.add(handler)
    }

    override fun proceed(){
        if(index>=handlers.size){
            this.chainStatus?.onFinish()
            return
        }
        val newChain = RealScoreChain(activity,appScoreBean,handlers,index+1,chainStatus)
        val handler = handlers[index]
        handler.handle(activity,appScoreBean,newChain)
    }

    override fun finish(){
        chainStatus?.onFinish()
        // Every chain in a run shares this list, so clearing it makes any later proceed call see
        // an exhausted chain.
        handlers.clear()
    }

    interface ChainStatus {
        fun onFinish()
    }

}
