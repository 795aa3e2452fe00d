package com.zenvevia.amp.lib.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Size and scaling wanted for an image, turned into image loader options. When scale is set the
 * loaded bitmap is resized to width x height; a side of -1 (or 0) follows the image's aspect ratio.
 */
public class ImageParams {

	private final int width;
	private final int height;
	private final boolean scale;

	public ImageParams(int width, int height, boolean scale) {
		this.width = width;
		this.height = height;
		this.scale = scale;
	}

	/**
	 * Options that cache in memory and on disk and decode as RGB_565. Scaled images are decoded
	 * stretched and resized before caching; others are decoded for the size of their view.
	 */
	public DisplayImageOptions createNewOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(scale ? ImageScaleType.EXACTLY_STRETCHED : ImageScaleType.EXACTLY);
		if (scale) {
			builder.preProcessor(new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bitmap) {
					return resize(bitmap);
				}
			});
		}
		return builder.build();
	}

	private Bitmap resize(Bitmap bitmap) {
		if (width <= 0 && height <= 0) {
			return bitmap;
		}
		int w = width > 0 ? width : bitmap.getWidth() * height / bitmap.getHeight();
		int h = height > 0 ? height : bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, Math.max(w, 1), Math.max(h, 1), true);
	}
}
