/* Stand-in for Audience Network's AdListener (b and c are the names the app overrides). */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void b(Ad ad);

    void c(Ad ad);
}
