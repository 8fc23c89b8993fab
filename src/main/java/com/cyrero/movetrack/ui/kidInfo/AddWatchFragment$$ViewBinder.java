package com.cyrero.movetrack.ui.kidInfo;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Assigns the two layouts straight into the fragment's fields, so they must not be private.
 * unbind() does nothing, so the fields keep their views afterwards.
 */
public class AddWatchFragment$$ViewBinder<T extends AddWatchFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, 2131296311, "field 'addNewWatchLayout'");
    finder.castView(view, 2131296311, "field 'addNewWatchLayout'");
    target.addNewWatchLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, 2131296303, "field 'addFollowWatchLayout'");
    finder.castView(view, 2131296303, "field 'addFollowWatchLayout'");
    target.addFollowWatchLayout = (RelativeLayout) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends AddWatchFragment> implements Unbinder {
    protected ViewUnbinder(T target) {
    }

    public void unbind() {
    }
  }
}
