/*
 * Single-method, argument-free callback interface that tells its implementer an item was shared.
 */
package com.zalralor.userActions;

public interface OnUserActionSharing {
	void onItemShared();
}
