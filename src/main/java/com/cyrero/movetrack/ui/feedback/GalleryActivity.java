/*
 * Shows feedback images full screen in a ViewPager, one ImageView per image, and lets the user
 * delete them. The images and the start page arrive through the intent. Each deletion removes the
 * image's view and list entry and adds the image to deletedImages. On back, or when the last image
 * is gone, the deleted images are sent back as the result. A tap on a photo toggles the status bar
 * and bottom bar together.
 */
package com.cyrero.movetrack.ui.feedback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.AnimationHelper;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.common.utils.PictureUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片Gallery
 */
public class GalleryActivity extends BaseActivityWithBack implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Page views that ImagePagerAdapter serves; initViews creates this list empty and initData
     * fills it.
     */
    private List<View> imageViews;
    private ImagePagerAdapter adapter;
    /**
     * Index of the page on screen; onPageSelected updates it and the delete button removes the
     * image at this index.
     */
    private int currentPosition;
    private ArrayList<FeedbackImage> images;
    /**
     * Created on the first delete; while it is non-empty, back returns it as the result instead of
     * a plain close.
     */
    private ArrayList<FeedbackImage> deletedImages;
    private LinearLayout bottomBar;
    private View statusBarView;

    private ImageView backButton;

    private TextView deleteButton;

    private TextView pageIndicator;

    /**
     * Starts false to match the bottom bar, which initViews hides.
     */
    private boolean barVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        setStatusBarVisible(false);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
        // initViews must run first, because initData adds to imageViews and notifies the adapter
        // that initViews creates.
        initViews();
        initData();
    }

    private void initData() {
        if (getIntent().getExtras() != null) {
            currentPosition = getIntent().getExtras().getInt("current_pos");
            Logger.log("GalleryActivity", "initData,currentItem:" + currentPosition);

            // Null entries in "all_images" get no page view.
            images = getIntent().getParcelableArrayListExtra("all_images");
            Logger.log("GalleryActivity", "initData,mImages.size():" + images.size());
            for (FeedbackImage image : images) {
                if (image != null) {
                    // Decoded with sampling from getPath, not from the original path.
                    Bitmap bitmap = PictureUtil.decodeSampled(image.getPath());

                    ImageView galleryPhotoView = new ImageView(this);
                    // 如果图片方向不对，则需要旋转
                    int exifRotation = PictureUtil.getExifRotation(image.getPath());
                    // Rotations of 90 or more, such as 90, 180 or 270, are applied to the bitmap;
                    // 0 leaves it as decoded.
                    if (exifRotation >= 90) {
                        bitmap = PictureUtil.rotateBitmap(bitmap, exifRotation);
                    }

                    galleryPhotoView.setImageBitmap(bitmap);
                    galleryPhotoView.setBackgroundColor(Color.parseColor("#FF000000"));
                    galleryPhotoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Photo views have no id, so their clicks fall through to the bar-toggle
                    // branch of onClick.
                    galleryPhotoView.setOnClickListener(this);
                    imageViews.add(galleryPhotoView);
                }
            }
            // The indicator is 1-based; for example, position 0 of 3 pages shows "1/3".
            pageIndicator.setText((currentPosition + 1) + "/" + imageViews.size());
            adapter.notifyDataSetChanged();
        }

        viewPager.addOnPageChangeListener(this);
        // The page listener is added first, so onPageSelected can track any page change that
        // follows.
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Works only on Lollipop and later. The true branch lays content under a black status bar; the
     * false branch sets fullscreen with no layout limits, hiding the bar.
     */
    private void setStatusBarVisible(boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (on) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
                Logger.log("GalleryActivity", "showStatusBar true");


            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                Logger.log("GalleryActivity", "showStatusBar false");
            }
        }
    }

    /**
     * The page object is the ImageView itself. The modulo keeps each index inside the list.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageViews.get(position % imageViews.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position % imageViews.size()));
            return imageViews.get(position % imageViews.size());
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, which removeItem relies
            // on after it drops a view.
            return POSITION_NONE;
        }

    }

    @Override
    public void onBackPressed() {
        Logger.log("GalleryActivity", "onBackPressed");
        if (deletedImages != null && deletedImages.size() > 0) {
            returnDeletedImages();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Ends with RESULT_OK and the "delete_images" list; does nothing when nothing was deleted.
     */
    private void returnDeletedImages() {
        if (deletedImages != null && deletedImages.size() > 0) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("delete_images", deletedImages);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.feedback_gallery_back) {
            onBackPressed();
        } else if (id == R.id.feedback_gallery_delete) {
            removeItem(currentPosition);
        } else if (id == R.id.feedback_gallery_bottom_bar) {
            // taps on the bar itself do not toggle it
        } else {
            if (barVisible) {
                setStatusBarVisible(false);
                barVisible = false;
                // Hiding animates first and then sets GONE; showing sets VISIBLE before animating
                // so the animation runs on a drawn view.
                bottomBar.startAnimation(AnimationHelper.hideAnimation());
                bottomBar.setVisibility(View.GONE);
            } else {
                setStatusBarVisible(true);
                barVisible = true;
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.startAnimation(AnimationHelper.showAnimation());
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        Logger.log("GalleryActivity", "onPageSelected,position:" + position);
        pageIndicator.setText((position + 1) + "/" + imageViews.size());
    }

    private void initViews() {
        bottomBar = findViewById(R.id.feedback_gallery_bottom_bar);
        statusBarView = findViewById(R.id.feedback_gallery_status_bar);

        backButton = findViewById(R.id.feedback_gallery_back);
        deleteButton = findViewById(R.id.feedback_gallery_delete);
        pageIndicator = findViewById(R.id.view_pager_count);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        bottomBar.setOnClickListener(this);

        bottomBar.setVisibility(View.GONE);

        // Before Lollipop, setStatusBarVisible does nothing, so the placeholder for the status bar
        // area is removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.setVisibility(View.GONE);
        }

        // gallery viewpager
        viewPager = findViewById(R.id.vp_images);
        imageViews = new ArrayList<>();
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.feedback_photo_margin));
    }

    /**
     * 删除一个item/图片
     *
     * @param loc the item location
     */
    private void removeItem(int loc) {
        Logger.log("GalleryActivity", "removeItems, loc:" + loc + "image size:" + images.size());
        // An index past the end is ignored.
        if (loc < images.size()) {
            FeedbackImage image = images.get(loc);
            // Drops the page view and the image at the same index, then keeps the image in
            // deletedImages for the result.
            imageViews.remove(loc);
            images.remove(loc);
            if (deletedImages == null) {
                deletedImages = new ArrayList<>();
            }
            deletedImages.add(image);
            Logger.log("GalleryActivity", "removeItems, mImageList.size:" + imageViews.size());
            // With no images left, the result is returned and the activity closes.
            if (imageViews.size() == 0) {
                returnDeletedImages();
                finish();
            } else {
                // Clears the pager and rebuilds it, then reads the index back, because the pager
                // keeps its index within the new count. For example, deleting page 3 of 3 leaves
                // page 2 current, and the indicator shows "2/2".
                viewPager.removeAllViews();
                adapter.notifyDataSetChanged();
                currentPosition = viewPager.getCurrentItem();
                pageIndicator.setText((currentPosition + 1) + "/" + imageViews.size());
            }
        }
    }
}
