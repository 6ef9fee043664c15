/*
 * Binds a BaselistFragment's list view and back-to-top button from a view hierarchy, then returns
 * an unbinder that nulls both fields again. bind looks up each view by id as a required view and
 * casts it to the field's type. InnerUnbinder holds the target until its single allowed unbind.
 */
package com.beldevel.beldevel.ui;


import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.beldevel.beldevel.R;

// Generated code from Butter Knife. Do not modify!
public class BaselistFragment$$ViewBinder<T extends BaselistFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mListView = finder.castView(finder.findRequiredView(source, android.R.id.list, "field 'mListView'"), android.R.id.list, "field 'mListView'");
    target.mToTopButton = finder.castView(finder.findRequiredView(source, R.id.toTopButton, "field 'mToTopButton'"), R.id.toTopButton, "field 'mToTopButton'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder that also clears fields of their own.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends BaselistFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clearing target after the first call makes any second unbind throw IllegalStateException.
     */
    @Override public final void unbind() {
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
