package com.zenvevia.amp.lib.web;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpFragment;

/**
 * Shows the "Content" argument as an HTML page built by WebViewManager, titled with "Name". The
 * page's remote images are cached in the background; a progress bar shows meanwhile and the page
 * reloads with them.
 */
public class PageFragment extends AmpFragment implements AbstractWebviewManager.WebviewManagerDelegate {

	private static final String IEP_EXTERNAL_LINKS = "externallinks";
	private WebView webview;
	private View progress;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.page_view);
		setupBackground(view);
		Bundle args = getArguments();
		progress = view.findViewById(R.id.page_progress);
		webview = (WebView) view.findViewById(R.id.page_wv);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getSettings().setJavaScriptEnabled(true);
		// Cached images are file: addresses.
		webview.getSettings().setAllowFileAccess(true);
		String content = args.getString("Content");
		webViewClient.init(getActivity(), content);
		String leaveAppString = args.getString(IEP_EXTERNAL_LINKS);
		if (leaveAppString != null && !"".equals(leaveAppString)) {
			webViewClient.setLeaveApp(Boolean.parseBoolean(leaveAppString));
		}
		webview.setWebViewClient(webViewClient);
		load(new WebViewManager(rootId).getHtmlContent(this, content, true, args.getString("ItemType")));
		return view;
	}

	private void load(String html) {
		webview.loadDataWithBaseURL("file:///android_res/drawable/", html, "text/html", "UTF8", null);
	}

	@Override
	public void onStartImageDownload() {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCompleteImageDownload() {
		progress.setVisibility(View.GONE);
	}

	/** Nothing is loaded once the fragment's view is gone. */
	@Override
	public void reloadWebview(String content) {
		if (getView() != null) {
			load(content);
		}
	}
}
