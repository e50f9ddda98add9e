/*
 * Path fragments that clone / dual-app containers leave in an app's private directory path.
 */
package com.lanrato.riversdk.paths

class SuspiciousPaths {

    object Defaults {
        fun privatePathKeywords(): List<String> = listOf(
            "virtual", "parallel", "dual", "clone", "multi", "sandbox"
        )
    }
}
