/*
 * Hosts a pull-to-refresh list of information messages backed by InformationAdapter, and puts an
 * InformationFragment detail view over the list when a row is tapped. Pulling down reloads the
 * first page, while resuming or scrolling to the bottom asks the adapter for the page after its
 * last id; the adapter's onLoadFinished callback stops the spinner. The toolbar's confirm button
 * deletes the item shown in the detail view, and the adapter then calls onBackPressed to return to
 * the list.
 */
package com.cyrero.movetrack.ui.message2;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.ui.BaseHandlerActivity;

public class InformationActivity extends BaseHandlerActivity implements InformationAdapter.ItemClickListener, SwipeRefreshLayout.OnRefreshListener, InformationAdapter.RefreshListener {

    private RecyclerView recyclerView;
    private InformationAdapter adapter;

    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;

    private InformationFragment informationFragment;
    private Toolbar toolbar;
    private TextView titleView;
    private ImageView confirmButton;
    private ImageView backButton;

    /**
     * Index of the last row on screen, updated on every scroll; it stays 0 until the first
     * onScrolled call.
     */
    private int lastVisiblePosition = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        confirmButton.setVisibility(View.GONE);
        titleView.setText(R.string.information);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.pullToRefresh,R.color.blue,R.color.green);
        // The spinner comes to rest 24dp down, converted to pixels for the screen, e.g. 48 px at
        // density 2.
        swipeRefresh.setProgressViewOffset(false, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));


        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling stops with the last row visible: with 10 rows
                // and last visible index 9, 9 + 1 equals 10. An empty list also matches once
                // onScrolled has stored NO_POSITION (-1), since -1 + 1 is 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    swipeRefresh.setRefreshing(true);
                    adapter.loadList(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        adapter = new InformationAdapter(getApplicationContext());
        adapter.setOnItemClickedListener(this);
        // The adapter keeps this reference so it can close the detail view after a delete.
        adapter.setActivity(this);
        adapter.setRefreshListener(this);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // One fragment instance serves every tapped item, so its stored position always belongs to
        // the latest tap.
        informationFragment = new InformationFragment();

        titleView = findViewById(R.id.title);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until the next item tap, so a second press cannot send a second
                // delete for the same position.
                confirmButton.setEnabled(false);
                adapter.deleteAt(informationFragment.getPosition());
            }
        });

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InformationActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // loadList(false) sends an empty cursor, so the newest page is fetched and its unseen
        // items go to the top.
        adapter.loadList(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return. With no last id yet this fetches the first page;
        // later it fetches the page after the last id and appends only items not already listed.
        adapter.loadList(true);
    }

    @Override
    public void onLoadFinished(boolean hasNew) {
        // Success, error and finish callbacks all end up here, so the spinner stops either way;
        // hasNew is not read.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onItemClicked(InformationItem item, int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.abc_slide_in_bottom,R.anim.abc_slide_out_top,R.anim.abc_fade_in, R.anim.abc_fade_out);
        ft.replace(R.id.fragment, informationFragment);
        ft.addToBackStack(null);
        // commit only schedules the transaction, so the fragment builds its view after setItem
        // below has stored the item.
        ft.commit();
        informationFragment.setItem(item,position);
        // The confirm button is shown and enabled again for each newly opened item.
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(true);
        if (item != null) {
            titleView.setText(item.getTitle());
        }
    }
}
