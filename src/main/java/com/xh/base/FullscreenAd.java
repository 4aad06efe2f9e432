/*
 * Fullscreen ad base; AdModule gets null name, id and callback.
 */
package com.xh.base;

import android.app.Activity;

public abstract class FullscreenAd extends AdModule {

  protected FullscreenAd() {
    super(null, null, null);
  }

  public abstract void show(Activity activity);
}
