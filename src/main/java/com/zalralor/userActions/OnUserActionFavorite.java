/*
 * Single-method callback interface that hands its implementer a result string for a favorite.
 */
package com.zalralor.userActions;

public interface OnUserActionFavorite {
	void onFavoriteSuccess(String result);
}
