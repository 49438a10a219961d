package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF through android.graphics.Movie, scaled to fit the view. With loop off it stops on
 * the last frame and tells the OnEndListener once per run.
 */
public class GifView extends View {
    public boolean loop = true;
    private Movie movie;
    private long movieStart;
    private int pausedTime;
    private boolean paused;
    private boolean ended;
    private OnEndListener onEndListener;

    public interface OnEndListener {
        void onEnd();
    }

    public GifView(Context context) {
        super(context);
        init();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Movie draws only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnEndListener(OnEndListener listener) {
        onEndListener = listener;
    }

    public void setMovieResource(InputStream in) {
        setMovie(Movie.decodeStream(in));
    }

    public void setMovieResource(String path) {
        setMovie(Movie.decodeFile(path));
    }

    public Movie getMovie() {
        return movie;
    }

    /** Sets the movie and plays it from its first frame. */
    public void setMovie(Movie movie) {
        this.movie = movie;
        movieStart = 0;
        pausedTime = 0;
        paused = false;
        ended = false;
        requestLayout();
        invalidate();
    }

    public void setPaused(boolean paused) {
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        if (!paused) {
            // Continue from the frame shown when pausing.
            movieStart = SystemClock.uptimeMillis() - pausedTime;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = resolveSize(movie.width(), widthMeasureSpec);
        int height = resolveSize(movie.height(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        int duration = movie.duration() <= 0 ? 1000 : movie.duration();
        if (!paused && !ended) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            long elapsed = now - movieStart;
            if (!loop && elapsed >= duration) {
                pausedTime = duration - 1;
                ended = true;
            } else {
                pausedTime = (int) (elapsed % duration);
            }
        }
        movie.setTime(pausedTime);
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (ended) {
            ended = false;
            paused = true;
            if (onEndListener != null) {
                onEndListener.onEnd();
            }
        } else if (!paused && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
