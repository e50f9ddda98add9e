/*
 * Review (rating) config from the server: the score item (data) and whether the dialog is triggered
 * by TCA actions (isTca) instead of by reported events. Valid when it carries an item.
 */
package com.lanrato.riversdk.core.review;

import com.lanrato.riversdk.core.score.AppScoreBeanItem;

public class ReviewConfig {
    private AppScoreBeanItem data;
    private boolean isTca;

    public AppScoreBeanItem getData() {
        return data;
    }

    public boolean isTca() {
        return isTca;
    }

    public boolean isValid() {
        return data != null;
    }
}
