/*
 * Builds and parses the content URIs for the app's provider under one authority, with one nested
 * class per table. Each class roots its URIs at BASE_URI plus a table segment. Builders append
 * path segments or query parameters, and the matching getters read them back by fixed path
 * position, so a builder and its getter must keep the same segment order. Time getters return
 * "no_time" when their parameter is absent or empty.
 */
package com.cyrero.movetrack.dataservice;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class InfoProviderContract {

	public static final Uri BASE_URI = Uri.parse("content://com.cyrero.movetrack.infoprovider");

	public static final class UserColumns implements BaseColumns {
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("user").build();
		public static Uri getUriForId(long itemId) {
			// ContentUris.withAppendedId adds the id as the last path segment, so 42 gives
			// .../user/42.
			return ContentUris.withAppendedId(CONTENT_URI, itemId);
		}

	}

	public static final class KidColumns implements BaseColumns {
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("kid").build();

		public static Uri buildUserUri(String user_id) {
			// For user "u1" this yields .../kid/user_id/u1, whose path segments are kid, user_id,
			// u1.
			return CONTENT_URI.buildUpon().appendPath("user_id").appendPath(user_id).build();
		}

		public static Uri buildUserServerUri(String user_id, String server_id) {
			// For "u1" and "s9" the segments are kid, user_id, u1, server_id, s9, which is why the
			// getters below read index 2 and index 4.
			return CONTENT_URI.buildUpon().appendPath("user_id").appendPath(user_id).appendPath("server_id").appendPath(server_id).build();
		}

		public static String getUserIdFromUri(Uri uri) {
			// Throws IndexOutOfBoundsException on a URI with fewer than three segments, such as
			// the bare CONTENT_URI.
			return uri.getPathSegments().get(2);
		}

		public static String getServerIdFromUri(Uri uri) {
			return uri.getPathSegments().get(4);
		}

		public static Uri getUriForId(long itemId) {
			return ContentUris.withAppendedId(CONTENT_URI, itemId);
		}

	}

	public static final class ContactColumns implements BaseColumns {
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("contact").build();

		public static Uri getUriForId(long itemId) {
			return ContentUris.withAppendedId(CONTENT_URI, itemId);
		}

		public static String getKidIdFromUri(Uri uri) {
			// Reads the segment right after "contact", so .../contact/k7 gives k7.
			return uri.getPathSegments().get(1);
		}
	}

	public static final class StatusColumns implements BaseColumns {
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("status").build();

		public static Uri getUriForId(long itemId) {
			return ContentUris.withAppendedId(CONTENT_URI, itemId);
		}

		public static String getKidIdFromUri(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getStartTime(Uri uri) {
			// A missing parameter and an empty one such as ?start_time= both fall back to
			// "no_time".
			String s = uri.getQueryParameter("start_time");
			if (s != null && s.length() > 0) {
				return s;
			}
			return "no_time";
		}

		public static String getEndTime(Uri uri) {
			String s = uri.getQueryParameter("end_time");
			if (s != null && s.length() > 0) {
				return s;
			}
			return "no_time";
		}

	}


	public static final class LocationColumns implements BaseColumns {
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("location").build();

		public static Uri getUriForId(long itemId) {
			return ContentUris.withAppendedId(CONTENT_URI, itemId);
		}

		public static String getKidIdFromUri(Uri uri) {
			// Here the kid id sits two segments after the table name, not one as in the contact
			// and status URIs.
			return uri.getPathSegments().get(2);
		}

		public static String getStartTime(Uri uri) {
			String s = uri.getQueryParameter("start_time");
			if (s != null && s.length() > 0) {
				return s;
			}
			return "no_time";
		}

		public static String getEndTime(Uri uri) {
			String s = uri.getQueryParameter("end_time");
			if (s != null && s.length() > 0) {
				return s;
			}
			return "no_time";
		}

	}

	public static final class VoiceMailColumns implements BaseColumns {

		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("voice_mail").build();

		public static Uri getUriForId(long itemId) {
			return ContentUris.withAppendedId(CONTENT_URI, itemId);
		}

		public static String getVoiceIdFromUri(Uri uri) {
			return uri.getPathSegments().get(2);
		}
		public static String getKidIdFromUri(Uri uri) {
			return uri.getPathSegments().get(2);
		}

		public static String getIdFromUri(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}

	public static final class LocalSettingsColumns implements BaseColumns {
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("local_settings").build();

		public static Uri buildKeyUri(String kid_id, String key) {
			// For kid "k1" and key "x" this gives .../local_settings/k1?key=x, with the kid id as
			// the last path segment and the key as a query parameter.
			return CONTENT_URI.buildUpon().appendPath(kid_id).appendQueryParameter("key", key).build();
		}
		public static String getKidIdFromUri(Uri uri) {
			return uri.getLastPathSegment();
		}
		public static String getSettingKey(Uri uri) {
			// Returns null when the URI carries no key parameter.
			return uri.getQueryParameter("key");
		}
	}



}
