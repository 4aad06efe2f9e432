/*
 * Banner base: a subclass supplies the view and AdContainer, which these methods position, show,
 * move and hide.
 */
package com.xh.base;

import android.app.Activity;
import android.view.View;

public abstract class BannerAd extends AdModule {

  /**
   * Set by the subclass before moveTo, setBounds or show is used; only hide checks it for null.
   */
  protected AdContainer container;

  protected BannerAd() {
    super(null, null, null);
  }

  public void moveTo(int bottom) {
    container.setBottomMargin(bottom);
  }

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
   * Attaches the view only when it has no parent, so repeated shows reuse it; exceptions are
   * printed, not thrown.
   */
  public void show(Activity activity) {
    try {
      View view = getView();
      if (view.getParent() == null) {
        container.replaceContent(view);
      }
      container.show(activity);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
