package com.cyrero.movetrack.ui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GalleryActivityTest extends AppTest {

    private static ArrayList<FeedbackImage> images(int count) throws Exception {
        ArrayList<FeedbackImage> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feedback" + i + ".png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            FeedbackImage image = new FeedbackImage();
            image.setImagePath(file.getPath());
            list.add(image);
        }
        return list;
    }

    private static GalleryActivity gallery(ArrayList<FeedbackImage> images, int current) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("current_pos", current).putParcelableArrayListExtra("all_images", images);
        return Robolectric.buildActivity(GalleryActivity.class, start).setup().get();
    }

    @Test
    public void galleryTogglesItsBarsAndReturnsTheDeletedImages() throws Exception {
        ArrayList<FeedbackImage> images = images(3);
        GalleryActivity gallery = gallery(images, 1);
        TextView count = gallery.findViewById(R.id.view_pager_count);
        View bar = gallery.findViewById(R.id.feedback_gallery_bottom_bar);
        assertEquals("2/3", count.getText().toString());
        assertFalse(bar.isShown());
        ((ViewPager) gallery.findViewById(R.id.vp_images)).getChildAt(0).performClick();
        assertTrue(bar.isShown());

        gallery.findViewById(R.id.feedback_gallery_delete).performClick();
        assertEquals("2/2", count.getText().toString());
        gallery.findViewById(R.id.feedback_gallery_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        ArrayList<FeedbackImage> deleted = shadowOf(gallery).getResultIntent().getParcelableArrayListExtra("delete_images");
        assertTrue(deleted.get(0).getPath().endsWith("feedback1.png"));
        assertEquals(1, deleted.size());

        GalleryActivity single = gallery(images(1), 0);
        single.findViewById(R.id.feedback_gallery_delete).performClick();
        assertTrue(single.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
    }

    @Test
    public void feedbackGridShowsTheChosenImages() throws Exception {
        List<FeedbackImage> album = images(2);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(host);
        grid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        FeedbackImageAdapter adapter = new FeedbackImageAdapter(host, grid, album);
        grid.setAdapter(adapter);
        grid.setItemChecked(1, true);
        View cell = adapter.getView(1, null, grid);
        assertTrue(((CheckBox) cell.findViewById(R.id.feedback_image_choose)).isChecked());
        assertNotNull(((ImageView) cell.findViewById(R.id.feedback_image_view)).getColorFilter());
        cell = adapter.getView(0, cell, grid);
        assertFalse(((CheckBox) cell.findViewById(R.id.feedback_image_choose)).isChecked());
        assertNull(((ImageView) cell.findViewById(R.id.feedback_image_view)).getColorFilter());
    }
}
