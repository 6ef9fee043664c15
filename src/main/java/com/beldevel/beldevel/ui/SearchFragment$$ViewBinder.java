/*
 * Binds SearchFragment's list, to-top button and refresh layout from a source view into the
 * fragment's fields. The returned unbinder nulls those same fields again.
 */
package com.beldevel.beldevel.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.beldevel.beldevel.R;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // Each lookup is required. The quoted field name ends up in the error message when the id is
    // absent, and castView converts the view to the field's type.
    target.mListView = finder.castView(finder.findRequiredView(source, android.R.id.list, "field 'mListView'"), android.R.id.list, "field 'mListView'");
    target.mToTopButton = finder.castView(finder.findRequiredView(source, R.id.toTopButton, "field 'mToTopButton'"), R.id.toTopButton, "field 'mToTopButton'");
    target.mMaterialRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.refresh, "field 'mMaterialRefreshLayout'"), R.id.refresh, "field 'mMaterialRefreshLayout'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SearchFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // An unbinder works once: the first call clears target, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Overridable step that clears exactly the three fields bind assigned.
     */
    protected void unbind(T target) {
      target.mListView = null;
      target.mToTopButton = null;
      target.mMaterialRefreshLayout = null;
    }
  }
}
