/*
 * Binds HomeFragment's list view and to-top button by id from the source view, where
 * findRequiredView throws if either id is missing, and returns an unbinder that nulls both fields.
 */
package com.beldevel.beldevel.ui;


import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.beldevel.beldevel.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mListView = finder.castView(finder.findRequiredView(source, android.R.id.list, "field 'mListView'"), android.R.id.list, "field 'mListView'");
    target.mToTopButton = finder.castView(finder.findRequiredView(source, R.id.toTopButton, "field 'mToTopButton'"), R.id.toTopButton, "field 'mToTopButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends HomeFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the already-unbound flag, since it is nulled after the fields are
      // cleared, so a second unbind call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mListView = null;
      target.mToTopButton = null;
    }
  }
}
