/*
 * Fills a bottom panel with one danger entry: its name, the straight-line distance from the user,
 * an address that arrives later, an optional picture and a "more info" link. Each bind starts a
 * new address lookup and records it in currentFetcher, so a late reply can tell whether it still
 * belongs to the shown entry. Taps on the picture are passed to an outside listener along with the
 * URL stored by the latest bind. The close icon hides the panel, and nothing in this class makes
 * it visible again.
 */
package com.cyrero.movetrack.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.AddressFetcher;
import com.cyrero.movetrack.common.j.ImageLoader;
import com.cyrero.movetrack.httpservice.responseBody.DangersResponse;
import com.cyrero.movetrack.ui.help.DangerMoreInfoActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.List;

@SuppressLint("DefaultLocale")
public class DangerBottomView extends RelativeLayout {

    private ImageView picView;
    private TextView titleView;
    private TextView distanceView;
    private TextView linkView;

    /**
     * Set on each bind and read when the picture is tapped, so the listener gets the URL of the
     * entry shown now; it is null before the first bind.
     */
    private String imageUrl;
    /** The latest bind's address lookup; replies of earlier ones are dropped. */
    private AddressFetcher currentFetcher;

    private PicClickListener picClickListener;

    public DangerBottomView(Context context) {
        this(context, null);
    }

    public DangerBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DangerBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout straight into this view, so every child is looked up on the view
     * returned by inflate.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_danger_bottom, this, true);
        picView = view.findViewById(R.id.iv_pic);
        distanceView = view.findViewById(R.id.tv_distance);
        titleView = view.findViewById(R.id.tv_title);
        ImageView closeView = view.findViewById(R.id.iv_close);
        linkView = view.findViewById(R.id.tv_link);

        // consume clicks so they do not reach the views underneath
        setOnClickListener(v -> {});
        // Passes the current imageUrl field, read at tap time, not the value it had when the
        // listener was set.
        picView.setOnClickListener(v -> notifyPicClick(imageUrl));
        closeView.setOnClickListener(v -> setVisibility(GONE));
    }

    /**
     * myLoc must hold at least two numbers, with latitude at index 0 and longitude at index 1. The
     * danger's name goes into distanceView and the distance goes into titleView.
     */
    @SuppressLint("SetTextI18n")
    public void bind(Context context,List<Double> myLoc, DangersResponse.Danger danger) {
        // show danger title
        distanceView.setText("[" + danger.getName() + "]");

        // fetch address and set text
        AddressFetcher addressFetcher = new AddressFetcher();
        currentFetcher = addressFetcher;
        // distance
        LatLng locFrom = new LatLng(myLoc.get(0), myLoc.get(1));
        LatLng locTo = new LatLng(danger.getLocation().getLat(), danger.getLocation().getLng());
        // Gives the great-circle distance in meters. For example, 1534.7 m divided by 1000 and
        // formatted with "%.1f" becomes "1.5km".
        double distance = SphericalUtil.computeDistanceBetween(locFrom, locTo);
        String distanceText = String.format("%.1fkm",distance/1000d);
        titleView.setText(distanceText);

        // The distance shows alone until the address arrives, then the same distanceText is kept
        // as a prefix. post() runs the update on the UI thread whichever thread calls the
        // listener; a reply for an earlier bind then finds another fetcher current and is dropped.
        addressFetcher.setOnGetAddressSuccessListener(formatAddress -> titleView.post(() -> {
            if (currentFetcher == addressFetcher) titleView.setText(distanceText + " | " + formatAddress);
        }));

        // get address
        addressFetcher.fetchAddress(context, danger.getLocation().getLat(), danger.getLocation().getLng());

        // show image
        imageUrl = danger.getImageURL();
        // When there is no image URL (null or empty), the picture is hidden and the title gets a
        // 30dp bottom margin instead.
        if (TextUtils.isEmpty(imageUrl)) {
            picView.setVisibility(View.GONE);
            // reset title margin bottom
            LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
            // The cast needs the title's parent to be a RelativeLayout, because LayoutParams here
            // means RelativeLayout.LayoutParams.
            layoutParams.bottomMargin = dpToPx(context, 30);
            titleView.setLayoutParams(layoutParams);
        } else {
            picView.setVisibility(View.VISIBLE);
            LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
            layoutParams.bottomMargin = dpToPx(context, 0);
            titleView.setLayoutParams(layoutParams);

            // The same drawable serves as both the placeholder and the error image.
            ImageLoader.loadImage(picView, danger.getImageURL(), R.mipmap.danger_bg, R.mipmap.danger_bg);
        }

        // clickable "more info" link
        String more = context.getString(R.string.more);
        String link = String.format(context.getString(R.string.danaerMoreinfo),more);
        CustomSpanStringBean span = new CustomSpanStringBean(link);
        // The span covers the first place where `more` appears in the formatted text. For example,
        // if `more` is 4 characters long and starts at index 10, the span covers 10 to 14. The
        // string resource must contain `more`, or indexOf returns -1.
        span.addClickableSpan(linkView, "#03A9F4", link.indexOf(more), link.indexOf(more) + more.length(), () -> {
            Intent intent = new Intent(context, DangerMoreInfoActivity.class);
            intent.putExtra("url", danger.getWebURL());
            context.startActivity(intent);
        });
        linkView.setText(span);

    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private void notifyPicClick(String imageUrl) {
        if (picClickListener != null) {
            picClickListener.onPicClick(imageUrl);
        }
    }

    public void setOnPicClickListener(PicClickListener onPicClickListener) {
        this.picClickListener = onPicClickListener;
    }

    public interface PicClickListener {
        void onPicClick(String imageUrl);
    }

    /**
     * Rounds to the nearest pixel. For example, 30dp at density 2.0 gives 60.0 + 0.5 = 60.5, which
     * truncates to 60.
     */
    public static int dpToPx(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
