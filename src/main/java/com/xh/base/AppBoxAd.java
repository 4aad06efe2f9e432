/*
 * App-box ad base; no name, id or callback reach AdModule.
 */
package com.xh.base;

import android.app.Activity;

public abstract class AppBoxAd extends AdModule {

  protected AppBoxAd() {
    super(null, null, null);
  }

  public abstract void show(Activity activity);

}
