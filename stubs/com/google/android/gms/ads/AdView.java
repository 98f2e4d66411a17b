// Stand-in for the Google Mobile Ads banner view, which ships only as an Android library archive
// that this plain Maven build can't compile against: only the three methods FilterActivity calls,
// each doing nothing.
package com.google.android.gms.ads;

/**
 * Calls skip the real banner's ad release, pause and resume.
 */
public class AdView {
    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
