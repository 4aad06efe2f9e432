/*
 * Video ad base that passes name, ad id and callback to AdModule; the activity argument is not
 * passed on.
 */
package com.xh.base;

import android.app.Activity;

public abstract class VideoAd extends AdModule {

  public VideoAd(Activity activity, String name,
                 String adId, AdCallback callback)
  {
    super(name, adId, callback);
  }

  public abstract void show(Activity activity);

}
