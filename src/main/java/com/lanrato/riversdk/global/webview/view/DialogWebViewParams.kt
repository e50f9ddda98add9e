/*
 * Holds the display options for CommonDialogWebView: which toolbar parts are visible, and the zoom
 * factors that size the dialog. The default zoom of 0 means full screen.
 */
package com.lanrato.riversdk.global.webview.view

data class DialogWebViewParams(
    var showToolBar: Boolean = true,
    var showLogo: Boolean = true,
    var showBackIcon: Boolean = true,
    var showCloseIcon: Boolean = true,
    var zoomSizeForLandscape: Float = 0f,
    var zoomSizeForPortrait: Float = 0f
) {
    class Builder {
        private val params: DialogWebViewParams = DialogWebViewParams()

        /**
         * Returns the builder's single instance, not a copy, so setters called after build still
         * change the returned object.
         */
        fun build(): DialogWebViewParams = params

        fun setShowBackIcon(showBackIcon: Boolean): Builder {
            params.showBackIcon = showBackIcon
            return this
        }

        fun setShowCloseIcon(showCloseIcon: Boolean): Builder {
            params.showCloseIcon = showCloseIcon
            return this
        }

        fun setShowLogo(showLogo: Boolean): Builder {
            params.showLogo = showLogo
            return this
        }

        fun setShowToolBar(showToolBar: Boolean): Builder {
            params.showToolBar = showToolBar
            return this
        }

        /**
         * Scales the dialog width; only values strictly between 0 and 1 take effect.
         */
        fun setZoomSizeForLandscape(zoomSizeForLandscape: Float): Builder {
            params.zoomSizeForLandscape = zoomSizeForLandscape
            return this
        }

        fun setZoomSizeForPortrait(zoomSizeForPortrait: Float): Builder {
            params.zoomSizeForPortrait = zoomSizeForPortrait
            return this
        }
    }
}
