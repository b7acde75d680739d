// Stand-in for the Audience Network SDK, which is not rebuilt here: an ad handed to listeners.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad.
 */
public interface Ad {
}
