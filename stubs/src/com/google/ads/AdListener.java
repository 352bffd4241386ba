/*
 * Stand-in for the ad library's listener (see README, "Stand-ins"): the stand-in AdView loads no ad, so nothing
 * is ever reported to it.
 */
package com.google.ads;

/**
 * Declares no callbacks, unlike the ad library's listener.
 */
public interface AdListener {
}
