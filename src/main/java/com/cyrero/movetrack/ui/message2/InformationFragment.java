/*
 * Shows the title, time and message of one InformationItem, which setItem must store before the
 * view is created, and keeps the item's list position so the activity knows which row its confirm
 * button deletes.
 */
package com.cyrero.movetrack.ui.message2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.movetrack.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class InformationFragment extends Fragment {

    private InformationItem item;
    private int position;

    private TextView titleView;
    private TextView messageView;
    private TextView timeView;

    public InformationFragment() {
        // Required empty public constructor
    }

    public void setItem(InformationItem item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {

        // attachToRoot is false because the fragment transaction attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_information,container,false);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        timeView = view.findViewById(R.id.time);
        // With no item set, the layout's own text stays in place.
        if (item != null) {
            titleView.setText(item.getTitle());
            if (item.getTime()!=null) {
                timeView.setText(item.getTime());
            }
            messageView.setText(item.getMessage());
        }

        return view;
    }

    public int getPosition() {
        return this.position;
    }
}
