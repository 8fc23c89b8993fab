/*
 * Drives the kid-editing screen end to end against the test server. A kid is added and the screen
 * is opened from the first row of the kid list. The save button is then pressed with no change and
 * with a blank name, both refused, before a real edit is made. The typing, clicking,
 * picture-picking and toast helpers come from the add-kid and kid-list tests. The final checks
 * read the kid back from TestApp.server, so they see what the screen sent, including the fields it
 * had to leave untouched.
 */
package com.cyrero.movetrack.ui.kidInfo;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.cyrero.movetrack.ui.kidInfo.AddNewKidActivityTest.click;
import static com.cyrero.movetrack.ui.kidInfo.AddNewKidActivityTest.grantPermissions;
import static com.cyrero.movetrack.ui.kidInfo.AddNewKidActivityTest.next;
import static com.cyrero.movetrack.ui.kidInfo.AddNewKidActivityTest.pickPicture;
import static com.cyrero.movetrack.ui.kidInfo.AddNewKidActivityTest.toast;
import static com.cyrero.movetrack.ui.kidInfo.AddNewKidActivityTest.type;
import static com.cyrero.movetrack.ui.kidInfo.KidListActivityTest.addKid;
import static com.cyrero.movetrack.ui.kidInfo.KidListActivityTest.openList;
import static com.cyrero.movetrack.ui.kidInfo.KidListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ModifyKidInfoActivityTest extends AppTest {

    /** Taps the first kid's avatar on the kid list and opens the screen it starts. */
    private static ModifyKidInfoActivity openFromTheList() {
        row(openList(), 0).avatarImage.performClick();
        // Peeking, rather than taking, leaves the recorded start in Robolectric's queue, so the
        // wait only confirms the click started something.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(ModifyKidInfoActivity.class);
    }

    @Test
    public void newNameAndPortraitAreSavedAndTheRestIsKept() throws Exception {
        grantPermissions();
        logIn(uniq("md"));
        String kidId = addKid("Dan", imei());
        ModifyKidInfoActivity edit = openFromTheList();
        // Saving before anything changed is refused with the not-modified toast.
        click(edit, R.id.add_kid_save);
        assertEquals(edit.getString(R.string.not_modify), toast());
        // A name of only a space counts as missing, so the name tip is shown instead of a save.
        type(edit, R.id.add_kid_name_input, " ");
        click(edit, R.id.add_kid_save);
        assertEquals(edit.getString(R.string.tip_add_kid_name), toast());
        type(edit, R.id.add_kid_name_input, "Daniel");
        click(edit, R.id.add_kid_portrait);
        // The portrait dialog's option is chosen by its sns_share_by_twitter id, and pickPicture
        // then hands the screen an image.
        ShadowDialog.getLatestDialog().findViewById(R.id.sns_share_by_twitter).performClick();
        pickPicture(edit, 50, 70);
        // The first save after a new portrait only uploads it and reports the upload. The second
        // save sends the edit and finishes the screen, which is why save is pressed twice.
        click(edit, R.id.add_kid_save);
        waitFor(() -> edit.getString(R.string.upload_img_success).equals(toast()));
        click(edit, R.id.add_kid_save);
        waitFor(edit::isFinishing);

        assertEquals(edit.getString(R.string.kid_add_success), toast());
        // The kid is read from the server's store, so the kept watch number and location icon
        // prove the edit sent only the changed fields.
        JsonObject kid = TestApp.server.kid(kidId);
        assertEquals("Daniel", kid.get("nickname").getAsString());
        assertFalse(kid.get("profile").getAsString().isEmpty());
        assertEquals("+4915112345", kid.get("watch_number").getAsString());
        assertEquals("1", kid.get("location_icon").getAsString());
    }
}
