package com.cyrero.movetrack.ui.feedback;

import android.content.Intent;
import android.webkit.WebView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.ui.help.HelpWebActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FeedBackH5ActivityTest extends AppTest {

    @Test
    public void drawerFeedbackRowOpensTheFeedbackPage() {
        Intent start = HelpWebActivityTest.drawerRow(R.string.feedback);
        assertEquals(FeedBackH5Activity.class.getName(), start.getComponent().getClassName());
        FeedBackH5Activity feedback = Robolectric.buildActivity(FeedBackH5Activity.class, start).setup().get();
        WebView web = feedback.findViewById(R.id.help_web_view);
        assertEquals(feedback.getString(R.string.feedback_url), shadowOf(web).getLastLoadedUrl());
    }
}
