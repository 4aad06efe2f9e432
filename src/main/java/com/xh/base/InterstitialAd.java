/*
 * Interstitial ad base; AdModule gets null name, id and callback.
 */
package com.xh.base;

import android.app.Activity;

public abstract class InterstitialAd extends AdModule {

  protected InterstitialAd() {
    super(null, null, null);
  }

  public abstract void show(Activity activity);

}
