/*
 * Checks the app's content providers through the real ContentResolver, as their callers use them.
 * It covers a user saved at login, a kid row and its per-user URIs, a contact and a local setting,
 * and then URIs that no provider serves. The helpers build ContentValues from key/value pairs and
 * read the first row of a query as column values joined by |.
 */
package com.cyrero.movetrack.dataservice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.ui.checkMessage.NotificationDB.NotificationProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.cyrero.movetrack.dataservice.InfoProviderContract.*;
import static org.junit.Assert.*;

public class InfoProviderTest extends AppTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Reads only the first row, by column position, so the result follows the order of the columns
     * array, as in Mia|1262304000. An empty result makes getString throw, since the cursor stays
     * before the first row.
     */
    private String first(Uri uri, String[] columns, String selection, String... args) {
        Cursor c = resolver.query(uri, columns, selection, args, null);
        StringBuilder out = new StringBuilder();
        c.moveToFirst();
        for (int i = 0; i < columns.length; i++) out.append(i == 0 ? "" : "|").append(c.getString(i));
        c.close();
        return out.toString();
    }

    /**
     * Arguments alternate key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static ContentValues values(String... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) cv.put(pairs[i], pairs[i + 1]);
        return cv;
    }

    /** Users, kids, contacts and local settings as their callers use them; URIs the providers do not serve. */
    @Test
    public void localStoresThroughTheContentResolver() {
        String name = uniq("store");
        String uid = logIn(name);
        // The user row that logIn stored is found by name, using the selection the app uses.
        assertEquals(uid, first(UserColumns.CONTENT_URI, new String[]{"user_id"}, "user.user_name = ? ", name));

        String kid = uniq("k");
        // Clearing all kids first makes the count of 1 and the first-row reads refer to this kid
        // alone.
        resolver.delete(KidColumns.CONTENT_URI, null, null);
        // A kid row as KidListActivity writes it.
        assertEquals(1, resolver.bulkInsert(KidColumns.CONTENT_URI, new ContentValues[]{values("server_id", kid, "user_id", uid, "nickname", "Mia",
                "age", "1262304000", "relationship", "Mum", "admin", uid, "profile", "", "watch_imei", "350000000000001", "gender", "f", "height", "120", "weight", "25")}));
        // The age goes in and comes back as the same text. buildUserUri limits rows to this user,
        // and buildUserServerUri to this user's kid.
        assertEquals("Mia|1262304000", first(KidColumns.buildUserUri(uid), new String[]{"nickname", "age"}, null));
        assertEquals("Mia", first(KidColumns.buildUserServerUri(uid, kid), new String[]{"nickname"}, null));

        resolver.insert(ContactColumns.CONTENT_URI, values("kid_id", kid, "phone", "+491511", "relationship", "Mum", "user_id", uid, "username", name));
        // A kid's contacts are read by appending its kid id to the contact URI.
        assertEquals("+491511|Mum", first(Uri.withAppendedPath(ContactColumns.CONTENT_URI, kid), new String[]{"phone", "relationship"}, null));

        resolver.insert(LocalSettingsColumns.CONTENT_URI, values("kid_id", kid, "key", "autoCheckVersion", "value", "true"));
        // One updated row shows that key and kid id together select exactly the setting inserted
        // above.
        assertEquals(1, resolver.update(LocalSettingsColumns.CONTENT_URI, values("value", "false"), "key=? AND kid_id=?", new String[]{"autoCheckVersion", kid}));
        assertEquals("false", first(LocalSettingsColumns.buildKeyUri(kid, "autoCheckVersion"), new String[]{"value"}, null));

        // A query on the bare kid URI returns null rather than a cursor.
        assertNull(resolver.query(KidColumns.CONTENT_URI, null, null, null, null));
        // An insert on a path the provider does not serve throws UnsupportedOperationException.
        // The notification provider rejects a two-segment path with IllegalArgumentException.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(Uri.withAppendedPath(BASE_URI, "nothing"), values("a", "b")));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.withAppendedPath(NotificationProvider.CONTENT_URI, "x/y"), null, null, null, null));
    }
}
