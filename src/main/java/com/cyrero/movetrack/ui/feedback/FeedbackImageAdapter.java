/*
 * Supplies the grid cells for feedback image thumbnails. Each cell loads a picture through
 * GlideHelper and mirrors the GridView's checked state with a checkbox and a dark tint. The
 * checked state is read straight from the GridView passed to the constructor, so that grid and
 * this adapter must be used together. setImages swaps the list and redraws the grid, and cells are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.cyrero.movetrack.ui.feedback;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.GlideHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

public class FeedbackImageAdapter extends BaseAdapter {

    /**
     * Used only to inflate cell layouts and as the Glide context.
     */
    private Context context;

    private GridView gridView;
    private List<FeedbackImage> images;

    public FeedbackImageAdapter(Context context,GridView gridView, List<FeedbackImage> images) {
        this.context = context;
        this.gridView = gridView;
        this.images = images;
    }

    public void setImages(List<FeedbackImage> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so getView and getItem are never asked for a position.
        return images == null ? 0:images.size();
    }

    @Override
    public Object getItem(int i) {
        return images == null ? null: images.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids follow the list order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view already carries its ViewHolder in its tag, which saves looking up the
        // child views again.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.feedback_add_image_layout, viewGroup,false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        FeedbackImage image = images.get(i);
        // Prefers the original file when it is set and still exists on disk; otherwise it falls
        // back to getPath. For example, an original that has been deleted since it was picked
        // shows the getPath copy instead.
        String path = image.getOriginalPath();
        if(TextUtils.isEmpty(path)){
            path = image.getPath();
        }else{
            if(!new File(path).exists()){
                path = image.getPath();
            }
        }
        GlideHelper.with(context).load(path).placeholder(R.drawable.feedback_single_choose).centerCrop().crossFade(800).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.thumbnail);

        // The checked state lives in the GridView's choice state, not in FeedbackImage, so it
        // survives view recycling.
        boolean checked = gridView.isItemChecked(i);
        holder.checkBox.setChecked(checked);
        if (checked) {
            // A translucent black filter darkens checked thumbnails; unchecked ones clear the
            // filter because a recycled view may still carry it.
            holder.thumbnail.setColorFilter(Color.parseColor("#77000000"));
        } else {
            holder.thumbnail.setColorFilter(null);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private class ViewHolder{
        ImageView thumbnail;
        CheckBox checkBox;

        public ViewHolder(View view) {
            thumbnail = view.findViewById(R.id.feedback_image_view);
            checkBox = view.findViewById(R.id.feedback_image_choose);
        }
    }

}
