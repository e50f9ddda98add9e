/*
 * Action names a button can carry, matched by string in CustomDialog.executeAction.
 */
package com.lanrato.riversdk.core.customdialog;

public class BtnActions {
    public static final String OPEN_WEBVIEW = "openWebview";
    public static final String OPEN_BROWSER = "openBrowser";
    public static final String EXIT = "exit";
    public static final String CLOSE = "close";
}
