/*
 * Inflates a fixed layout for the final step of adding a kid, with no state or handlers of its
 * own.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.movetrack.R;

public class AddKidFinishingStepFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_add_step_2_guard, container, false);
    }
}
