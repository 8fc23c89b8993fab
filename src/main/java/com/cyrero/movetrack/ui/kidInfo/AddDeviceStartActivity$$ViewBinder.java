/*
 * Wires an AddDeviceStartActivity's views and click handlers from a source view tree. It looks up
 * the loading layout and toolbar by id, casts them into the target's fields, and attaches
 * debounced click listeners to the two buttons that forward to the target's handler methods. bind
 * needs the target's layout to be in place first. The returned binding keeps the two button views,
 * and its unbind does nothing.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cyrero.movetrack.R;

public class AddDeviceStartActivity$$ViewBinder<T extends AddDeviceStartActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewBinding<T> viewBinding = createUnbinder(target);
    View view;
    // The description string names the field in the error butterknife raises when the id is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.progess_loading_layout, "field 'progessLoadingLayout'");
    finder.castView(view, R.id.progess_loading_layout, "field 'progessLoadingLayout'");
    target.progessLoadingLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolBar'");
    finder.castView(view, R.id.tool_bar, "field 'toolBar'");
    target.toolBar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.add_new_tracker_btn, "method 'onClickAddNewTracker'");
    viewBinding.addNewTrackerButton = view;
    // DebouncingOnClickListener ignores further clicks until a posted re-enable has run on the
    // main thread, so a fast double tap calls the handler once and starts one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickAddNewTracker(v);
      }
    });
    view = finder.findRequiredView(source, R.id.follow_btn, "method 'onClickAddFollowTracker'");
    viewBinding.addFollowTrackerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickAddFollowTracker(v);
      }
    });
    return viewBinding;
  }

  protected ViewBinding<T> createUnbinder(T target) {
    return new ViewBinding<T>(target);
  }

  /**
   * Holds the button views that received listeners. unbind leaves the listeners and the target's
   * fields in place.
   */
  protected static class ViewBinding<T extends AddDeviceStartActivity> implements Unbinder {
    View addNewTrackerButton;

    View addFollowTrackerButton;

    protected ViewBinding(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
