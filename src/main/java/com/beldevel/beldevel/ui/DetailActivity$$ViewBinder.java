/*
 * Binds and unbinds the web view field of a DetailActivity. bind looks up the required view by id,
 * casts it into mDetailWebView and returns an unbinder that holds the activity. Unbinding clears
 * that field once.
 */
package com.beldevel.beldevel.ui;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.beldevel.beldevel.R;

public class DetailActivity$$ViewBinder<T extends DetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.detailWebView, "field 'mDetailWebView'");
    target.mDetailWebView = finder.castView(view, R.id.detailWebView, "field 'mDetailWebView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DetailActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran, so a second call throws instead of silently doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The field is cleared before the target reference is dropped, because the overridable
      // unbind(T) needs the activity.
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mDetailWebView = null;
    }
  }
}
