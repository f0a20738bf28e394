/* Stand-in for Audience Network's AdError. */
package com.facebook.ads;

/**
 * This AdError has no error code or message, unlike the real one.
 */
public class AdError {
}
