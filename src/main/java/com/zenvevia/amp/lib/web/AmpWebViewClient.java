package com.zenvevia.amp.lib.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import javax.inject.Inject;

/**
 * Link handling of the app's WebViews: mailto: links open the mail app and tel: links the
 * dialler; http(s) links open in the WebView itself, or outside the app when leaveApp is set.
 */
public class AmpWebViewClient extends WebViewClient {

	private static final String TAG = "AmpWebViewClient";
	private Activity activity;
	private boolean leaveApp = false;

	@Inject
	public AmpWebViewClient() {
	}

	/**
	 * Binds the client to the activity that starts the other apps. The content is the page the
	 * WebView shows; links are handled the same whatever it holds.
	 */
	public void init(Activity activity, String content) {
		this.activity = activity;
	}

	public void setLeaveApp(boolean leaveApp) {
		this.leaveApp = leaveApp;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
		Intent intent;
		if (scheme.equals("mailto")) {
			intent = new Intent(Intent.ACTION_SENDTO, uri);
		} else if (scheme.equals("tel")) {
			intent = new Intent(Intent.ACTION_DIAL, uri);
		} else if (leaveApp && (scheme.equals("http") || scheme.equals("https"))) {
			intent = new Intent(Intent.ACTION_VIEW, uri);
		} else {
			return false;
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no app for " + url, e);
		}
		return true;
	}
}
