package com.zalralor.events;

import com.google.ads.AdListener;

/**
 * An ad listener that ignores every ad event.
 */
public class AdListenerAdapter implements AdListener {
}
