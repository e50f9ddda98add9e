/*
 * Integer constants naming default, portrait and landscape screen orientation.
 */
package com.lanrato.riversdk.core.webveiew

interface JScreenOrientation {
    companion object {
        const val DEFAULT: Int = 0
        const val PORTRAIT: Int = 1
        const val LANDSCAPE: Int = 2
    }
}
