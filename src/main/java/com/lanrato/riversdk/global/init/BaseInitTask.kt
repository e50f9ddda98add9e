package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.core.igniter.Task
import com.lanrato.riversdk.global.GlobalSDKApi

/**
 * Base for init tasks. It holds a changeable context and sdkApi, and passes Task priority 2 and
 * runOnUiThread false by default.
 */
abstract class BaseInitTask(
    taskName: String,
    var context: Context,
    var sdkApi: GlobalSDKApi,
    taskPriority: Int = 2,
    runOnUiThread: Boolean = false
) : Task(taskName, taskPriority, runOnUiThread)
