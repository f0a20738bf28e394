/* Stand-in for the OneSignal push SDK: no server, nothing is registered. */
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        /**
         * The option is ignored here, unlike the real builder.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public void init() {
            Log.d("OneSignal", "stand-in: no push registration");
        }
    }
}
