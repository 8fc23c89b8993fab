/*
 * Tests how the feedback web page's file request is answered, with static helpers that other tests
 * also reach. phoneImages seeds the media store with real image files, and fileRequest fires the
 * web view's file chooser and returns the grid dialog it opens. grid and cell read that dialog's
 * cells, and gallery presses OK and builds the GalleryActivity it starts. The test runs cancel,
 * checking, a gallery deletion and the result's return in that order, with each answer the page
 * receives collected in one list.
 */
package com.cyrero.movetrack.ui.feedback;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.ui.help.HelpWebActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FeedBackH5ActivityTest extends AppTest {

    /** COUNT new images in the phone's media store, newest first; returns their files. */
    static List<File> phoneImages(int count) throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, "feedback.png");
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // A falling DATE_MODIFIED makes earlier inserts newer: for count 3 the stamps are 3,
            // 2, 1, so file 0 is listed first.
            image.put(MediaStore.Images.Media.DATE_MODIFIED, count - i);
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            // The inserted row is queried back to read the DATA path the store assigned, and a
            // 40x30 PNG is written there so the file really exists.
            try (Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image), null, null, null, null)) {
                c.moveToFirst();
                files.add(new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA))));
                files.get(i).getParentFile().mkdirs();
                ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", files.get(i));
            }
        }
        return files;
    }

    /** The page asks for files: the grid of the phone's images shown; the page's answers go to ANSWERS. */
    static AlertDialog fileRequest(FeedBackH5Activity feedback, List<Uri[]> answers) {
        WebView web = feedback.findViewById(R.id.help_web_view);
        Dialog before = ShadowDialog.getLatestDialog();
        // The callback appends whatever the page would receive, null included. Both the callback
        // and the file-chooser parameters are passed without a real page.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        // Waiting for a dialog other than the one shown before keeps an earlier chooser from being
        // returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static GridView grid(AlertDialog chooser) {
        // The grid is the first child of the dialog's custom frame.
        return (GridView) ((ViewGroup) chooser.findViewById(R.id.custom)).getChildAt(0);
    }

    /** OK on the grid: the gallery it opens. */
    static GalleryActivity gallery(FeedBackH5Activity feedback, AlertDialog chooser) {
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(feedback).peekNextStartedActivity() != null);
        // The intent the feedback screen started is used to build a real GalleryActivity.
        return Robolectric.buildActivity(GalleryActivity.class, shadowOf(feedback).getNextStartedActivity()).setup().get();
    }

    private static View cell(GridView grid, int position) {
        // With a null convert view the adapter builds a fresh cell, so it reflects the current
        // checked state.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Checked cells are ticked and dimmed; the gallery shows the checked, its deletion unchecks; the page gets the rest, none on cancel. */
    @Test
    public void pageFileRequestGetsTheCheckedImagesTheGalleryKeeps() throws Exception {
        List<File> files = phoneImages(3);
        Intent start = HelpWebActivityTest.drawerRow(R.string.feedback);
        assertEquals(FeedBackH5Activity.class.getName(), start.getComponent().getClassName());
        FeedBackH5Activity feedback = Robolectric.buildActivity(FeedBackH5Activity.class, start).setup().get();
        WebView web = feedback.findViewById(R.id.help_web_view);
        assertEquals(feedback.getString(R.string.feedback_url), shadowOf(web).getLastLoadedUrl());

        List<Uri[]> answers = new ArrayList<>();
        // Cancel answers the page once, with null.
        fileRequest(feedback, answers).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> answers.size() == 1);
        assertNull(answers.get(0));

        AlertDialog chooser = fileRequest(feedback, answers);
        GridView grid = grid(chooser);
        assertEquals(3, grid.getCount());
        // Cells 0 and 2 are checked; cell 2 must be ticked with a colour filter, and unchecked
        // cell 1 has neither.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        assertTrue(((CheckBox) cell(grid, 2).findViewById(R.id.feedback_image_choose)).isChecked());
        assertNotNull(((ImageView) cell(grid, 2).findViewById(R.id.feedback_image_view)).getColorFilter());
        assertFalse(((CheckBox) cell(grid, 1).findViewById(R.id.feedback_image_choose)).isChecked());
        assertNull(((ImageView) cell(grid, 1).findViewById(R.id.feedback_image_view)).getColorFilter());

        GalleryActivity gallery = gallery(feedback, chooser);
        gallery.findViewById(R.id.feedback_gallery_delete).performClick();
        gallery.findViewById(R.id.feedback_gallery_back).performClick();
        // The gallery's result is handed back to the feedback screen by hand. Its deletion
        // unchecks position 0, so the page gets only file 2.
        shadowOf(feedback).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertFalse(grid.isItemChecked(0));
        assertArrayEquals(new Uri[]{Uri.fromFile(files.get(2))}, answers.get(1));
    }
}
