/*
 * The web view client of the global web views; an SDKWebViewClient that subclasses extend to
 * intercept their own URLs.
 */
package com.lanrato.riversdk.global.webview

import android.app.Dialog
import android.content.Context
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient

open class GlobalWebViewClient @JvmOverloads constructor(context: Context, progressDialog: Dialog? = null) :
    SDKWebViewClient(context, progressDialog)
