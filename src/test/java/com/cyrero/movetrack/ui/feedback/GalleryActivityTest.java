/*
 * Drives the feedback page's image chooser into its gallery screen, then checks the gallery's page
 * counter, the bottom bar that a tap on an image shows, deletion, and the deleted images handed
 * back as the result. The gallery helper reuses the chooser steps from FeedBackH5ActivityTest in a
 * fixed order: open the chooser, click grid items, then open the gallery from the chooser.
 */
package com.cyrero.movetrack.ui.feedback;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GalleryActivityTest extends AppTest {

    /** The gallery that the feedback page opens for the phone's first COUNT images, checked. */
    private static GalleryActivity gallery(int count) {
        FeedBackH5Activity feedback = Robolectric.buildActivity(FeedBackH5Activity.class).setup().get();
        AlertDialog chooser = FeedBackH5ActivityTest.fileRequest(feedback, new ArrayList<>());
        // Each click passes i as both position and id, so the first count images in grid order are
        // picked.
        for (int i = 0; i < count; i++) {
            FeedBackH5ActivityTest.grid(chooser).performItemClick(null, i, i);
        }
        return FeedBackH5ActivityTest.gallery(feedback, chooser);
    }

    @Test
    public void galleryTogglesItsBarsAndReturnsTheDeletedImages() throws Exception {
        List<File> files = FeedBackH5ActivityTest.phoneImages(3);
        GalleryActivity gallery = gallery(3);
        TextView count = gallery.findViewById(R.id.view_pager_count);
        View bar = gallery.findViewById(R.id.feedback_gallery_bottom_bar);
        ViewPager pager = gallery.findViewById(R.id.vp_images);
        assertEquals("1/3", count.getText().toString());
        // The bar starts hidden, and a tap on the current page's view shows it.
        assertFalse(bar.isShown());
        pager.getChildAt(0).performClick();
        assertTrue(bar.isShown());

        pager.setCurrentItem(1);
        assertEquals("2/3", count.getText().toString());
        gallery.findViewById(R.id.feedback_gallery_delete).performClick();
        // Deleting page 2 of 3 leaves two images, and the counter reads 2/2 for the image that
        // moved into that slot.
        assertEquals("2/2", count.getText().toString());
        gallery.findViewById(R.id.feedback_gallery_back).performClick();
        // Back finishes with RESULT_OK and carries the removed images under delete_images, so here
        // the list holds only the second file.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        ArrayList<FeedbackImage> deleted = shadowOf(gallery).getResultIntent().getParcelableArrayListExtra("delete_images");
        assertEquals(files.get(1).getPath(), deleted.get(0).getPath());
        assertEquals(1, deleted.size());

        GalleryActivity single = gallery(1);
        // Deleting the only image closes the gallery at once, still with RESULT_OK.
        single.findViewById(R.id.feedback_gallery_delete).performClick();
        assertTrue(single.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
    }
}
