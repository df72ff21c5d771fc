/*
 * Plays a GIF resource by drawing its frames directly rather than through a drawable.
 * setGifImageResource decodes the resource and chooses between the movie and the still image.
 * onMeasure then sizes the view from the movie's pixel size, and onDraw picks a frame from the
 * elapsed uptime and scales it to the view. When mMovie is null, both overrides take the normal
 * ImageView path.
 */
package com.smart.drip.methods;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image view that plays an animated GIF drawable (the running motor and valve, the loader) in a
 * loop. setGifImageResource decodes the GIF with android.graphics.Movie; a resource that Movie
 * cannot decode is shown as a still image instead.
 */
public class GifImageView extends AppCompatImageView {

    /**
     * Null whenever no usable animation is loaded; onMeasure and onDraw test this before doing
     * anything of their own.
     */
    private Movie mMovie;
    /**
     * Uptime in ms of the first drawn frame. 0 means not started yet, so every new resource plays
     * from its first frame.
     */
    private long mMovieStart;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGifImageResource(int id) {
        // Reset before decoding, so an earlier movie cannot outlive a failed decode and the new
        // movie's clock starts fresh.
        mMovie = null;
        mMovieStart = 0;
        InputStream inputStream = getContext().getResources().openRawResource(id);
        try {
            mMovie = Movie.decodeStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A zero width or height would make onDraw divide by zero when it scales, so such a movie
        // is treated like one that did not decode.
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            mMovie = null;
            setImageResource(id);
        } else {
            // Clearing the drawable stops the ImageView from drawing a still image under the
            // frames; requestLayout makes onMeasure pick up the movie's size.
            setImageDrawable(null);
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize uses the movie's size unless the spec forbids it. For example, a 200 px wide
        // GIF under an AT_MOST 150 spec measures 150 wide, and under EXACTLY 300 it measures 300.
        setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                resolveSize(mMovie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration();
        // A zero duration would make the modulo below divide by zero, so 1000 ms is used instead.
        if (duration <= 0) {
            duration = 1000;
        }
        // Elapsed time wraps around the duration, so the GIF loops; 2500 ms into a 1000 ms GIF
        // shows the frame at 500 ms.
        mMovie.setTime((int) ((now - mMovieStart) % duration));
        // The frame is scaled to the view's size.
        canvas.save();
        // Each axis is scaled separately. A 100x50 GIF in a 300x150 view is scaled 3x on both
        // axes, but in a 300x300 view it is stretched 6x vertically, so the aspect ratio is not
        // kept.
        canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // Next frame; only while shown, so a hidden view does not keep redrawing.
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }
}
