/*
 * Base fragment that decorates a screen from its argument bundle: a static header (an image or
 * HTML in a web view), a background image or colour with app-wide fallbacks, an info bar with info
 * and SOS buttons, and text and button colours. It may also launch a user data collection form on
 * creation, and it logs page start and end to analytics. The arguments bundle is shared state:
 * onActivityCreated merges the host intent's extras into it, and the IS_CREATED and IS_SHOWING
 * flags stored there let the lifecycle callbacks and the tab calls setIsShowing and setIsHidden
 * agree on when a page is logged. Subclasses call one of the onCreateView overloads from their own
 * onCreateView, then call setupStaticHeader or setupBackground on their views.
 */
package com.zenvevia.amp.lib.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvevia.amp.lib.AppDomain;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.MainActivity;
import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.billing.IabHelper;
import com.zenvevia.amp.lib.button.AmpButton;
import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.datacollection.DataCollectionFormActivity;
import com.zenvevia.amp.lib.datacollection.DataCollectionFormManager;
import com.zenvevia.amp.lib.di.HasActivityComponent;
import com.zenvevia.amp.lib.image.AnimateFirstDisplayListener;
import com.zenvevia.amp.lib.image.DrawableWrapper;
import com.zenvevia.amp.lib.image.ImageParams;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.menu.HeaderFactory;
import com.zenvevia.amp.lib.menu.StaticHeaderManager;
import com.zenvevia.amp.lib.web.AmpWebViewClient;
import com.zenvevia.amp.lib.web.PageActivity;
import com.zenvevia.amp.lib.web.WebViewManager;
import com.bugsense.trace.BugSenseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import javax.inject.Inject;
import javax.inject.Provider;

public class AmpFragment extends Fragment implements MainActivity.ShowedFragment, MainActivity.HideFragment{

	public static IabHelper mBillingService;
	
	private final static String TAG = "Head-AMPFragment";
	private final static String IS_CREATED = "isCreated";
	/**
	 * Key under which tab visibility is kept in the arguments. setIsShowing and setIsHidden write
	 * it; onResume and onPause read it.
	 */
	private String IS_SHOWING = "isShowing";
	/**
	 * Holds the dialog from the latest showLoadingDialog call so that hideLoadingDialog can
	 * dismiss it from onResume or onDestroyView.
	 */
	private ProgressDialog pd;
	
	/**
	 * Web view header built by setupWebviewHeader. It is cleared in onDestroyView so a new view
	 * never reuses a header from a destroyed one.
	 */
	private WebView header;
	/**
	 * Cached by handleInfoContent; setupInfoBar reads it to decide whether the info button is
	 * shown.
	 */
	private String infoContent;
	private boolean canShowBar;
	
	protected boolean hideOptionsMenu = false;
		
	/**
	 * Injected fields stay null until the inject call in onCreate.
	 */
	@Inject protected StaticHeaderManager staticHeaderManager;
	@Inject protected HeaderFactory headerFactory;
	@Inject protected AmpWebViewClient webViewClient;
    @Inject protected NavigationManager navManager;
    @Inject protected Provider<ImageLoader> providerForImageLoader;
	
    public AnalyticsManager analyticsManager = AnalyticsManager.sharedInstance;
	public AnalyticsHolder analyticsHolder;
	
	private Item rootItem;
	public int rootId;
	/**
	 * Set in onCreate when arguments exist; gates the analyticsHolder resume and pause calls.
	 */
	boolean hasName = false;
	
	String productPrice;
	String productTitle;
	boolean purchased;
	
	@Override public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		((HasActivityComponent) getActivity()).getComponent().inject(this);
		Bundle args = getArguments();
		// Recorded in the arguments so setIsShowing can tell whether creation has already
		// happened. If it has, setIsShowing logs the page start itself. If not, onResume does it,
		// since it follows creation.
		args.putBoolean(IS_CREATED, true);
		LibraryApplication context = (LibraryApplication) LibraryApplication.context;
		analyticsHolder = context.getAnalyticsHolderClass();
		
		// Runs in onCreate, before onActivityCreated merges the intent extras, so only the
		// original arguments are searched for a form id.
		handleUserDataCollection();
		
		 String myName = getArguments().getString("Name");
		
