/*
 * Values used when a signal cannot be read: the report of a version that collects no signals (every
 * field empty) and the snapshot of a check that failed or timed out (flag "-1").
 */
package com.lanrato.riversdk

class DefaultSignalValues {

    companion object {
        private val defaultReport = SignalReport(cr = "", ce = "", cda = "", cgs = "", cm = "", cf = "")

        fun report(): SignalReport = defaultReport

        fun failureValue(): DeviceInfoSnapshot = DeviceInfoSnapshot("Check failed", "-1")
    }
}
