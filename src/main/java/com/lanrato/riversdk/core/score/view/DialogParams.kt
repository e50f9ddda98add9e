/*
 * Groups a score item, its display info, UI config and event and action identifiers into one
 * mutable holder whose fields may all be null.
 */
package com.lanrato.riversdk.core.score.view

import com.lanrato.riversdk.core.score.AppScoreBeanItem
import com.lanrato.riversdk.core.score.ShowInfo
import com.lanrato.riversdk.core.score.UiConfig

class DialogParams(
    var content: AppScoreBeanItem?,
    var showInfo: ShowInfo?,
    var uiConfig: UiConfig?,
    var eventName: String?,
    var eventValue: String?,
    var tcaActionId: String?,
    var actionCreateId: String?
)
