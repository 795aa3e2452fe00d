/*
 * Shows the outcome of a challenge. onCreateView counts objectives whose stored status is PASSED
 * and turns the count into a whole-number percentage. It compares that with the item's
 * "CompletionPercentageRequirement" and fills a web view with the item's success or failure HTML,
 * plus an optional summary or detail layout. The HTML is rebuilt on a background task, while two
 * flags shared with the image-download callbacks decide when the progress indicator hides. Each
 * onResume rebuilds the done button, whose label chooses between retaking the challenge and
 * opening a user data collection form.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.base.AmpFragment;
import com.zenvevia.amp.lib.beacon.AmpBeaconManager;
import com.zenvevia.amp.lib.button.AmpButton;
import com.zenvevia.amp.lib.di.HasActivityComponent;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.map.gps_map.ChallengeObjectiveMenuAdapter;
import com.zenvevia.amp.lib.util.Utils;
import com.zenvevia.amp.lib.web.AbstractWebviewManager;
import com.zenvevia.amp.lib.web.AmpWebViewClient;
import com.zenvevia.amp.lib.web.WebViewManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Receives web view manager callbacks for image downloads and reloads; its own onClick does
 * nothing, because the done button gets its own listener.
 */
public class ChallengeCompletionFragment extends AmpFragment implements AbstractWebviewManager.WebviewManagerDelegate, View.OnClickListener {

	private static final int WEBVIEW_ANIMATION_TIME_MILLIS = 2000;

	private static String TAG = "ChallengeCompletionFragment";

	/**
	 * Argument key whose string value, parsed as a boolean, tells the web client whether external
	 * links may leave the app.
	 */
	private static final String IEP_EXTERNAL_LINKS = "externallinks";

	private static final String IMAGE_PATH_ARG = "imageUrl";

	@Inject Factory factory;
	
	/**
	 * Both flags must be false before the progress indicator hides; each completion path checks
	 * the other flag.
	 */
	private boolean cssUpdateInProgress = false;
	private boolean imageDownloadInProgress = false;
	/**
	 * Set once the data collection form has been opened, so the next button rebuild shows the
	 * retake label.
	 */
	private boolean doneUDC = false;

	private View progressIndicator;
	private static final int PROGRESS_ANIMATION_TIME_MILLIS = 1000;
	private View mView;
	private Item item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The injection after super.onCreate fills the @Inject fields, including webClient used by
		// onCreateView and ampBeaconManager used by onResume.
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

		// rootId defaults to -1 when the "Id" argument is absent; it is later passed to
		// WebViewManager and ItemManager.
		rootId = getArguments().getInt("Id", -1);
		this.item = (Item)getArguments().get("Item");
		mView = super.onCreateView(inflater, container, savedInstanceState, R.layout.challenge_completion_view);

		setupBackground(mView);

		//"DisplayResultsInformation" values: None, Summary, Detail; "SuccessContent"; "FailureContent";
		//"CompletionPercentageRequirement";
		//"DisplayUserDataCollection"; "UserDataCollectionFormId"; "DisplayUserDataCollectionOnStart"

		// Let's get the passing % from the content source json
		int percentageCompleteRequired = 0;
		if (item.getItemExtraProperty("CompletionPercentageRequirement") != null) {
			// A missing requirement stays 0, which every percentage meets; a non-numeric value
			// makes parseInt throw NumberFormatException.
			percentageCompleteRequired = Integer.parseInt(item.getItemExtraProperty("CompletionPercentageRequirement"));
		}

		// Now let's see how many were marked as complete in the database
		int objectivesCompletedCount = 0;
		// Objectives are taken by position from the manager's array, and their stored status is
		// looked up by id and compared case-insensitively with "PASSED".
		for (int i = 0; i < ChallengeObjectiveManager.getTotalCount(); i++) {
			String objectiveStatus = ChallengeObjectiveDBManager.getObjectiveStatusValue(ChallengeObjectiveManager.getObjectiveItemArray().get(i).getId());
			if (objectiveStatus != null && objectiveStatus.equalsIgnoreCase("PASSED"))
				objectivesCompletedCount++;
		}

