package com.zenvevia.amp.lib.web;

/**
 * Base of the web view managers: turns item content into the HTML a WebView shows and reports
 * the download of the page's images to a delegate.
 */
public abstract class AbstractWebviewManager {

	/**
	 * Told when the images of a page start and finish downloading, and given the page again once
	 * it refers to the downloaded images.
	 */
	public interface WebviewManagerDelegate {
		void onStartImageDownload();

		void onCompleteImageDownload();

		void reloadWebview(String content);
	}

	public abstract String reformatHtml(String content, String itemType);

	public abstract String getHtmlContent(WebviewManagerDelegate delegate, String content, boolean startAsync, String itemType);
}
