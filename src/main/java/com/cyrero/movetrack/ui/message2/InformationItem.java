/*
 * Holds one information message: the API fields (id, title, message, time, unread, kid id) plus
 * list state such as selected and index. Equality is by id alone; the adapter relies on it to drop
 * duplicates from new pages and to remove deleted rows. The API constructor turns a time in
 * seconds into a formatted string, and isIncomplete lets the adapter skip entries that lack time,
 * message or id.
 */
package com.cyrero.movetrack.ui.message2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.GregorianCalendar;

/**
 * Parcelable list entry. pending and checkBoxShown are not parcelled and come back false.
 */
public class InformationItem implements Parcelable {
	private String title;
	private boolean unread;

	private String time;
	private String message;
	private String id;
	private String kidId;

	private boolean selected;
	private boolean pending;
	private boolean checkBoxShown;
	private int index;


	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other mixes up the fields.
	 */
	protected InformationItem(Parcel in) {
		index = in.readInt();
		title = in.readString();
		message = in.readString();
		time = in.readString();
		unread = in.readByte() != 0;
		selected = in.readByte() != 0;
		id = in.readString();
		kidId = in.readString();
	}

	public static final Creator<InformationItem> CREATOR = new Creator<InformationItem>() {
		@Override
		public InformationItem createFromParcel(Parcel in) {
			return new InformationItem(in);
		}

		@Override
		public InformationItem[] newArray(int size) {
			return new InformationItem[size];
		}
	};

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public boolean isUnread() {
		return unread;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof  InformationItem))
			return false;
		InformationItem item = (InformationItem)obj;
		boolean result = false;
		// An item whose own id or time is null equals nothing, not even itself.
		if (id == null || time ==null) {
			return false;
		}
		// Only the ids are compared, so two items with the same id but different time, title or
		// read state count as the same message.
		result = id.equals(item.getId());
		/**
		 * Items with the same time are distinct messages when their ids differ; the id alone
		 * avoids double entries
		 */
		return result;
	}

	public boolean isIncomplete() {
		// An empty string counts as missing just like null; title and kid id are not checked.
		if (time == null || time.length() == 0)
			return true;
		if (message == null || message.length() == 0)
			return true;

		if (id == null || id.length() == 0)
			return true;
		return false;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isPending() {return pending;}

	public boolean isCheckBoxShown() {
		return checkBoxShown;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Id ");
		stringBuilder.append(id);
		// The kid id part is left out when it is null.
		if (kidId !=null) {
			stringBuilder.append(", Kid Id ");
			stringBuilder.append(kidId);
		}
		stringBuilder.append(", Time ");
		stringBuilder.append(time);
		stringBuilder.append(", Title ");
		stringBuilder.append(title);
		stringBuilder.append(", Message ");
		stringBuilder.append(message);
		return stringBuilder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
		dest.writeString(title);
		dest.writeString(message);
		dest.writeString(time);
		dest.writeByte((byte) (unread ? 1 : 0));
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeString(id);
		dest.writeString(kidId);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void setCheckBoxShown(boolean checkBoxShown) {
		this.checkBoxShown = checkBoxShown;
	}


	public String getId() {
		return id;
	}

	public InformationItem (String id, String title, String message, long time, boolean unread,String kidId) {
		// Stays -1 until setIndex assigns a position.
		this.index = -1;
		this.id = id;
		this.title = title;
		this.message  = message;
		GregorianCalendar calendar = new GregorianCalendar();
		// The API time is in seconds and is multiplied into milliseconds, e.g. 90 becomes 90000,
		// then formatted in the device's default time zone.
		calendar.setTimeInMillis(time*1000);
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		this.time = sdf.format(calendar.getTime());
		this.unread = unread;
		this.kidId = kidId;
		this.pending = false;
		this.checkBoxShown = false;
		this.selected = false;
	}
}
