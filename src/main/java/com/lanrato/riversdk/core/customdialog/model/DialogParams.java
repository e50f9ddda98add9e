/*
 * Content of a custom dialog: title, content, and confirm / cancel buttons (each may be missing).
 */
package com.lanrato.riversdk.core.customdialog.model;

/**
 * Each getter returns null for a part that was never set; each setter returns this, so calls
 * chain, e.g. new DialogParams().setTitleParams(t).setConfirmBtnParams(b).
 */
public class DialogParams {
    private TitleParams titleParams;
    private ContentParams contentParams;
    private BtnParams confirmBtnParams;
    private BtnParams cancelBtnParams;

    public TitleParams getTitleParams() {
        return titleParams;
    }

    public DialogParams setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
        return this;
    }

    public ContentParams getContentParams() {
        return contentParams;
    }

    public DialogParams setContentParams(ContentParams contentParams) {
        this.contentParams = contentParams;
        return this;
    }

    /**
     * Confirm and cancel are both BtnParams, so what a click does comes from that button's own
     * action and link.
     */
    public BtnParams getConfirmBtnParams() {
        return confirmBtnParams;
    }

    public DialogParams setConfirmBtnParams(BtnParams confirmBtnParams) {
        this.confirmBtnParams = confirmBtnParams;
        return this;
    }

    public BtnParams getCancelBtnParams() {
        return cancelBtnParams;
    }

    public DialogParams setCancelBtnParams(BtnParams cancelBtnParams) {
        this.cancelBtnParams = cancelBtnParams;
        return this;
    }
}
