/*
 * Stand-in for an ad SDK that no registry serves (plain stand-in, not rebuilt here): the app
 * starts it on its screens and uses no answer, so it does nothing.
 */
package huhu.cat.meo;

import android.content.Context;

public class GoogleAds {

    public void Build(Context context) {
    }
}
