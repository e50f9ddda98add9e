// Stand-in for the Facebook Android SDK: not the real library; what a game request sends and to
// whom ("to" is a comma-separated list of recipient ids).
package com.facebook.share.model;

/**
 * Immutable content from Builder; unlike the SDK class, only the comma-separated "to" list has a
 * getter, and GameRequestDialog splits it into recipient ids.
 */
public final class GameRequestContent {

    public enum ActionType {
        SEND
    }

    private final String to;
    private final String title;
    private final String message;
    private final ActionType actionType;
    private final String objectId;

    private GameRequestContent(Builder builder) {
        this.to = builder.to;
        this.title = builder.title;
        this.message = builder.message;
        this.actionType = builder.actionType;
        this.objectId = builder.objectId;
    }

    public String getTo() {
        return to;
    }

    public static final class Builder {
        private String to;
        private String title;
        private String message;
        private ActionType actionType;
        private String objectId;

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
