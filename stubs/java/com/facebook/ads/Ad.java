/*
 * Stand-in for the Facebook Audience Network SDK (an ad network, not served; plain stand-in):
 * the ad handed to listener callbacks.
 */
package com.facebook.ads;

public interface Ad {
}
