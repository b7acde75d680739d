// Stand-in for the Audience Network SDK, which is not rebuilt here: the error handed to onError.
package com.facebook.ads;

/**
 * Carries no code or message, unlike the SDK's AdError.
 */
public class AdError {
}
