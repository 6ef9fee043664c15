/*
 * Binds the reading-history screen's two views into the activity's fields and returns an unbinder
 * that clears them again. bind looks up each view by id and casts it to the field's type, and the
 * unbinder can be used only once.
 */
package com.beldevel.beldevel.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.beldevel.beldevel.R;

public class ReadHisActivity$$ViewBinder<T extends ReadHisActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails if the id is missing from the layout, and castView then converts the
    // found view to the declared field type.
    view = finder.findRequiredView(source, R.id.toTopButton, "field 'mToTopButton'");
    target.mToTopButton = finder.castView(view, R.id.toTopButton, "field 'mToTopButton'");
    view = finder.findRequiredView(source, R.id.read_his_list, "field 'mReadHisListView'");
    target.mReadHisListView = finder.castView(view, R.id.read_his_list, "field 'mReadHisListView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ReadHisActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second call finds the target already cleared and throws, so callers must unbind exactly
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mToTopButton = null;
      target.mReadHisListView = null;
    }
  }
}
