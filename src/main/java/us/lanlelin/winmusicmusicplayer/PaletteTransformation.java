package us.lanlelin.winmusicmusicplayer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A Transformation that creates a Palette swatch from a bitmap.
 *
 * {@link #getInstance()} to obtain this Transformation; it caches the generated palette swatches
 * to ensure they can be easily reused
 *
 * The underlying cache is allowed to expire the weak references to each previously created swatch
 * at any time: the caller must hold on to the palette swatch themselves in order to access it at
 * a later date
 */
public final class PaletteTransformation implements Transformation {

    /**
     * Retrieve the global instance of this Transformation
     */
    public static PaletteTransformation getInstance() {
        // Always the same instance, so every request shares one palette cache.
        return instance;
    }

    /**
     * Retrieve the generated Palette for a given value in the cache; if a palette cannot be found,
     * then either the image has not been processed through the transform
     * or the weak reference was trimmed by the garbage collector
     */
    public static Palette getPalette(Bitmap bitmap) {
        return paletteCache.get(bitmap);
    }

    private static final PaletteTransformation instance = new PaletteTransformation();
    /**
     * Keys are held weakly, so a palette is dropped once its bitmap is otherwise unreachable.
     * Picasso's worker threads write it while the main thread reads it, hence synchronized.
     */
    private static final Map<Bitmap, Palette> paletteCache = Collections.synchronizedMap(new WeakHashMap<Bitmap, Palette>());

    private PaletteTransformation() {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Runs synchronously on the bitmap before it is returned unchanged; only the palette is a
        // side effect.
        Palette palette = Palette.generate(source);
        paletteCache.put(source, palette);
        return source;
    }

    @Override
    public String key() {
        // Every request using this transformation gets the same empty key, so Picasso's cache key
        // does not tell transformed and untransformed loads apart.
        return "";
    }

    /**
     * Callback that looks up the palette of the bitmap Picasso just put into the view; the view is
     * held weakly so a pending load does not keep it alive.
     */
    public static abstract class PaletteCallback implements Callback {

        private WeakReference<ImageView> imageView;

        public PaletteCallback(ImageView imageView) {
            this.imageView = new WeakReference<>(imageView);
        }

        @Override
        public final void onSuccess() {
            if (getImageView() != null) {
                // Assumes the view's drawable is a BitmapDrawable; any other drawable type throws
                // ClassCastException here.
                Bitmap bitmap = ((BitmapDrawable) getImageView().getDrawable()).getBitmap();
                Palette palette = getPalette(bitmap);

                // The palette may be null if the bitmap skipped the transformation or its cache
                // entry was collected.
                onPalette(palette);
            }

        }

        private ImageView getImageView() {
            return imageView.get();
        }

        protected abstract void onPalette(Palette palette);
    }
}
