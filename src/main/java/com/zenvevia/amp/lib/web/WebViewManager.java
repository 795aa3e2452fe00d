package com.zenvevia.amp.lib.web;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.image.ImageFinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps item content as a full HTML page styled from the settings of the item rootId (its extras,
 * then the app domain): text colour "ItemTextColor" (else the text_color resource), "FontSize"
 * (px, default 16), "FontFace" (default sans-serif), "LinkColor" (browser default when absent),
 * on a transparent background. Remote images are downloaded to the cache directory and the page
 * is pointed at the cached files.
 */
public class WebViewManager extends AbstractWebviewManager {

	private static final String TAG = "WebViewManager";
	private static final Pattern REMOTE_IMAGE = Pattern.compile(
			"(<img\\b[^>]*?\\bsrc\\s*=\\s*[\"'])(https?://[^\"']+)", Pattern.CASE_INSENSITIVE);

	private final int rootId;

	public WebViewManager(int rootId) {
		this.rootId = rootId;
	}

	/**
	 * The content as a styled page; content that already is a page (holds "&lt;html") is returned
	 * as is. The item type becomes the class of the body.
	 */
	@Override
	public String reformatHtml(String content, String itemType) {
		if (content == null) {
			content = "";
		}
		if (isFullPage(content)) {
			return content;
		}
		String textColor = setting("ItemTextColor");
		int color = textColor != null && textColor.trim().length() > 0 ? ColorService.getColorInt(textColor)
				: LibraryApplication.context.getResources().getColor(R.drawable.text_color);
		int fontSize = SettingsManager.getIntegerSetting(rootId, "FontSize",
				LibraryApplication.getAppDomainSettingInt("FontSize", 16));
		String fontFace = setting("FontFace");
		String linkColor = setting("LinkColor");
		StringBuilder page = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>")
				.append("<style type=\"text/css\">body{background-color:transparent;color:").append(cssColor(color))
				.append(";font-size:").append(fontSize).append("px;font-family:")
				.append(fontFace != null ? fontFace : "sans-serif").append(";}img{max-width:100%;height:auto;}");
		if (linkColor != null && linkColor.trim().length() > 0) {
			page.append("a{color:").append(cssColor(ColorService.getColorInt(linkColor))).append(";}");
		}
		return page.append("</style></head><body class=\"").append(itemType != null ? itemType : "").append("\">")
				.append(content).append("</body></html>").toString();
	}

	/**
	 * The styled page (see reformatHtml). When it shows remote images they are downloaded to the
	 * cache directory, between delegate.onStartImageDownload() and onCompleteImageDownload(), and
	 * their src is pointed at the cached file (an image that fails keeps its address).
	 *
	 * @param startAsync true (what the challenge fragments and the page fragment pass): return the
	 *            page at once with the original addresses and download on a thread of its own; the
	 *            delegate is then called on the main thread and gets the page with the cached images
	 *            through reloadWebview before onCompleteImageDownload. false: download on the
	 *            calling thread, call the delegate there and return the page with the cached images.
	 */
	@Override
	public String getHtmlContent(final WebviewManagerDelegate delegate, String content, boolean startAsync, String itemType) {
		if (content != null && isFullPage(content)) {
			return content;
		}
		final String page = reformatHtml(content, itemType);
		final Set<String> urls = new LinkedHashSet<String>();
		Matcher matcher = REMOTE_IMAGE.matcher(page);
		while (matcher.find()) {
			urls.add(matcher.group(2));
		}
		if (urls.isEmpty()) {
			return page;
		}
		if (!startAsync) {
			delegate.onStartImageDownload();
			String cached = cacheImages(page, urls);
			delegate.onCompleteImageDownload();
			return cached;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				delegate.onStartImageDownload();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String cached = cacheImages(page, urls);
				main.post(new Runnable() {
					@Override
					public void run() {
						delegate.reloadWebview(cached);
						delegate.onCompleteImageDownload();
					}
				});
			}
		}).start();
		return page;
	}

	private String setting(String key) {
		return SettingsManager.getStringSetting(rootId, key, LibraryApplication.getAppDomainSetting(key));
	}

	private static boolean isFullPage(String content) {
		return content.toLowerCase(Locale.US).contains("<html");
	}

	private static String cssColor(int color) {
		return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)", Color.red(color), Color.green(color),
				Color.blue(color), Color.alpha(color) / 255f);
	}

	/** Downloads each address and rewrites the img src of those that were cached. */
	private static String cacheImages(String page, Set<String> urls) {
		Map<String, String> files = new HashMap<String, String>();
		for (String url : urls) {
			String file = cacheImage(url);
			if (file != null) {
				files.put(url, file);
			}
		}
		Matcher matcher = REMOTE_IMAGE.matcher(page);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String file = files.get(matcher.group(2));
			matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(1) + (file != null ? file : matcher.group(2))));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/** The file URL of the cached image (downloaded when not yet cached), or null on failure. */
	private static String cacheImage(String url) {
		File file = new File(LibraryApplication.context.getCacheDir(),
				Integer.toHexString(url.hashCode()) + "_" + ImageFinder.getImageName(url));
		if (!file.exists()) {
			try {
				InputStream in = new URL(url.replace("&amp;", "&")).openStream();
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "could not download image " + url, e);
				file.delete();
				return null;
			}
		}
		return Uri.fromFile(file).toString();
	}
}
