/*
 * Binds the two RelativeLayouts of AddWatchFragment by id to its addNewWatchLayout and
 * addFollowWatchLayout fields. Both views are required, and the quoted field names label the
 * lookup if a view is missing.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cyrero.movetrack.R;

public class AddWatchFragment$$ViewBinder<T extends AddWatchFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.add_new_watch_layout, "field 'addNewWatchLayout'");
    finder.castView(view, R.id.add_new_watch_layout, "field 'addNewWatchLayout'");
    target.addNewWatchLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.add_follow_watch_layout, "field 'addFollowWatchLayout'");
    finder.castView(view, R.id.add_follow_watch_layout, "field 'addFollowWatchLayout'");
    target.addFollowWatchLayout = (RelativeLayout) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * The unbinder keeps no reference and its unbind does nothing, so the bound fields keep their
   * views after unbinding.
   */
  protected static class ViewUnbinder<T extends AddWatchFragment> implements Unbinder {
    protected ViewUnbinder(T target) {
    }

    public void unbind() {
    }
  }
}
