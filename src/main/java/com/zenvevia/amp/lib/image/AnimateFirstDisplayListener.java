package com.zenvevia.amp.lib.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image view in the first time an image address is shown in this process; later
 * displays of the same address (from the cache) appear at once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	private static final int FADE_IN_MILLIS = 500;
	private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate((ImageView) view, FADE_IN_MILLIS);
		}
	}
}
