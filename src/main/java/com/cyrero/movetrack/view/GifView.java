/*
 * Plays an animated Movie, given as an XML attribute, a resource or an object, scaled to fit the
 * measured space and centered. onMeasure works out the scale and size, onLayout works out the
 * centering offsets, and onDraw turns the time since startTime into a frame. While the view is
 * unpaused and visible, each draw asks for another one, which keeps the animation running. The
 * visibility callbacks update `visible`, which stops or restarts that loop. setPaused and
 * setMovieTime let the caller freeze, move and resume playback.
 */
package com.cyrero.movetrack.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends AppCompatImageView {
    private Movie movie;
    /**
     * A value of 0 means no frame has been timed yet; the first animated draw sets it to the
     * current uptime.
     */
    private long startTime;
    private float scale;
    private int scaledWidth;
    private int scaledHeight;
    private float offsetX;
    private float offsetY;
    private boolean visible = true;

    private int currentTime = 0;
    private int resId;
    private volatile boolean paused = false;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Renders this view through a software layer so that the Movie is drawn onto a software
        // canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, R.style.GifView);
        // index 0: movie resource, index 1: paused flag
        resId = typedArray.getResourceId(R.styleable.GifView_gif, -1);
        paused = typedArray.getBoolean(R.styleable.GifView_paused, false);
        typedArray.recycle();
        // A value of -1 means no gif attribute was given. The movie then stays null, onDraw draws
        // nothing and onMeasure falls back to the suggested minimum size.
        if (resId != -1) {
            try (InputStream stream = getResources().openRawResource(resId)) {
                movie = Movie.decodeStream(stream);
            } catch (IOException ignored) {
                // Only close() throws this, once the movie is decoded.
            }
        }
    }

    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        // Asks for the next frame only while the view is visible, so a hidden view stops the draw
        // loop until a visibility callback runs again.
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void updateAnimationTime() {
        long uptimeMillis = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = uptimeMillis;
        }
        int dur = movie.duration();
        Logger.log("GifView", "dur: "+dur);
        // A movie that reports a duration of 0 is timed as if it lasted 1000 ms, which also avoids
        // taking a modulo by zero.
        if (dur == 0) {
            dur = 1000;
        }
        // Wraps elapsed time into the loop. For example, 2500 ms elapsed with a 1000 ms duration
        // gives frame time 500.
        currentTime = (int) ((uptimeMillis - startTime) % dur);
        Logger.log("GifView", "mCurrentAnimationTime:" + currentTime);
    }

    private void drawMovie(Canvas canvas) {
        movie.setTime(currentTime);
        canvas.save();
        canvas.scale(scale, scale);
        // The canvas is already scaled, so the offsets are divided by scale to land at their
        // view-pixel positions. For example, offsetX 100 at scale 2 becomes 50 in movie units,
        // which is drawn at 100 px.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    public Movie getMovie() {
        return movie;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                updateAnimationTime();
                drawMovie(canvas);
                invalidateIfVisible();
            } else {
                // While paused, the frame at currentTime is drawn without asking for another one,
                // so the picture stays still.
                drawMovie(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centers the scaled movie using the sizes that onMeasure computed.
        offsetX = (getWidth() - scaledWidth) / 2.0f;
        offsetY = (getHeight() - scaledHeight) / 2.0f;
        visible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
            // First fits the movie to the full available width.
            scale = 1f / ((float) movieWidth / (float) maximumWidth);
            scaledWidth = maximumWidth;
            scaledHeight = (int) (scale * (float) movieHeight);
            // If the movie is then too tall, it is fitted to the height instead. For example, a
            // 100x200 movie in 400x400 space gets scale 4 and height 800, which is too tall. It is
            // refitted to scale 2, giving 200x400.
            if (scaledHeight > maximumHeight) {
                scale = 1f / ((float) movieHeight / (float) maximumHeight);
                scaledWidth = (int) (scale * (float) movieWidth);
                scaledHeight = maximumHeight;
            }
            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    /**
     * Sets a new movie to play.
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
        // Triggers a new measure, so scale and offsets are recomputed for the new movie's size.
        requestLayout();

    }

    /**
     * Sets a new movie resource to decode and play.
     */
    public void setMovieResource(int movieResId) {
        this.resId = movieResId;
        try (InputStream stream = getResources().openRawResource(resId)) {
            movie = Movie.decodeStream(stream);
        } catch (IOException ignored) {
            // Only close() throws this, once the movie is decoded.
        }
        requestLayout();

    }

    /**
     * Sets the playback time of the movie.
     *
     * @param time milliseconds of animation
     */
    public void setMovieTime(int time) {
        // Only shows while paused, because an unpaused draw recomputes currentTime from the clock.
        currentTime = time;
        invalidate();
    }

    /**
     * Sets whether the movie is paused or not.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Moves startTime back so playback continues from the frozen frame. For example, if
            // currentTime is 500, startTime becomes now minus 500, and the next frame is computed
            // at 500.
            startTime = SystemClock.uptimeMillis() - currentTime;
        }
        invalidate();
    }
}
