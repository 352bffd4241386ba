/*
 * Shows the same comment list as CommentsList but returns an empty background image URL.
 */
package com.zalralor.app_1261;

public class CommentsExtension extends CommentsList {
    @Override
    protected String getBackgroundImageUrl() {
        return "";
    }

}
