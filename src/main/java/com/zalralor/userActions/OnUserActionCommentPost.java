/*
 * Single-method callback interface that receives a posted comment's body as a string.
 */
package com.zalralor.userActions;

public interface OnUserActionCommentPost {
	void onCommentPostedSuccessfully(String commentBody);
}
