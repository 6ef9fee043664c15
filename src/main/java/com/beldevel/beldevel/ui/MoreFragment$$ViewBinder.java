/*
 * Binds the six entrance views of a MoreFragment layout to its fields and clears them again. bind
 * looks up each view by resource id through the Finder, casts it to the field's type and assigns
 * it, then returns an InnerUnbinder holding the target. That unbinder's unbind nulls the same six
 * fields and works only once.
 */
package com.beldevel.beldevel.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.beldevel.beldevel.R;

public class MoreFragment$$ViewBinder<T extends MoreFragment> implements ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from the source, naming the quoted field, so
   * binding stops at that view and the fields assigned before it stay set.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.browseHisEntrance, "field 'mBrowseHisEntrance'");
    target.mBrowseHisEntrance = finder.castView(view, R.id.browseHisEntrance, "field 'mBrowseHisEntrance'");
    view = finder.findRequiredView(source, R.id.searchCouponEntrance, "field 'mSearchCouponEntrance'");
    target.mSearchCouponEntrance = finder.castView(view, R.id.searchCouponEntrance, "field 'mSearchCouponEntrance'");
    view = finder.findRequiredView(source, R.id.diuzoneEntrance, "field 'mDiuzoneEntrance'");
    target.mDiuzoneEntrance = finder.castView(view, R.id.diuzoneEntrance, "field 'mDiuzoneEntrance'");
    view = finder.findRequiredView(source, R.id.shareEntrance, "field 'mShareAppEntrance'");
    target.mShareAppEntrance = finder.castView(view, R.id.shareEntrance, "field 'mShareAppEntrance'");
    view = finder.findRequiredView(source, R.id.policyTextEntrance, "field 'mPolicyEntrance'");
    target.mPolicyEntrance = finder.castView(view, R.id.policyTextEntrance, "field 'mPolicyEntrance'");
    view = finder.findRequiredView(source, R.id.beianTextEntrance, "field 'mBeianEntrance'");
    target.mBeianEntrance = finder.castView(view, R.id.beianTextEntrance, "field 'mBeianEntrance'");
    return unbinder;
  }

  /**
   * Being protected, this can be overridden to return an InnerUnbinder subclass whose unbind
   * clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MoreFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling target after the fields are cleared makes a second call throw instead of clearing
     * the fields again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mBrowseHisEntrance = null;
      target.mSearchCouponEntrance = null;
      target.mDiuzoneEntrance = null;
      target.mShareAppEntrance = null;
      target.mPolicyEntrance = null;
      target.mBeianEntrance = null;
    }
  }
}
