/*
 * Base manager that adds a hook for subclasses to store server menu data and show the window.
 */
package com.lanrato.riversdk.global.floatview

import android.app.Activity
import com.lanrato.riversdk.core.floatview.IManager
import com.lanrato.riversdk.core.model.RoleData
import org.json.JSONObject

abstract class GlobalBaseFloatViewManager : IManager() {
    /**
     * GlobalFloatViewManager refuses to show the window while this is true.
     */
    var isCloseUntilNextOpen: Boolean = false

    /**
     * 保存服务端浮层接口返回信息，并显示浮层
     */
    open fun saveInfoAndShow(activity: Activity?, roleData: RoleData?, jsonFunctionInfo: JSONObject?) {
        //空函数，子类重写
    }
}
