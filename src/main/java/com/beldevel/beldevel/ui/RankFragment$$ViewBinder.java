/*
 * Connects RankFragment's list view and three buttons to views looked up by id in the inflated
 * layout, and returns an unbinder that clears those four fields again. The fragment's fields are
 * usable only after bind has run. findRequiredView fails when an id is absent from the layout.
 */
package com.beldevel.beldevel.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.beldevel.beldevel.R;

public class RankFragment$$ViewBinder<T extends RankFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each field takes two steps: find the view by id, then cast it to the field's type. The
    // string names the field for the error message if either step fails.
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.prevHourButton, "field 'mPrevHourButton'");
    target.mPrevHourButton = finder.castView(view, R.id.prevHourButton, "field 'mPrevHourButton'");
    view = finder.findRequiredView(source, R.id.nextHourButton, "field 'mNextHourButton'");
    target.mNextHourButton = finder.castView(view, R.id.nextHourButton, "field 'mNextHourButton'");
    view = finder.findRequiredView(source, R.id.hourinfo, "field 'mHourInfoButton'");
    target.mHourInfoButton = finder.castView(view, R.id.hourinfo, "field 'mHourInfoButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends RankFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The target is dropped after the first unbind, so a second call throws instead of clearing
     * the fields twice.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mListView = null;
      target.mPrevHourButton = null;
      target.mNextHourButton = null;
      target.mHourInfoButton = null;
    }
  }
}