		 BaseActivityHelper myBase = new BaseActivityHelper(getActivity());
		 // The helper and the analytics holder are both told about creation under the "Name"
		 // argument, which may be null.
		 myBase.onCreate(myName);
		 analyticsHolder.onCreateActivity(myName);
		
		if(args != null){
			analyticsHolder = context.getAnalyticsHolderClass();
			
			hasName = true;
		}
		
	}
	
	/**
	 * This onCreateView takes an extra resource id as a parameter.  This allows
	 * subclasses of AMPFragment to display different default layouts.
	 * 
	 * @param inflater layout inflator
	 * @param container viewgroup that holds this view
	 * @param savedInstanceState previously saved state of the activity
	 * @param layoutId layout resource id
	 * @return view to display
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutId){
		// This overload does not override Fragment's own onCreateView; subclasses call it. A
		// missing "Id" gives 0. rootItem is overwritten from "Item" even when that is null. The
		// view is inflated without attaching so the fragment manager can attach it.
		super.onCreateView(inflater, container, savedInstanceState);
		
		 if(getArguments() != null){
	        	rootId = getArguments().getInt("Id");
	        	rootItem = (Item)getArguments().getSerializable("Item");
	     }
		 
		View view = inflater.inflate(layoutId, container, false);
		handleInfoContent(view);
		return view;
	}
	
	/**
	 * Takes a ready-made view and does not read "Item", so rootItem keeps whatever setRootItem or
	 * an earlier call stored.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView){
		super.onCreateView(inflater, container, savedInstanceState);
		
		 if(getArguments() != null){
	        	rootId = getArguments().getInt("Id");
	            
	     }
		 
		handleInfoContent(rootView);
		return rootView;
	}
	
	@Override
		public void onActivityCreated (Bundle savedInstanceState){
			super.onActivityCreated(savedInstanceState);
			// merge the extras with the arguments.
			Bundle extras = getActivity().getIntent().getExtras();
			Bundle arguments = getArguments();
			// putAll lets extras overwrite arguments that have the same key. This runs after
			// onCreateView, so lookups made there and in onCreate see only the original arguments;
			// onResume, onPause and later calls see the merged set.
			if(arguments != null && extras != null){
				arguments.putAll(extras);
			}
					
		}
	
	public void showLoadingDialog(String loadingMessage) {
		// Title is fixed; the dialog is indeterminate and can be cancelled by the user.
		pd = ProgressDialog.show(getActivity(), "Loading...", loadingMessage, true, true);
	}

	
	public void hideLoadingDialog() {
		if(pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Dropping the header makes the next setupStaticHeader build a fresh web view. Dismissing
		// the dialog keeps it from outliving the view.
		header = null;	
		hideLoadingDialog();
	}

	@Override
	public void onResume(){
		super.onResume();
		Log.d(TAG, "resuming:" + getClass().getName());
		// "isTab" defaults to false, so non-tab fragments always log a page start here. Tab
		// fragments log only while setIsShowing has set the flag.
		Boolean isTab = getArguments().getBoolean("isTab", false);
		if(!isTab || getArguments().getBoolean(IS_SHOWING, false))
		{
			//don't want to log if we are on a tab and not showing (when this is not on a tab this is always true.)
			onShowedAndCreated();
		}
		// Dismisses any loading dialog left over from before the pause.
		hideLoadingDialog();
		if(hasName)
		{
			analyticsHolder.onResumeActivity();
		}
	}

	
	@Override
	public void onPause(){
		super.onPause();
		Log.d(TAG, "onPause");
		Boolean isTab = getArguments().getBoolean("isTab", false);
		// Uses the same condition as onResume so each page start logged there gets one matching
		// end here.
		if(!isTab || getArguments().getBoolean(IS_SHOWING, false))
		{
			//don't want to log if we are on a tab and not showing (when this is not on a tab this is always true.)
			logPageEnd();
		}
		if(hasName)
		{
			analyticsHolder.onPauseActivity();
		}
	}
	
	/**
	 * A web view header that exists but has no parent is put back at index 0 without reloading.
	 * Otherwise a new header is built: an image header when the item's "headertype" is "image" (in
	 * any case), a web view for anything else, including a missing value.
	 */
	protected void setupStaticHeader(ViewGroup parent, Item item) {		
		if (header != null && header.getParent() == null) {
			parent.addView(header, 0);
		} else {		
			String headerType = item.getItemExtraProperty("headertype");
			Log.d(TAG + "-setupStaticHeader():", "headerType=" + headerType);
			if(headerType != null && headerType.equalsIgnoreCase("image")) {
				setupImageHeader(parent, item);
			} else {
				setupWebviewHeader(parent, item);
			}
		}
	}
	
	
	private void setupImageHeader(ViewGroup parent, Item item){
		LayoutInflater inflator = LayoutInflater.from(getActivity());
		FrameLayout rl = (FrameLayout) inflator.inflate(R.layout.cell_image_header, parent, false);
		ImageView imageView = (ImageView) rl.findViewById(R.id.imageView);
		// A missing headerheight setting gives 0, which makes a zero-height image.
		int height = SettingsManager.getIntegerSetting(item.getId(), "headerheight", 0);
		int width = LibraryApplication.getScreenWidth();
		
		//scale the configured header height (based on a 320 wide screen) to the screen width, then add 0.5 to round to a pixel height.
		double heightPX = ((double)height * (double)width/320) + 0.5;
		String imagePath = item.getContent();
		imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(heightPX)));
		
		  ImageParams customParams = new ImageParams(width, -1, false);

	      // The load is asynchronous, so the image appears after this method returns.
	      providerForImageLoader.get().displayImage(imagePath, imageView, customParams.createNewOptions(), new AnimateFirstDisplayListener());
	      
		 // A view can have only one parent, so the image view is detached from the inflated frame
		 // before it is inserted. The header field is not set here, so image headers are rebuilt
		 // on every call.
		 rl.removeView(imageView);
		 parent.addView(imageView,0); 
	}
	
	private void setupWebviewHeader(ViewGroup parent, Item item){
		
		LayoutInflater inflator = LayoutInflater.from(getActivity());
		// Inflated with no root, so the layout params from the XML root are not applied. The
		// header is kept in a field so it can be re-added later.
		header = (WebView) inflator.inflate(R.layout.cell_header, null);
		header.setHorizontalScrollBarEnabled(false);
		header.setBackgroundColor(Color.TRANSPARENT);
		header.getSettings().setJavaScriptEnabled(true);
		String content = item.getContent();
		WebViewManager wvMan = new WebViewManager(-1);
		// The web view client is given the raw content, while the web view loads the version
		// reformatted for the item type.
		String data = wvMan.reformatHtml(content, item.getItemType());
		webViewClient.init(getActivity(), content);
		header.setWebViewClient(webViewClient);
		// With this base URL, relative references in the HTML resolve to the app's drawable
		// resources.
		header.loadDataWithBaseURL("file:///android_res/drawable/", data, "text/html", "UTF8", null);
	
		
		parent.addView(header, 0);
		// Logs an event each time a web header is built, but not when an existing one is re-added.
		AnalyticsManager.sharedInstance.logEvent(item.getName(), "WebView_ViewWebsite");
	}
	
	

	
	/**
	 * Lookup order: an image path in the arguments, then an "r,g,b" colour in the arguments, then
	 * app-domain settings, then the default drawable named by a string resource, then white.
	 * Argument keys are lowercased, but app-domain settings are looked up with the keys exactly as
	 * given.
	 */
	public void setupBackground(final View layout, String backgroundImageIep, String backgroundColorIep){
	    
	DisplayImageOptions options = new ImageParams(LibraryApplication.getScreenWidth(),
          LibraryApplication.getScreenHeight(), true).createNewOptions();
	    
	    ImageLoader loader = providerForImageLoader.get();
	    
	    ImageLoadingListener listener = new ImageLoadingListener(){
	    	// loadImage hands the loader a view of its own that it only holds weakly; keeping it
	    	// here keeps the load from being cancelled when that view is garbage collected.
	    	private View target;
	    	
	        @Override
	        public void onLoadingStarted(String imageUri, View view) {
	        	target = view;
	        }

	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	        }

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        	// A load that completes after the fragment has been removed is ignored. Failed or
	        	// cancelled loads leave the background unchanged.
	        	if(AmpFragment.this.isAdded()){
	           setBackgroundDrawable(layout, new BitmapDrawable(LibraryApplication.context.getResources(), loadedImage));
	        	}
	        }

	        @Override
	        public void onLoadingCancelled(String imageUri, View view) {
	        }
	    };
	    
		String backgroundImagePath = getArguments().getString(backgroundImageIep.toLowerCase());
		if(backgroundImagePath != null){
			Log.i(TAG, "backgroundImagePath=" + backgroundImagePath);
			 loader.loadImage(backgroundImagePath, options, listener);
		} else {
			String backgroundColor = getArguments().getString(backgroundColorIep.toLowerCase());
			
			if (backgroundColor != null) {
				try {
					Log.i(TAG, "backgroundColor iep=" + backgroundColor);
					setBackgroundColor(layout, backgroundColor);
					// Returning here stops the app-domain fallbacks below from replacing a colour
					// that parsed. A colour that fails to parse falls through to them.
					return;

				} catch (NumberFormatException nfe) {
					Log.e(TAG, "could not split as number:" + backgroundColor, nfe);
				}
			}
			
			backgroundColor = LibraryApplication.getAppDomainSetting(backgroundColorIep);
			backgroundImagePath = LibraryApplication.getAppDomainSetting(backgroundImageIep);
		    boolean useBackgroundColor = LibraryApplication.getAppDomainSettingBoolean("usebackgroundcolor", false);
			// Example: colour "0,0,0" with image "bg.png" uses the image unless usebackgroundcolor
			// is true. A blank image path lets the colour win either way.
			if(backgroundColor != null && backgroundColor.trim().length() > 0 && 
					(useBackgroundColor || 
					backgroundImagePath == null || backgroundImagePath.trim().length() == 0)){
			    Log.i(TAG, "backgroundColor ADS useBackgroundColor=" + useBackgroundColor);
			    setBackgroundColor(layout, backgroundColor);
			} else if(backgroundImagePath != null && backgroundImagePath.trim().length() > 0){
			    Log.i(TAG, "backgroundColor ADS backgroundImagePath=" + backgroundImagePath);
				loader.loadImage(backgroundImagePath, options, listener);
			} else {
				// getResID returns 0 when no drawable has that name, which leads to the white
				// fallback.
				int res = AppDomain.getResID(LibraryApplication.context,
						LibraryApplication.context.getResources().getString(R.string.background_image_default), "drawable");

				if(res != 0) {
					Log.i(TAG, "backgroundColor Def res=" + res);
					layout.setBackgroundResource(res);
				} else {
					Log.i(TAG, "backgroundColor WHITE");
					layout.setBackgroundColor(Color.WHITE);
				}
			}
		}
	}
	
	/**
	 * Reads three decimal components and forces alpha to 255; for example, "255,128,0" becomes
	 * Color.argb(255,255,128,0). Components after the third are ignored, and spaces around a
	 * number make parseInt throw.
	 */
	private void setBackgroundColor(View layout, String bgColor) throws NumberFormatException{
		String[] colorArray = bgColor.split(",");
		int color = Color.argb(255, Integer.parseInt(colorArray[0]), Integer.parseInt(colorArray[1]), Integer.parseInt(colorArray[2]));
		layout.setBackgroundColor(color);
	}
	
	private void setBackgroundDrawable(View layout, Drawable backgroundImage){
	    DrawableWrapper.setBackgroundDrawable(layout, backgroundImage);
	}
	
	public void setupBackground(View layout){
		// Uses the default argument keys for the background image and colour.
		setupBackground(layout, "bgimagepath", "backgroundcolor");
	}
	

	AlertDialog alert;
	
	/**
	 * Text that is only whitespace counts as no info content.
	 */
	public boolean hasInfoContent(){
		String info = getArguments().getString("information"); 
		if(info != null && info.trim().length() > 0){
			return true; 
		} else {
			return false; 
		}
	}

	public String getInfoContent(){
		String info = getArguments().getString("information"); 
		return info; 
	}
	
	/**
	 * Called from onCreateView, so the "information" argument is read before the intent extras are
	 * merged. The bar is set up only when the resource flag allows it and no action bar is used;
	 * otherwise it is hidden if the layout has one.
	 */
	public void handleInfoContent(View view){
		infoContent = getInfoContent(); 
		canShowBar = getResources().getBoolean(R.bool.can_show_info_bar);
		boolean showActionBar = getResources().getBoolean(R.bool.use_action_bar);
		
		if(canShowBar && !showActionBar) {
			setupInfoBar(view);
		} else {
			RelativeLayout bar = (RelativeLayout)view.findViewById(R.id.info_bar);
			if(bar != null) {
				bar.setVisibility(View.GONE);
			}
			
		}
		
	}
	
	/**
	 * When the layout has an info_bar, it must also contain info_button and alert_button. Hidden
	 * buttons become INVISIBLE rather than GONE, so they keep their space. The bar is shown if at
	 * least one button is visible, and listeners are attached either way.
	 */
	public void setupInfoBar(View view){
		RelativeLayout bar = (RelativeLayout)view.findViewById(R.id.info_bar);
		boolean canShowBar = getResources().getBoolean(R.bool.can_show_info_bar);
		boolean showActionBar = getResources().getBoolean(R.bool.use_action_bar);
		
		if(bar != null && !showActionBar) {

			Button alertButton = (Button) view.findViewById(R.id.alert_button);
			Button infoButton = (Button) view.findViewById(R.id.info_button);
			
			boolean showInfoBar = false; 
			
			if(canShowBar && infoContent != null && infoContent.trim().length() > 0){
				showInfoBar = true; 
				infoButton.setVisibility(View.VISIBLE);
			} else {
				infoButton.setVisibility(View.INVISIBLE);
			}


			boolean showSOS = getArguments().getBoolean("showSOS", false);
			if(showSOS){
				showInfoBar = true; 
				alertButton.setVisibility(View.VISIBLE);
			} else { 
				Log.d(TAG,"alert button is invisible.");
				alertButton.setVisibility(View.INVISIBLE);
			}

			if(showInfoBar)
			{
				bar.setVisibility(View.VISIBLE);
			} else {
				bar.setVisibility(View.GONE);
			}
			setupInfoButton(infoButton);
			setupAlertButton(alertButton);
		}
	}
	
	private void setupAlertButton(Button alertButton){
		alertButton.setOnClickListener(new View.OnClickListener(){
			
			@Override public void onClick(View v) {
				// The SOS alert appears only when the is_pbn resource is true; otherwise the click
				// does nothing.
				boolean isPbn = getResources().getBoolean(R.bool.is_pbn);
				if(isPbn){
					Factory.showSosAlert(getActivity());
				}
			}
		});
	}


    private void showInfoContent() {
    	// Opens the info text as a page named "Info", with its title shown in the navigation bar.
    	Intent intent = new Intent().setClass(getActivity(), PageActivity.class);
    	intent.putExtra("Content", infoContent);
    	intent.putExtra("Name", "Info");
    	intent.putExtra("ItemType", "Page");
    	intent.putExtra("titlelocation", "navigationbar");
    	startActivity(intent);
    }
	
	public void setupInfoButton(Button infoButton){
		infoButton.setOnClickListener(new View.OnClickListener(){
			
			@Override public void onClick(View v) {
				showInfoContent();
			}
		});
	}
	
	/**
	 * The colour comes from the "ItemTextColor" argument, then the app-domain setting, then the
	 * text_color resource. Blank strings count as missing. A null view is ignored.
	 */
	public void setTextColor(TextView textView) {
		
		if(textView != null) {
			String textColorString = getArguments().getString("ItemTextColor");
			if(textColorString == null || textColorString.trim().length() == 0){
				textColorString = LibraryApplication.getAppDomainSetting("ItemTextColor");
			}
			int textColor;
			if(textColorString != null && textColorString.trim().length() > 0) {
				textColor = ColorService.getColorInt(textColorString);
			} else {
				textColor = getResources().getColor(R.drawable.text_color);
			}
			textView.setTextColor(textColor);
		}
	}
	
	/**
	 * Passes the raw, possibly null strings to AmpButton, which interprets them.
	 */
	public void setupButtonColors(AmpButton button){
		if(button != null){
			String buttonColorString = getArguments().getString("ButtonColor");
			String buttonPressedColorString = getArguments().getString("ButtonPressedColor");
			String buttonTextColorString = getArguments().getString("ButtonTextColor");
			String buttonPressedTextColorString = getArguments().getString("ButtonPressedTextColor");	
			button.setBackground(buttonColorString, buttonPressedColorString);
			button.setTextColor(buttonTextColorString, buttonPressedTextColorString);			
		}	
		
	}

	/**
	 * Empty hooks for tab hosts; subclasses may override them.
	 */
	@Override
	public void onHideFragment() {
		//for tabs
	}

	@Override
	public void onShowedFragment(int id) {
		//for tabs
	}

	/**
	 * This is called when the tab is doing it's thing. (So that the pages are logged with analytics correctly)
	 */
	@Override
	public void setIsShowing() {
		// Marks the page as visible so that onResume and onPause log it even when it sits on a
		// tab.
		getArguments().putBoolean(IS_SHOWING, true);
		
		// Either order of creation and showing ends in a page start log: here if already created,
		// otherwise in onResume.
		if(getArguments().getBoolean(IS_CREATED, false)){
			onShowedAndCreated();
		}
	}
	
	/**
	 * When the pager fragment calls it we will decide what to do (So that the pages are logged with analytics correctly)
	 */
	public void onShowedAndCreated() {
		logPageStart();
		Log.d(TAG, "onShowedAndCreated:" + getClass().getName());
	}

	/**
	 * This will automatically show a configured user data collection form 
	 * when the field is set for this item.
	 */
	private void handleUserDataCollection() {

		// Searches the camel-case argument key, then the lowercase key, then the extra property of
		// the serialized "Item".
		String formIdString = getArguments().getString("UserDataCollectionFormId");
		if(formIdString == null){
			formIdString = getArguments().getString("userdatacollectionformid");
		}

		if(formIdString == null){
			Item rootItem = (Item) getArguments().getSerializable("Item");
			if(rootItem != null){
				formIdString = rootItem.getItemExtraProperty("UserDataCollectionFormId");
			}
		}
		Log.d(TAG, "formIdString:" + formIdString);
		if(formIdString != null){
			 	// The id must be a decimal integer. Ids of zero or below, or any other text, show no
			 	// form.
			 	Integer formId = DataCollectionFormManager.parseFormId(formIdString);
				Log.d(TAG, "form id:" + formId);
				if (formId > 0){
					// The form is launched only when DataCollectionFormManager.showForm returns
					// true for this id.
					if(DataCollectionFormManager.showForm(formId)){
						Intent intent = navManager.getIntentForItemId(formId);
			            // The result comes back to onActivityResult under the same request code.
			            startActivityForResult(intent, AmpFragmentActivity.USER_DATA_COLLECTION_REQUEST);
					}
				}
		}  
	}
	
	
	/**
	 * Look for result
	 */
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// When the form is left with back, the host activity is finished.
		if ( requestCode == AmpFragmentActivity.USER_DATA_COLLECTION_REQUEST && resultCode == DataCollectionFormActivity.RESULT_BACK ){
		    //then we need to go back to home;
			getActivity().finish();
		}
		
	}


	/**
	 * When the pager fragment calls it we will decide what to do (So that the pages are logged with analytics correctly)
	 */
	@Override
	public void setIsHidden() {
		// Clearing the flag before logging the end stops onPause from logging a second end for
		// this page.
		getArguments().putBoolean(IS_SHOWING, false);
		logPageEnd();
		
	}
	
	private void logPageStart() {
	
		// Logs a page view with the "Name" and "ItemType" arguments and leaves a BugSense
		// breadcrumb with the page name.
		String name = getArguments().getString("Name");
		analyticsManager.logPageView(getActivity(), name, getArguments().getString("ItemType"));
		BugSenseHandler.leaveBreadcrumb(name);
	}
	
	private void logPageEnd() {
		// The page end is skipped when no shared analytics manager exists.
		if(analyticsManager != null) {
			analyticsManager.logEndPageView(getArguments().getString("Name"));
		}
	}

	public Item getRootItem() {
		return rootItem;
	}

	/**
	 * A value set before the layout-id onCreateView overload runs is replaced by the "Item"
	 * argument.
	 */
	public void setRootItem(Item rootItem) {
		this.rootItem = rootItem;
	}
}
