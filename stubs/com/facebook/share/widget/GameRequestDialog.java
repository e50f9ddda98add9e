// Stand-in for the Facebook Android SDK (game requests): not the real library; shows nothing. Each
// show answers success with a request id (the current time in ms) and, as recipients, the ids
// given in the content's "to" list (none when it has none).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Result answer(Activity activity, GameRequestContent content) {
        ArrayList<String> recipients = new ArrayList<>();
        if (content != null && content.getTo() != null) {
            for (String id : content.getTo().split(",")) {
                if (!id.trim().isEmpty()) {
                    recipients.add(id.trim());
                }
            }
        }
        return new Result(String.valueOf(System.currentTimeMillis()), recipients);
    }
}
