/*
 * One network diagnosis task (http, ping, tcp): a tag line for the log and the detection itself.
 */
package com.lanrato.riversdk.core.diagnosis.net

import android.content.Context

interface DiagnosisTask {
    fun detect(context: Context)

    fun getTaskTag(): String
}
