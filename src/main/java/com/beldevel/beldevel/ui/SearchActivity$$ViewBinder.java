/*
 * Generated ButterKnife binder for SearchActivity. bind looks up each required view in the source
 * by id, casts it to the field's type and stores it in the activity's package-visible fields. It
 * returns an unbinder that later sets those same fields back to null.
 */
package com.beldevel.beldevel.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.beldevel.beldevel.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first and holds the target until unbind is called.
    Unbinder unbinder = createUnbinder(target);
    // findRequiredView fails, naming the field, when the layout lacks the id; castView then checks
    // that the view has the field's type.
    target.mListView = finder.castView(finder.findRequiredView(source, android.R.id.list, "field 'mListView'"), android.R.id.list, "field 'mListView'");
    target.mToTopButton = finder.castView(finder.findRequiredView(source, R.id.toTopButton, "field 'mToTopButton'"), R.id.toTopButton, "field 'mToTopButton'");
    target.mSearchHisListView = finder.castView(finder.findRequiredView(source, R.id.search_his_list, "field 'mSearchHisListView'"), R.id.search_his_list, "field 'mSearchHisListView'");
    target.mEmptyHisButton = finder.castView(finder.findRequiredView(source, R.id.search_his_empty_btn, "field 'mEmptyHisButton'"), R.id.search_his_empty_btn, "field 'mEmptyHisButton'");
    target.mSearchCouponButton = finder.castView(finder.findRequiredView(source, R.id.search_coupon_btn, "field 'mSearchCouponButton'"), R.id.search_coupon_btn, "field 'mSearchCouponButton'");
    target.mSearchHisTitleTextView = finder.castView(finder.findRequiredView(source, R.id.search_his_title, "field 'mSearchHisTitleTextView'"), R.id.search_his_title, "field 'mSearchHisTitleTextView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Keeps the target so that unbind can clear the bound fields; subclasses can extend unbind(T).
   */
  protected static class InnerUnbinder<T extends SearchActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws, because the first call drops the target reference.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every field that bind set, so the activity no longer holds references to the views.
     */
    protected void unbind(T target) {
      target.mListView = null;
      target.mToTopButton = null;
      target.mSearchHisListView = null;
      target.mEmptyHisButton = null;
      target.mSearchCouponButton = null;
      target.mSearchHisTitleTextView = null;
    }
  }
}
