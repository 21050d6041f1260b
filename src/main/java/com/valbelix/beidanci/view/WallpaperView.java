/*
 * Shows a square wallpaper thumbnail sized from the screen width, with a translucent flag strip
 * and a download badge stacked at its bottom. setWallPaper chooses the image source from the
 * settings' kind: 0 is the default wallpaper, 1 a file path, 2 an asset cached as a soft reference
 * in BitmapCache, and 3 a remote thumbnail loaded through the application's dataManager. For kind
 * 3 the download badge shows unless the full image is already stored; for the other kinds it is
 * hidden. onMeasure forces the computed size regardless of what the parent asks for.
 */
package com.valbelix.beidanci.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valbelix.beidanci.ApplicationBeidanci;
import com.valbelix.beidanci.R;
import com.valbelix.beidanci.entity.WallpaperSettings;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.BitmapCache;
import com.valbelix.beidanci.util.DefaultWallpaper;
import com.valbelix.beidanci.util.FileUtil;

import java.io.InputStream;
import java.lang.ref.SoftReference;

public class WallpaperView extends FrameLayout {
    public ImageView wallpaperImage;
    public ImageView flagImage;
    public ImageView downloadImage;

    WallpaperSettings wallpaper;

    /**
     * Side of the square in pixels, computed once in initViews.
     */
    int width;
    int height;

    private Context context;

    public WallpaperView(Context context) {
        super(context);
        initViews(context);
    }

    public WallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WallpaperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // The view is 19/40 of the screen width, square. For example, a 1080 px screen gives 513,
        // an image of 513 * 17 / 19 = 459, and a margin of 513 / 19 = 27.
        width = AppUtils.getScreenWidth(context) * 19 / 40;
        height = width;
        wallpaperImage = new ImageView(this.context);
        wallpaperImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        wallpaperImage.setBackgroundColor(Color.WHITE);
        // The image fills 17/19 of each side and is centered, leaving a border of width/19 all
        // round.
        LayoutParams lParams = new LayoutParams(width * 17 / 19, height * 17 / 19);
        lParams.gravity = Gravity.CENTER;
        addView(wallpaperImage, lParams);

        LayoutParams sParams = new LayoutParams(width * 17 / 19, LayoutParams.WRAP_CONTENT);
        sParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // A bottom margin of width/19 lines the strip up with the image's lower edge.
        sParams.bottomMargin = width / 19;
        flagImage = new ImageView(this.context);
        flagImage.setImageResource(R.drawable.wallpaper_flag);
        flagImage.setBackgroundColor(Color.argb(127, 27, 27, 27));
        addView(flagImage, sParams);

        LayoutParams dParams = new LayoutParams(width * 17 / 19, LayoutParams.WRAP_CONTENT);
        dParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dParams.bottomMargin = width / 19;
        downloadImage = new ImageView(this.context);
        downloadImage.setImageResource(R.drawable.wallpaper_download);
        downloadImage.setBackgroundColor(Color.argb(127, 27, 27, 27));

        // Added last, so the download badge draws over the flag strip in the same place.
        addView(downloadImage, dParams);
    }

    public void setWallPaper(final WallpaperSettings wallpaper) {
        this.wallpaper = wallpaper;
        switch (this.wallpaper.kind) {
            case 0:
                downloadImage.setVisibility(View.INVISIBLE);
                // The default wallpaper is loaded only above API level 4; on older versions the
                // image stays blank.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
                    DefaultWallpaper defaultWallpaper = new DefaultWallpaper();
                    Drawable drawable = defaultWallpaper.loadDrawable(context);
                    wallpaperImage.setImageDrawable(drawable);
                }
                break;
            case 1:
                downloadImage.setVisibility(View.INVISIBLE);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // Requests a downscaled decode to save memory; the decoder may round 6 down to a
                // power of two.
                options.inSampleSize = 6;
                Bitmap bitmap = BitmapFactory.decodeFile(this.wallpaper.wallpaperPath, options);
                wallpaperImage.setImageBitmap(bitmap);
                break;
            case 2:
                downloadImage.setVisibility(View.INVISIBLE);
                // A cache hit needs the reference still set and the bitmap not recycled. Otherwise
                // the asset is decoded again and its cache entry replaced.
                SoftReference<Bitmap> softRef = BitmapCache.cache.get(this.wallpaper.wallpaperPath);
                Bitmap cache = null;
                if (softRef != null) {
                    cache = softRef.get();
                }
                if (cache != null && !cache.isRecycled()) {
                    wallpaperImage.setImageBitmap(cache);
                } else {
                    try {
                        AssetManager am = this.getResources().getAssets();
                        InputStream bitmapStream = am.open(this.wallpaper.wallpaperPath);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        opts.inSampleSize = 6;
                        Bitmap bm = BitmapFactory.decodeStream(bitmapStream, null, opts);
                        bitmapStream.close();
                        BitmapCache.cache.put(this.wallpaper.wallpaperPath, new SoftReference<Bitmap>(bm));
                        wallpaperImage.setImageBitmap(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                // If storage cannot be initialised, the badge shows as if the file were not
                // downloaded. In both branches the thumbnail is then requested from thumbUrl.
                if (FileUtil.initStorage() &&
                        FileUtil.fileExists(FileUtil.getImagesDir() + this.wallpaper.wallpaperPath)) {
                    downloadImage.setVisibility(View.GONE);
                } else {
                    downloadImage.setVisibility(View.VISIBLE);
                }
                ((ApplicationBeidanci) context.getApplicationContext()).dataManager.loadImage(wallpaper.thumbUrl, wallpaperImage);
                break;
            default:
                break;
        }
    }

    /**
     * super measures the children first; setMeasuredDimension then overrides this view's own size
     * with the fixed square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