		// Get the percentage complete
		int passedPercentage = (objectivesCompletedCount * 100) / ChallengeObjectiveManager.getTotalCount();

		String displayResultsInformation = item.getItemExtraProperty("DisplayResultsInformation");

		// Without "DisplayResultsInformation" the web view and both layouts stay as inflated;
		// "None" or any unknown value shows only the web view.
		if (displayResultsInformation != null) {

			progressIndicator = mView.findViewById(R.id.challenge_status_wv_progress);

			// now let's show the content of the webview
			String completionContent = "";
			// Integer division truncates the percentage: 2 of 3 passed gives 200 / 3 = 66, so a
			// requirement of 67 counts as failed while 66 passes.
			if (passedPercentage >= percentageCompleteRequired ) {
				// pass
				String successContent = item.getItemExtraProperty("SuccessContent");
				// An empty or missing success or failure text leaves completionContent as the
				// empty string, which is still handed to the web view.
				if (!Utils.isNullOrEmpty(successContent)) {
					completionContent = successContent;
				}
			}
			else {
				// fail
				String failureContent = item.getItemExtraProperty("FailureContent");
				if (!Utils.isNullOrEmpty(failureContent)) {
					completionContent = failureContent;
				}
			}

			// setup the webview
			setupContent(completionContent);
			// setupContent must run first, because setupWebview passes the stored content to the
			// web client and to the background load.
			setupWebview(mView);
			this.webview.setVisibility(View.VISIBLE);
			
			// now let's show the summary or detail layout
			if (!displayResultsInformation.equalsIgnoreCase("None")) {
				if (displayResultsInformation.equalsIgnoreCase("Summary")) {
					// show the summary
					LinearLayout summaryLayout = (LinearLayout)mView.findViewById(R.id.challenge_status_summary_layout);
					summaryLayout.setVisibility(View.VISIBLE);
					String summaryOutOf = getResources().getString(R.string.completion_summary_out_of); 
					TextView summaryCountTV = (TextView)mView.findViewById(R.id.challenge_status_summary_count_tv);
					// Puts the localized out-of string between the passed count and the total
					// count.
					summaryCountTV.setText(objectivesCompletedCount + " " + summaryOutOf + " " + 
							ChallengeObjectiveManager.getTotalCount());
					setTextColor(summaryCountTV);
					TextView summaryTitleTV = (TextView)mView.findViewById(R.id.challenge_status_summary_title_tv);
					if (passedPercentage >= percentageCompleteRequired ) {
						summaryTitleTV.setText(getResources().getString(R.string.completion_summary_title_good));
					}
					else {
						summaryTitleTV.setText(getResources().getString(R.string.completion_summary_title_failed));
					}
					setTextColor(summaryTitleTV);
					TextView summaryYouGotTV = (TextView)mView.findViewById(R.id.challenge_status_summary_yougot_tv);
					setTextColor(summaryYouGotTV);
					TextView summaryCorrectTV = (TextView)mView.findViewById(R.id.challenge_status_summary_correct_tv);
					setTextColor(summaryCorrectTV);
				}
				else if (displayResultsInformation.equalsIgnoreCase("Detail")) { 
					// show the well done screen and list view
					LinearLayout detailLayout = (LinearLayout)mView.findViewById(R.id.challenge_status_detail_layout);
					detailLayout.setVisibility(View.VISIBLE);

					String summaryOutOf = getResources().getString(R.string.completion_summary_out_of);
					String challengeStatus;
					if (passedPercentage >= percentageCompleteRequired ) {
						challengeStatus = getResources().getString(R.string.completion_detail_goodjob_text);
					} else {
						challengeStatus = getResources().getString(R.string.completion_detail_badjob_text);
					}

					TextView detailGoodJobTextTV = (TextView)mView.findViewById(R.id.challenge_status_detail_good_job_text);
					detailGoodJobTextTV.setText(challengeStatus + " " + objectivesCompletedCount + " " + summaryOutOf + " " +
							ChallengeObjectiveManager.getTotalCount());
					setTextColor(detailGoodJobTextTV);

					TextView detailTitleTV = (TextView)mView.findViewById(R.id.challenge_status_detail_title);
					setTextColor(detailTitleTV);

					// setup the listview
					List<Item> challengeCompletionList = ItemManager.getChallengeMenuItem(rootId);
					// Lists the challenge's menu items under rootId alongside the challenge item.
					ChallengeObjectiveMenuAdapter challengeCompletionAdapter = new ChallengeObjectiveMenuAdapter(
							getActivity(), item, challengeCompletionList, true);
					ListView listView = (ListView)mView.findViewById(R.id.challenge_status_detail_lv);
					listView.setAdapter(challengeCompletionAdapter);
				}
			}
		}
		return mView;
	}

	/**
	 * Returns true only when "DisplayUserDataCollection" is true, the form id parses to a positive
	 * number, "DisplayUserDataCollectionOnStart" is false, and the "DataCollectionSubmitted"
	 * preferences hold no true flag under the form id string.
	 */
	private boolean getUserDataCollection() {
		boolean doUserDataCollection = true;

		// Get the User Data Collection configs
		boolean displayUserDataCollection = item.getItemExtraPropertyBool( "DisplayUserDataCollection", false);
		String userDataCollectionFormIdString = item.getItemExtraProperty("UserDataCollectionFormId");
		int userDataCollectionFormId = 0;
		if (!Utils.isNullOrEmpty(userDataCollectionFormIdString)) {
			userDataCollectionFormId = Integer.parseInt(userDataCollectionFormIdString);
		}
		if (displayUserDataCollection && userDataCollectionFormId > 0) {
			doUserDataCollection = true;
			// Let's find out if we should show at the beginning of the arch or not
			boolean displayUserDataCollectionOnStart = item.getItemExtraPropertyBool( "DisplayUserDataCollectionOnStart", true);
			// The preference key is the raw form id string, so "12" and "012" are separate
			// entries.
			SharedPreferences submittedPrefs = LibraryApplication.context.getSharedPreferences("DataCollectionSubmitted", Context.MODE_PRIVATE);
			// We're looking in the prefs Id for key = formId
			boolean dataCollected = submittedPrefs.getBoolean(userDataCollectionFormIdString, false);
			if (displayUserDataCollectionOnStart || dataCollected) {
				// already been collected - or we're not supposed to run it
				doUserDataCollection = false;
			}
		}
		else {
			doUserDataCollection = false;
		}
		return doUserDataCollection;
	}
	
	/**
	 * Opens the form item only when the id is positive, but sets doneUDC either way, so the next
	 * onResume labels the button for retaking.
	 */
	public void displayUserDataCollectionForm() {
		String userDataCollectionFormIdString = item.getItemExtraProperty("UserDataCollectionFormId");
		int userDataCollectionFormId = 0;
		if (!Utils.isNullOrEmpty(userDataCollectionFormIdString)) {
			userDataCollectionFormId = Integer.parseInt(userDataCollectionFormIdString);
		}
		if (userDataCollectionFormId > 0) {
			Item uDCItem = ItemManager.getItemForId(userDataCollectionFormId);
			// TODO: Fix UDC Code and pass in correct id from data collection in Architecture rather than 0
			navManager.handleItemClickAndLoadActivity(getActivity(), 0, uDCItem);
		}
		doneUDC = true;
	}
	
	/**
	 * Called from every onResume with the fragment's root view, so the label is recomputed after
	 * returning from the form.
	 */
	public void setDoneContinueButton(View view) {

		// get the user data collection params
		boolean doUserDataCollection = getUserDataCollection();

		final AmpButton doneBtn = (AmpButton)view.findViewById(R.id.challenge_status_done_btn);
		final String reTake = getActivity().getResources().getString(R.string.retake_text);
		final String continueUDC = getActivity().getResources().getString(R.string.continue_text);
		
		// Retake is the default label; continue is shown only when collection is due and the form
		// has not yet been opened from this fragment.
		doneBtn.setText(reTake);
		if (doUserDataCollection && !doneUDC) {
			doneBtn.setText(continueUDC);
		}

		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click action follows the label text, so the two label strings must stay
				// distinct in the resources.
				if (doneBtn.getText().toString().equalsIgnoreCase(reTake)) {
					// reset everything
					ChallengeObjectiveDBManager.deleteChallengeTables(item.getId());
					// then add instructions so they can take it again
					ChallengeObjectiveDBManager.insertIntoInstructionsTable(item.getId(), true);
					// reset totals
					ChallengeObjectiveManager.setPosition(0);
					ChallengeObjectiveManager.setCompletedObjectives(0);
					// The activity finishes before the challenge intent starts again; clearing the
					// tables and re-adding the instructions row makes the challenge load from its
					// start.
					getActivity().finish();
					// re-get the challenge intent to handle incomplete fragments
					Intent intent = LibraryApplication.getNavigationManager().getIntentForItemId(item.getId());
					getActivity().startActivity(intent);
				} else {
					displayUserDataCollectionForm();
				}
				
			}
		});

		setupButtonColors(doneBtn);
	}

	@Override
	public void onClick(View v) {
	}

	//----------------------------------------
	//-- Content rendering/clearing section --
	//----------------------------------------

	private String content;	
	/**
	 * Found once from the inflated view and then kept; reloadWebview and the fade animations use
	 * this field.
	 */
	private WebView webview;
	
	public void setupContent(String newContent) {
		content = newContent;		
	}

	@Inject AmpWebViewClient webClient;

	@SuppressLint("SetJavaScriptEnabled")
	public void setupWebview(View view) {

		if( webview == null ) {
			webview = (WebView) view.findViewById(R.id.challenge_status__wv);
		}

		webview.setHorizontalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(new JavascriptInterface(), "amp");
		webview.setWebChromeClient(new WebChromeClient());
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWillNotCacheDrawing(true);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  



		// The web client receives the unprocessed content set by setupContent.
		webClient.init(getActivity(), content);
		webview.setWebViewClient(webClient);

		// Let the web client leave the app for external links if configured.
		final String leaveAppString = getArguments().getString(IEP_EXTERNAL_LINKS);
		// Boolean.parseBoolean gives true only for "true" in any case; a missing or empty argument
		// leaves the client's setting untouched.
		if (leaveAppString != null && !"".equals(leaveAppString)) {
			final boolean leaveApp = Boolean.parseBoolean(leaveAppString);
			webClient.setLeaveApp(leaveApp);
		}

		loadWebviewContent(view);
	}

	public void loadWebviewContent(View view) {
		boolean firstLoad = true;
		loadCachedFile(firstLoad, view);
	}

	/**
	 * Fades the web view out and shows the progress indicator, builds the HTML off the main
	 * thread, then loads it and fades the view back in; the indicator hides only if no image
	 * download is running.
	 */
	private class UpdateWebviewTask extends AsyncTask<String, Void, String> {

		private View view; // the fragment's view

		public UpdateWebviewTask(View view) {
			this.view = view;
		}

		@Override
		protected void onPreExecute() {
			animateAlphaFadeCompat(webview, false, WEBVIEW_ANIMATION_TIME_MILLIS);
			cssUpdateInProgress  = true;
			showProgressIndicator();
		}


		@Override
		protected String doInBackground(String... params) {
			WebViewManager man = new WebViewManager(rootId);
			// The raw content goes in as params[0], and this fragment is passed as the
			// WebviewManagerDelegate.
			String newContent = man.getHtmlContent(ChallengeCompletionFragment.this, params[0], true, "");
			return newContent;
		}

		@Override
		protected void onPostExecute(String newContent) {
			super.onPostExecute(newContent);
			// The result is loaded only when it differs from the content field, which is not
			// updated here; equal text loads nothing.
			if (!newContent.equals(content)){
				loadWebviewContent(newContent, view);
			}

			if (!imageDownloadInProgress){
				hideProgressIndicator();
			}

			cssUpdateInProgress = false;
			animateAlphaFadeCompat(webview, true, WEBVIEW_ANIMATION_TIME_MILLIS);
		}
	}

	private void loadCachedFile(boolean firstLoad, View view) {
		UpdateWebviewTask task = new UpdateWebviewTask(view);
		task.execute(new String[]{content});
	}

	/**
	 * Looks the web view up in the given view rather than using the field, and does nothing for a
	 * null view, which getView() gives before the view is created or after it is destroyed.
	 */
	private void loadWebviewContent(String content, View view) {
		if(view!= null){
			WebView webview = (WebView) view.findViewById(R.id.challenge_status__wv);
			webview.setBackgroundColor(Color.TRANSPARENT);

			// Relative references in the HTML resolve against the app's drawable resources through
			// this base address; the final null sets no history URL.
			webview.loadDataWithBaseURL("file:///android_res/drawable/", content, "text/html", "UTF8", null);
			AnalyticsManager.sharedInstance.logEvent(item.getName(), "WebView_ViewWebsite");
		}
	}

	@Override
	public void onCompleteImageDownload() {
		imageDownloadInProgress  = false;
		if (!cssUpdateInProgress) {
			hideProgressIndicator();
		}
	}

	@Override
	public void onStartImageDownload() {
		imageDownloadInProgress  = true;
		showProgressIndicator();
	}
	
	private void showProgressIndicator() {
		if(progressIndicator!= null) {
			progressIndicator.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fades the indicator out rather than changing its visibility; it is skipped when
	 * progressIndicator was never assigned, which happens when "DisplayResultsInformation" is
	 * absent.
	 */
	private void hideProgressIndicator() {
		if(progressIndicator!= null) {
			animateAlphaFadeCompat(progressIndicator, false, PROGRESS_ANIMATION_TIME_MILLIS);
		}
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void animateAlphaFadeCompat(View view, boolean fadeIn, int durationMillis) {

		// API 12 and later animate alpha to the target (255 to fade in, 0 to fade out); older
		// versions switch visibility at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			int alphaTarget;
			if (fadeIn) {
				alphaTarget = 255;
			}
			else {
				alphaTarget = 0;
			}
			view.animate().alpha(alphaTarget).setDuration(durationMillis);
		}
		else if (fadeIn) { // below api 12, we simply show/hide
			view.setVisibility(View.VISIBLE);
		}
		else{
			view.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Exposed to page scripts as "amp". playMedia opens the address as audio/mpeg in another app
	 * and only logs when no app handles it. The platform annotation is named in full because this
	 * class takes its name.
	 */
	public final class JavascriptInterface {
		@android.webkit.JavascriptInterface
		public void playMedia(String mediaAddress) {

			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(mediaAddress), "audio/mpeg");
			try{
				startActivity(intent);
			}catch( ActivityNotFoundException e ) {
				Log.e(TAG, "Error when starting player activity");
			}          
		}
	}

	@Override
	public void reloadWebview(String content) {
		// Clears the in-memory cache but not disk files and blanks the view, then loads the given
		// content into the fragment's current root view.
		webview.clearCache(false);
		webview.clearView();
		loadWebviewContent(content, getView());
	}

	@Override
	public void onResume() {
		Log.d(TAG + "-onResume():", "Entered");
		super.onResume();
		// Beacon stop ranging is enabled while this screen is resumed and disabled again in
		// onPause.
		ampBeaconManager.enableStopRanging();
		this.setDoneContinueButton(mView);
	}

	@Override
	public void onPause() {
		super.onPause();
		ampBeaconManager.disableStopRanging();
	}

	@Inject Provider<ImageLoader> providerForImageLoader;
	/**
	 * Filled by the injection in onCreate, so onResume and onPause can call it.
	 */
	@Inject AmpBeaconManager ampBeaconManager;

}
