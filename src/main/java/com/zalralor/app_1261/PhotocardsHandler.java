/*
 * An empty Handler subclass that adds nothing to Handler.
 */
package com.zalralor.app_1261;

import android.os.Handler;

public class PhotocardsHandler extends Handler {
	
}
