/*
 * Shows a challenge's instructions as an optional header image, an HTML body in a WebView and a
 * start button, all set up from the fragment arguments. onCreateView reads the arguments, loads
 * the image and labels the button, then setupWebview configures the WebView and starts an
 * UpdateWebviewTask. That task builds the final HTML off the main thread through WebViewManager
 * and loads it when it completes. The flags cssUpdateInProgress and imageDownloadInProgress are
 * shared between the task and the image-download callbacks, so the progress indicator fades out
 * only when neither is running. Tapping the button writes an instructions row for the item, may
 * open a data collection form, then launches the item's own screen and finishes the host activity.
 */
package com.zenvevia.amp.lib.challenge;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.base.AmpFragment;
import com.zenvevia.amp.lib.beacon.AmpBeaconManager;
import com.zenvevia.amp.lib.button.AmpButton;
import com.zenvevia.amp.lib.device.DeviceInfo;
import com.zenvevia.amp.lib.di.HasActivityComponent;
import com.zenvevia.amp.lib.image.AnimateFirstDisplayListener;
import com.zenvevia.amp.lib.image.ImageParams;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.util.Utils;
import com.zenvevia.amp.lib.web.AbstractWebviewManager;
import com.zenvevia.amp.lib.web.AmpWebViewClient;
import com.zenvevia.amp.lib.web.WebViewManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The fragment is passed as the delegate to WebViewManager.getHtmlContent, and the image-download
 * and reloadWebview callbacks below are its side of that contract.
 */
public class ChallengeInstructionsFragment extends AmpFragment implements AbstractWebviewManager.WebviewManagerDelegate, View.OnClickListener {

