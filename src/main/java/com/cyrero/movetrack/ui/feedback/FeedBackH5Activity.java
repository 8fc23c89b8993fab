/*
 * Drives the WebView file chooser in three steps: onShowFileChooser stores the page's callback and
 * starts the image loader, showImages flattens the buckets into a multi-choice grid inside a
 * dialog, and onActivityResult answers the callback with the images left checked. The grid, the
 * images list and the callback are fields because each step reads what the one before stored. Grid
 * positions index the images list, which checkedImages relies on.
 */
package com.cyrero.movetrack.ui.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.GridView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.ImageBucket;
import com.cyrero.movetrack.common.utils.ImageBucketLoader;
import com.cyrero.movetrack.ui.BaseHandlerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Feedback form, a web page (R.string.feedback_url) whose links stay in this view. When the page
 * asks for files, the phone's images are shown in a grid; the checked ones open in GalleryActivity,
 * and those not deleted there go to the page.
 */
public class FeedBackH5Activity extends BaseHandlerActivity {
    /**
     * The page's pending file request, answered once: with the images' URIs, or null on cancel.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * The grid from the latest showImages; its checked flags are the selection that checkedImages
     * reads.
     */
    private GridView gridView;
    /**
     * Every image of every bucket, in bucket order; position i here is item i of the grid.
     */
    private final List<FeedbackImage> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_web_layout);
        findViewById(R.id.title_bar_left_button).setOnClickListener(v -> onBackPressed());
        WebView webView = findViewById(R.id.help_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true below means the page waits on this callback, so every path
                // afterwards must answer it once.
                filePathCallback = callback;
                // The shared loader is given this activity and told to call showImages with the
                // buckets it finds.
                ImageBucketLoader loader = ImageBucketLoader.getInstance();
                loader.attachContext(FeedBackH5Activity.this);
                loader.setCallback(FeedBackH5Activity.this::showImages);
                loader.execute(true);
                return true;
            }
        });
        webView.loadUrl(getString(R.string.feedback_url));
    }

    /**
     * A tap checks or unchecks an image; OK opens the checked ones in the gallery.
     */
    private void showImages(List<ImageBucket> buckets) {
        // A loader runs once; the next request gets a fresh one.
        ImageBucketLoader.getInstance().release();
        // Cleared first so a second file request does not append to the images of the first.
        images.clear();
        for (ImageBucket bucket : buckets) {
            images.addAll(bucket.images);
        }
        gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        FeedbackImageAdapter adapter = new FeedbackImageAdapter(this, gridView, images);
        gridView.setAdapter(adapter);
        // The grid toggles the tapped item's checked flag itself; refreshing the adapter redraws
        // the cells to show it.
        gridView.setOnItemClickListener((parent, view, position, id) -> adapter.notifyDataSetChanged());
        // OK starts GalleryActivity with the checked images from position 0, its reply arriving in
        // onActivityResult; the negative button cancels, and cancelling by any means answers the
        // page with null.
        new AlertDialog.Builder(this).setView(gridView)
                .setPositiveButton(R.string.ok, (dialog, which) -> startActivityForResult(new Intent(this, GalleryActivity.class)
                        .putParcelableArrayListExtra("all_images", checkedImages()).putExtra("current_pos", 0), 0))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> filePathCallback.onReceiveValue(null))
                .show();
    }

    /**
     * Walks every grid position and keeps the checked ones in grid order; the list is empty when
     * nothing is checked.
     */
    private ArrayList<FeedbackImage> checkedImages() {
        ArrayList<FeedbackImage> checked = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (gridView.isItemChecked(i)) {
                checked.add(images.get(i));
            }
        }
        return checked;
    }

    /**
     * The gallery's deletions are unchecked; the page gets the images still checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Each image the gallery deleted is matched by path against the whole list, so every
            // entry with that path is unchecked.
            ArrayList<FeedbackImage> deleted = data.getParcelableArrayListExtra("delete_images");
            for (FeedbackImage image : deleted) {
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).getPath().equals(image.getPath())) {
                        gridView.setItemChecked(i, false);
                    }
                }
            }
        }
        // Reached for any result code, so a gallery left with back still sends what the grid has
        // checked. Each path becomes a file URI; two checked images give a two-element array.
        ArrayList<FeedbackImage> checked = checkedImages();
        Uri[] uris = new Uri[checked.size()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = Uri.fromFile(new File(checked.get(i).getPath()));
        }
        filePathCallback.onReceiveValue(uris);
    }
}
