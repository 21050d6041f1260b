/*
 * Shows a square wallpaper thumbnail in a grid, with flag and download overlays along its bottom.
 * setWallPaper picks the image source by kind: 0 is the default wallpaper, 1 is a file decoded at
 * reduced size, and 2 is a bundled asset cached through soft references in BitmapCache. Kind 3
 * loads a thumbnail URL through the application's dataManager, and its download icon is hidden
 * only once the image file exists locally. The cell's size is fixed in onMeasure.
 */
package com.valbelix.beidanci.view;

import android.content.Context;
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
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.BitmapCache;
import com.valbelix.beidanci.util.DefaultWallpaper;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.entity.WallpaperSettings;

import java.io.InputStream;
import java.lang.ref.SoftReference;

public class WallpaperCell extends FrameLayout {
	private Context context;
	public ImageView wallPaperView, flagView, downloadView;
	WallpaperSettings wallPaper;
	int cellWidth, cellHeight;

	public WallpaperCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public WallpaperCell(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		// A cell is 16/50 of the screen width, and the image is 14/16 of the cell. On a 1080px
		// screen that is a 345px cell with a 301px image, so about 22px of margin is left around
		// the image.
		cellWidth = AppUtils.getScreenWidth(context) * 16 / 50;
		cellHeight = cellWidth;

		wallPaperView = new ImageView(this.context);
		wallPaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		wallPaperView.setBackgroundColor(Color.WHITE);
		LayoutParams lp = new LayoutParams(cellWidth * 14 / 16, cellHeight * 14 / 16);
		lp.gravity = Gravity.CENTER;
		addView(wallPaperView, lp);

		LayoutParams lp2 = new LayoutParams(cellWidth * 14 / 16, LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		lp2.bottomMargin = cellWidth / 16;
		flagView = new ImageView(this.context);
		flagView.setImageResource(R.drawable.wallpaper_flag);
		// Half-transparent dark backing so the overlay icon stays readable on any thumbnail.
		flagView.setBackgroundColor(Color.argb(0x7f, 0x1b, 0x1b, 0x1b));
		addView(flagView, lp2);

		LayoutParams lp3 = new LayoutParams(cellWidth * 14 / 16, LayoutParams.WRAP_CONTENT);
		lp3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// The download overlay sits at cellWidth / 14 from the bottom, which is slightly higher
		// than the flag's cellWidth / 16.
		lp3.bottomMargin = cellWidth / 14;
		downloadView = new ImageView(this.context);
		downloadView.setImageResource(R.drawable.wallpaper_download);
		downloadView.setBackgroundColor(Color.argb(0x7f, 0x1b, 0x1b, 0x1b));
		addView(downloadView, lp3);
	}

	public void setWallPaper(WallpaperSettings wp) {
		this.wallPaper = wp;
		// wp must not be null. A kind outside 0 to 3 stores the settings but changes no image, and
		// any earlier image stays.
		switch (wp.kind) {
		case 0:
			// default wallpaper
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
				DefaultWallpaper dwp = new DefaultWallpaper();
				Drawable drawable = dwp.loadDrawable(context);
				wallPaperView.setImageDrawable(drawable);
			}
			break;

		case 1:
			// image file on disk
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// Decoding a subsampled thumbnail keeps its memory far below that of the full-size
			// image.
			opts.inSampleSize = 6;
			Bitmap bitmap = BitmapFactory.decodeFile(this.wallPaper.wallpaperPath, opts);
			wallPaperView.setImageBitmap(bitmap);
			break;

		case 2:
			// bundled asset, cached in memory
			downloadView.setVisibility(View.INVISIBLE);

			// The cache is keyed by asset path. A soft reference may have been cleared by the
			// garbage collector, and a recycled bitmap can no longer be drawn, so both cases
			// decode the asset again.
			SoftReference<Bitmap> sr = BitmapCache.cache.get(this.wallPaper.wallpaperPath);
			Bitmap bmp = null;
			if (sr != null) {
				bmp = sr.get();
			}
			if (bmp != null && !bmp.isRecycled()) {
				wallPaperView.setImageBitmap(bmp);
			} else {
				try {
					InputStream is = getResources().getAssets().open(this.wallPaper.wallpaperPath);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 6;
					bmp = BitmapFactory.decodeStream(is, null, options);
					is.close();
					// The freshly decoded bitmap replaces any stale cache entry for that path.
					BitmapCache.cache.put(this.wallPaper.wallpaperPath, new SoftReference<Bitmap>(bmp));
					wallPaperView.setImageBitmap(bmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case 3:
			// remote image; download icon shown until saved locally
			if (FileUtil.initStorage()
					&& FileUtil.fileExists(FileUtil.getImagesDir() + this.wallPaper.wallpaperPath)) {
				// The icon is hidden only when storage is ready and the file already exists under
				// the images directory.
				downloadView.setVisibility(View.GONE);
			} else {
				downloadView.setVisibility(View.VISIBLE);
			}
			wallPaperView.setTag(Integer.valueOf(R.drawable.ic_wallpaper_bg));
			((ApplicationBeidanci) context.getApplicationContext()).dataManager.loadImage(
					wp.thumbUrl, wallPaperView);
			break;

		default:
			break;
		}

	}
	
	/**
	 * GONE removes the flag from layout, unlike INVISIBLE.
	 */
	public void setFlagVisible(boolean show) {
		if (show) {
			flagView.setVisibility(VISIBLE);
		} else {
			flagView.setVisibility(GONE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The children are measured by super, but the cell always reports its fixed square size.
		setMeasuredDimension(cellWidth, cellHeight);
	}

}