    private static final int PROGRESS_ANIMATION_TIME_MILLIS = 1000;
    private static final int WEBVIEW_ANIMATION_TIME_MILLIS = 2000;
    private WebView webview;
    private View progressIndicator;
    /**
     * True from UpdateWebviewTask.onPreExecute until onPostExecute, so onCompleteImageDownload
     * does not hide the indicator while HTML is still being built.
     */
    private boolean cssUpdateInProgress = false;
    /**
     * Set by onStartImageDownload and cleared by onCompleteImageDownload, so onPostExecute leaves
     * the indicator up while an image is still downloading.
     */
    private boolean imageDownloadInProgress = false;
    /**
     * Raw HTML from the "Content" argument. It is handed to webClient.init and to the task, and
     * compared with the task's result to decide whether a reload is needed.
     */
    private String content;
    private static final String IEP_EXTERNAL_LINKS = "externallinks";
    private static String TAG = "ChallengeInstructionsFragment";
    private static final String IMAGE_PATH_ARG = "imageUrl";
    private String itemType;
    private Item item;
    /**
     * Set once the form has been opened, so a later tap in the same fragment does not open it
     * again.
     */
    private boolean userDataCollectionShown = false;
    @Inject
    AmpWebViewClient webClient;
    @Inject
    Provider<ImageLoader> providerForImageLoader;
    @Inject
    AmpBeaconManager ampBeaconManager;
    @Inject
    Factory factory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection must happen here, before onCreateView uses webClient, providerForImageLoader
        // and ampBeaconManager. The cast requires the host activity to implement
        // HasActivityComponent, or a ClassCastException is thrown.
        super.onCreate(savedInstanceState);
        ((HasActivityComponent)getActivity()).getComponent().inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootId falls back to -1 when "Id" is absent and is later passed to WebViewManager.
        this.rootId = getArguments().getInt("Id", -1);
        itemType = getArguments().getString("ItemType");
        if (itemType == null) {
            itemType = "None";
        }
        // The "Item" argument is required, since item is dereferenced for the button text, the
        // click handling and analytics.
        item = (Item)getArguments().get("Item");
        // content must be set before setupWebview, because both webClient.init and the task read
        // it.
        setupContent(getArguments().getString("Content"));
        View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.challenge_instructions_view);
        setupBackground(rootView);
        progressIndicator = rootView.findViewById(R.id.challenge_instructions_wv_progress);
        
        String imageUrl = getArguments().getString(IMAGE_PATH_ARG);
        if (imageUrl != null) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            // The image is sized from the screen width and shown with a first-display animation
            // listener.
            ImageParams params = new ImageParams(DeviceInfo.getScreenWidth(), -1, false);
            providerForImageLoader.get().displayImage(imageUrl, imageView, params.createNewOptions(), new AnimateFirstDisplayListener());
        }

        String startbuttontext = item.getItemExtraProperty("StartButtonText");
        // A null or empty StartButtonText property falls back to "Start!".
        if (Utils.isNullOrEmpty(startbuttontext)) {
            startbuttontext = "Start!";
        }
        setupButtonColors((AmpButton)rootView.findViewById(R.id.challenge_instructions_btn));
        ((AmpButton)rootView.findViewById(R.id.challenge_instructions_btn)).setText(startbuttontext);
        ((AmpButton)rootView.findViewById(R.id.challenge_instructions_btn)).setOnClickListener(this);
        setupWebview(rootView);

        return rootView;
    }

    /**
     * Returns true only if DisplayUserDataCollection is true, UserDataCollectionFormId parses to a
     * positive int, DisplayUserDataCollectionOnStart (default true) holds, and the
     * "DataCollectionSubmitted" preferences have no true flag stored under the id string. For
     * example, id "12" with both flags set gives true until the preference "12" becomes true. A
     * non-numeric id throws NumberFormatException.
     */
    private boolean getUserDataCollection() {
        SharedPreferences userDataCollectionSubmittedPrefs;
        boolean displayUserDataCollection = item.getItemExtraPropertyBool("DisplayUserDataCollection", false);
        String userDataCollectionFormIdString = item.getItemExtraProperty("UserDataCollectionFormId");
        int userDataCollectionFormId = 0;
        if (!Utils.isNullOrEmpty(userDataCollectionFormIdString)) {
            userDataCollectionFormId = Integer.parseInt(userDataCollectionFormIdString);
        }
        boolean displayUserDataCollectionOnStart = false;
        boolean dataCollected = false;
        if (displayUserDataCollection && userDataCollectionFormId > 0) {
            displayUserDataCollectionOnStart = item.getItemExtraPropertyBool("DisplayUserDataCollectionOnStart", true);
            userDataCollectionSubmittedPrefs = LibraryApplication.context.getSharedPreferences("DataCollectionSubmitted", Context.MODE_PRIVATE);
            dataCollected = userDataCollectionSubmittedPrefs.getBoolean(userDataCollectionFormIdString, false);
        }
        return displayUserDataCollectionOnStart && !dataCollected;
    }

    /**
     * userDataCollectionShown is set even when the id is missing or not positive, so a second tap
     * does not retry.
     */
    public void displayUserDataCollectionForm() {
        String userDataCollectionFormIdString = item.getItemExtraProperty("UserDataCollectionFormId");
        int userDataCollectionFormId = 0;
        if (!Utils.isNullOrEmpty(userDataCollectionFormIdString)) {
            userDataCollectionFormId = Integer.parseInt(userDataCollectionFormIdString);
        }
        if (userDataCollectionFormId > 0) {
            Item uDCItem = ItemManager.getItemForId(userDataCollectionFormId);
            navManager.handleItemClickAndLoadActivity(getActivity(), 0, uDCItem);
        }
        userDataCollectionShown = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.challenge_instructions_btn) {
            // The form is opened, and then the item's own screen is started right after it in the
            // same handler.
            if (getUserDataCollection() && !userDataCollectionShown) {
                displayUserDataCollectionForm();
            }
            ChallengeObjectiveDBManager.insertIntoInstructionsTable(item.getId(), true);
            Intent intent = navManager.getIntentForItem(item);
            startActivity(intent);
            // Finishing the host activity keeps Back from returning to the instructions.
            getActivity().finish();
        }
    }

    public void setupContent(String newContent) {
        this.content = newContent;
    }

    /**
     * The WebView is looked up only on the first call and reused after that. JavaScript is enabled
     * so the page can call the JavascriptInterface below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebview(View view)
    {
        if (webview == null) {
            webview = (WebView) view.findViewById(R.id.challenge_instructions_wv);
        }
        webview.setHorizontalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new JavascriptInterface(), "amp");
        webview.setWebChromeClient(new WebChromeClient());

        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setWillNotCacheDrawing(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // webClient gets the activity and raw content before it is attached to the WebView.
        webClient.init(getActivity(), content);
        webview.setWebViewClient(webClient);

        String leaveAppString = this.getArguments().getString(IEP_EXTERNAL_LINKS);
        // Only a non-empty argument overrides the client's setting. Boolean.parseBoolean yields
        // true only for "true" in any case, so any other text sets false.
        if (leaveAppString != null && !"".equals(leaveAppString)) {
            boolean leaveApp = Boolean.parseBoolean(leaveAppString);
            webClient.setLeaveApp(leaveApp);
        }

        loadWebviewContent(view);
    }

    public void loadWebviewContent(View view) {
        loadCachedFile(true, view);
    }

    /**
     * Each call creates a new task, because an AsyncTask instance can be executed only once.
     */
    private void loadCachedFile(boolean startAsync, View view) {
        UpdateWebviewTask task = new UpdateWebviewTask(view);
        task.execute(new String[]{ content });
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, while doInBackground runs on a worker
     * thread and must not touch views.
     */
    private class UpdateWebviewTask extends AsyncTask<String, Void, String> {
        private View view;

        public UpdateWebviewTask(View view) {
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
            // The WebView fades out over 2000 ms while HTML is built, and onPostExecute fades it
            // back in.
            animateAlphaFadeCompat(webview, false, WEBVIEW_ANIMATION_TIME_MILLIS);
            ChallengeInstructionsFragment.this.cssUpdateInProgress = true;
            showProgressIndicator();
        }

        @Override
        protected String doInBackground(String... params) {
            WebViewManager man = new WebViewManager(rootId);
            final String newContent = man.getHtmlContent(ChallengeInstructionsFragment.this, params[0], true, itemType);
            return newContent;
        }

        @Override
        protected void onPostExecute(String newContent) {

            super.onPostExecute(newContent);
            // The HTML is reloaded only when the processed HTML differs from the raw content.
            // getHtmlContent must not return null here.
            if (!newContent.equals(content)) {
                loadWebviewContent(newContent, view);

            }
            // If an image download is still pending, onCompleteImageDownload hides the indicator
            // later instead.
            if (!imageDownloadInProgress) {
                hideProgressIndicator();
            }
            ChallengeInstructionsFragment.this.cssUpdateInProgress = false;
            animateAlphaFadeCompat(webview, true, WEBVIEW_ANIMATION_TIME_MILLIS);
        }
    }

    /**
     * Exposed to page scripts under the name "amp". For example, amp.playMedia(url) fires an
     * ACTION_VIEW intent typed audio/mpeg, and if no app handles it the error is only logged.
     */
    public final class JavascriptInterface {
        public JavascriptInterface() {
        }

        /**
         * On API 17 and later, only methods carrying this annotation are callable from JavaScript.
         */
        @android.webkit.JavascriptInterface
        public void playMedia(String mediaAddress) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(mediaAddress), "audio/mpeg");

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "Error when starting player activity");
            }
        }
    }

    /**
     * The WebView is found from the given view, and a null view, such as from getView() before a
     * view exists, skips the load.
     */
    private void loadWebviewContent(String content, View view) {
        if (view != null) {
            WebView webview = (WebView) view.findViewById(R.id.challenge_instructions_wv);
            webview.setBackgroundColor(Color.TRANSPARENT);
            // Relative references in the HTML resolve against the app's drawable resources through
            // this base URL. Each load also logs one analytics event.
            webview.loadDataWithBaseURL("file:///android_res/drawable/", content, "text/html", "UTF8", null);
            AnalyticsManager.sharedInstance.logEvent(item.getName(), "WebView_ViewWebsite");
        }
    }

    /**
     * The indicator hides only if no CSS/HTML update is running. Otherwise onPostExecute hides it.
     */
    @Override
    public void onCompleteImageDownload() {
        imageDownloadInProgress = false;
        if (!cssUpdateInProgress) {
            hideProgressIndicator();
        }
    }

    @Override
    public void onStartImageDownload() {
        imageDownloadInProgress = true;
        showProgressIndicator();
    }

    private void showProgressIndicator() {
        if (progressIndicator != null) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressIndicator() {
        if (progressIndicator != null) {
            // Hiding fades the indicator over 1000 ms rather than changing its visibility.
            animateAlphaFadeCompat(progressIndicator, false, PROGRESS_ANIMATION_TIME_MILLIS);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void animateAlphaFadeCompat(View view, boolean fadeIn, int durationMillis) {
        // API 12 and later animate the alpha, while older devices switch visibility at once with
        // no animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            int alphaTarget = fadeIn ? 255 : 0;
            view.animate().alpha(alphaTarget).setDuration(durationMillis);
        } else {
            // do the best we can in a low API scenario
            if (fadeIn) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void reloadWebview(String content) {
        webview.clearCache(false);
        webview.clearView();
        loadWebviewContent(content, getView());
    }

    @Override
    public void onResume() {
        Log.d(TAG + "-onResume():", "Entered");
        super.onResume();
        // Beacon ranging is toggled with the fragment lifecycle: enabled on resume and disabled on
        // pause.
        ampBeaconManager.enableStopRanging();
    }

    @Override
    public void onPause() {
        super.onPause();
        ampBeaconManager.disableStopRanging();
    }
}
