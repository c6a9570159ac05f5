// Stand-in for the image slider view ir.apend.slider.ui.Slider, which is not served here. It shows
// one slide at a time in an ImageView (loaded with Picasso, corners rounded by the slide's radius)
// and moves to the next slide every few seconds while the view is on screen.
package ir.apend.slider.ui;

import android.content.Context;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ir.apend.slider.model.Slide;

public class Slider extends FrameLayout {

    private static final long SLIDE_INTERVAL_MS = 3000;

    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Slide> slides = new ArrayList<>();
    private int current;
    private int cornerRadius;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % slides.size();
            showSlide();
            handler.postDelayed(this, SLIDE_INTERVAL_MS);
        }
    };

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        imageView.setClipToOutline(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** addSlides: replaces the slides, shows the first and starts cycling through them. */
    public void addSlides(List<Slide> newSlides) {
        handler.removeCallbacks(nextSlide);
        slides.clear();
        slides.addAll(newSlides);
        current = 0;
        if (slides.isEmpty()) {
            return;
        }
        showSlide();
        if (isAttachedToWindow()) {
            startCycling();
        }
    }

    private void showSlide() {
        Slide slide = slides.get(current);
        cornerRadius = slide.getImageCorner();
        imageView.invalidateOutline();
        Picasso.get().load(slide.getImageUrl()).into(imageView);
    }

    private void startCycling() {
        handler.removeCallbacks(nextSlide);
        if (slides.size() > 1) {
            handler.postDelayed(nextSlide, SLIDE_INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCycling();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextSlide);
        super.onDetachedFromWindow();
    }
}
