/*
 * The login container as its presenter sees it: which page to show, and the back key.
 */
package com.lanrato.riversdk.global.login.view

interface ILoginContentView {
    fun showLoginView()

    fun showRegisterView()

    fun showEmailLoginView()

    fun showPhoneLoginView()

    fun onBackPressed()
}
