/*
 * Single-method callback interface that hands its implementer a result string for a like.
 */
package com.zalralor.userActions;

public interface OnUserActionLiked {
	void onLikedSuccess(String result);
}
