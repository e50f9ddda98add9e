// Stand-in for the Facebook Android SDK: not the real library; holds the result type of the
// stand-in share and message dialogs.
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
