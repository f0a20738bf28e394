/*
 * Keeps an interstitial loaded: setUp installs a listener that reloads the ad each time it is
 * closed, and loadAd always uses the shared MainActivity.adRequest.
 */
package unnamed;

import com.oblania.musicplayer.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/** Loads the interstitial with MainActivity's current ad request, and again after it is closed. */
public class AdLoader {

    public static void setUp(final InterstitialAd ad) {
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd(ad);
            }
        });
    }

    public static void loadAd(InterstitialAd ad) {
        ad.loadAd(MainActivity.adRequest);
    }
}
