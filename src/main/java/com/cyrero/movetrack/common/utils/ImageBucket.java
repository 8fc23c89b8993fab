/*
 * One photo album: its display name, the images whose files exist, and how many of them were
 * counted.
 */
package com.cyrero.movetrack.common.utils;

import com.cyrero.movetrack.ui.feedback.FeedbackImage;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable {
    public int count;
    public String name;
    public List<FeedbackImage> images;
}
