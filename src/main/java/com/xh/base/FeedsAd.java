/*
 * Feeds ad base that shows a subclass-supplied view through an AdContainer placed by setBounds.
 */
package com.xh.base;

import android.app.Activity;
import android.view.View;

public abstract class FeedsAd extends AdModule {

  protected FeedsAd() {
    super(null, null, null);
  }

  protected AdContainer container;

  public void setBounds(int width, int height, int left, int top) {
    container.setPosition(left, top, width, height);
  }

  public void hide() {
    if (container != null) {
      container.hide();
    }
  }

  public abstract View getView();

  /**
   * Unlike BannerAd, clears and refills the container on every show; errors are printed, not
   * thrown.
   */
  public void show(Activity activity) {
    try {
      View view = getView();
      container.clearContent();
      container.replaceContent(view);
      container.show(activity);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
