/*
 * Binds the WebView with id detailWebView into the activity's mWebviewWebView field and returns an
 * unbinder that later clears that field; bind must run before the field is read, and each unbinder
 * can be used only once.
 */
package com.beldevel.beldevel.ui;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.beldevel.beldevel.R;

public class WebviewActivity$$ViewBinder<T extends WebviewActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.detailWebView, "field 'mWebviewWebView'");
    target.mWebviewWebView = finder.castView(view, R.id.detailWebView, "field 'mWebviewWebView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends WebviewActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target already set to null by the first call and throws instead of
      // clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mWebviewWebView = null;
    }
  }
}
