/*
 * A two-string value passed between screens as a Parcelable in intent extras, and open to Java
 * serialization as well. writeToParcel writes imagePath then thumbnailPath and the Parcel
 * constructor reads them in that order; changing one without the other swaps the fields.
 * getImagePath, getPath and getOriginalPath all return the same field.
 */
package com.cyrero.movetrack.ui.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One picked image: the album file and its mini thumbnail (null when the album has none).
 */
public class FeedbackImage implements Parcelable, Serializable {

    private String imagePath;
    /**
     * Either path may be null; writeString and readString carry a null across the parcel.
     */
    private String thumbnailPath;

    public FeedbackImage() {
    }

    protected FeedbackImage(Parcel in) {
        imagePath = in.readString();
        thumbnailPath = in.readString();
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * The full image to show.
     */
    public String getPath() {
        return imagePath;
    }

    /**
     * The file the image was picked from in the album.
     */
    public String getOriginalPath() {
        return imagePath;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(thumbnailPath);
    }

    public static final Creator<FeedbackImage> CREATOR = new Creator<FeedbackImage>() {
        @Override
        public FeedbackImage createFromParcel(Parcel in) {
            return new FeedbackImage(in);
        }

        @Override
        public FeedbackImage[] newArray(int size) {
            return new FeedbackImage[size];
        }
    };
}
