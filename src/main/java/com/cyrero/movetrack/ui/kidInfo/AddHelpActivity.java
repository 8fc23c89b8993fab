/*
 * Walks the user through five help pages in a ViewPager before adding a kid's device, with a
 * toolbar title, five dot indicators and a close button. onCreate inflates the pages into the
 * pages list and runs showPage on each one as it is added. showPage fills the page's image and
 * sets the title and skip visibility. The pager adapter then shows the list, and each page
 * selection reruns showPage and updateIndicators. The skip button appears only on the last page;
 * it opens AddNewKidActivity and finishes this screen. Pages four and five load animated GIFs
 * through loadGif.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.GlideHelper;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.help.HelpViewPagerAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class AddHelpActivity extends BaseActivity {

    private ViewPager viewPager;
    private List<View> pages;

    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private ImageView indicator4;
    private ImageView indicator5;

    private TextView skipButton;
    private TextView titleText;
    private Toolbar toolbar;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_help);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        titleText = findViewById(R.id.toolbar_title);
        titleText.setText(R.string.label_add_a_kids_device_1);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        closeButton = findViewById(R.id.close_button);
        // Closing goes through the normal back handling rather than a plain finish.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewPager = findViewById(R.id.view_pager);
        indicator1 = findViewById(R.id.indicator1);
        indicator2 = findViewById(R.id.indicator2);
        indicator3 = findViewById(R.id.indicator3);
        indicator4 = findViewById(R.id.indicator4);
        indicator5 = findViewById(R.id.indicator5);

        skipButton = findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // These are the same extras as the new-tracker button on AddDeviceStartActivity.
                // finish removes the help screen, so going back from the next screen does not
                // return here.
                Intent intent = new Intent(AddHelpActivity.this, AddNewKidActivity.class);
                intent.putExtra("request", "add");
                intent.putExtra("addMethod", getString(R.string.label_add_new));
                intent.putExtra("admin", true);
                startActivity(intent);
                finish();
            }
        });

        // showPage reads pages by index, so each page must be added to the list before showPage is
        // called for its position.
        pages = new ArrayList<>(5);

        LayoutInflater inflater = getLayoutInflater();
        View page1 = inflater.inflate(R.layout.pager_help_page1, null);
        pages.add(page1);
        // Calling showPage right after each add fills that page's image now. Calling it before the
        // add would ask for an index past the end of the list.
        showPage(0);
        View page2 = inflater.inflate(R.layout.pager_help_page2, null);
        pages.add(page2);
        showPage(1);
        View page3 = inflater.inflate(R.layout.pager_help_page3, null);
        pages.add(page3);
        showPage(2);
        View page4 = inflater.inflate(R.layout.pager_help_page4, null);
        pages.add(page4);
        showPage(3);
        View page5 = inflater.inflate(R.layout.pager_help_page5, null);
        pages.add(page5);
        showPage(4);

        HelpViewPagerAdapter pagerAdapter = new HelpViewPagerAdapter(pages, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // setCurrentItem(0) ran before the listener was added, so the first page's dots are set
        // here by hand.
        updateIndicators(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page four or five again reloads its GIF each time.
                showPage(position);
                updateIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // showPage(4) during setup made skip visible and set the last page's title. Skip is hidden
        // again so it shows only once the last page is selected, and the first page's title is
        // put back.
        skipButton.setVisibility(View.GONE);
        titleText.setText(R.string.label_add_a_kids_device_1);

    }

    /**
     * Only the dot for the current position is enabled. For example, position 2 enables indicator3
     * alone, and a position outside 0 to 4 enables none of them.
     */
    private void updateIndicators(int position) {
        indicator1.setEnabled(position == 0);
        indicator2.setEnabled(position == 1);
        indicator3.setEnabled(position == 2);
        indicator4.setEnabled(position == 3);
        indicator5.setEnabled(position == 4);
    }

    /**
     * Asks Glide to load the drawable as a GIF into the view, caching the source on disk. If an
     * Exception or OutOfMemoryError is thrown, it prints the trace, requests garbage collection
     * and posts the same call again one second later on a Handler for the current thread's Looper.
     * Another attempt is scheduled each time a call throws.
     */
    private void loadGif(@DrawableRes int resId, ImageView view) {
        try {
            GlideHelper.with(this).load(resId).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(view);
        } catch (final Exception e) {
            // retry after a second
            e.printStackTrace();
            System.gc();
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    loadGif(resId, view);
                }
            }, 1000);
        } catch (final OutOfMemoryError e) {
            // retry after a second
            e.printStackTrace();
            System.gc();
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    loadGif(resId, view);
                }
            }, 1000);
        }
    }

    /**
     * Sets the title text and skip visibility for the position and fills that page's image.
     * Positions 0 to 2 get static images, and positions 3 and 4 get GIFs through loadGif after the
     * old bitmap is cleared. pages.get throws for a position at or past the list size, so the
     * switch only sees 0 to 4.
     */
    private void showPage(int position) {

        View page = pages.get(position);
        switch (position) {
            case 0:
                skipButton.setVisibility(View.GONE);
                ImageView imgView = page.findViewById(R.id.help_page1_image);
                imgView.setImageResource(R.mipmap.img_help_1);
                titleText.setText(R.string.label_add_a_kids_device_1);
                break;
            case 1:
                skipButton.setVisibility(View.GONE);
                ImageView imgView2 = page.findViewById(R.id.help_page2_image);
                imgView2.setImageResource(R.mipmap.img_help_2);
                titleText.setText(R.string.label_add_a_kids_device_2);
                break;
            case 2:
                skipButton.setVisibility(View.GONE);
                ImageView imgView3 = page.findViewById(R.id.help_page3_image);
                imgView3.setImageResource(R.mipmap.img_help_3);
                titleText.setText(R.string.label_add_a_kids_device_3);
                break;
            case 3:
                skipButton.setVisibility(View.GONE);
                ImageView imgView4 = page.findViewById(R.id.help_page4_image);
                // Empties the view before the GIF load replaces its content.
                imgView4.setImageBitmap(null);
                loadGif(R.drawable.img_help_4, imgView4);
                titleText.setText(R.string.label_add_a_kids_device_4);
                break;
            case 4:
                // Only the last page shows skip, and every other case hides it again.
                skipButton.setVisibility(View.VISIBLE);
                ImageView imgView5 = page.findViewById(R.id.help_page5_image);
                imgView5.setImageBitmap(null);
                loadGif(R.drawable.img_help_5, imgView5);
                titleText.setText(R.string.label_add_a_kids_device_5);
                break;
        }
    }
}
