/*
 * Builds a tabbed menu for one item, with a non-swipeable pager under a tab bar. onCreate reads
 * the item id and intent extras, starts any data collection form, decides whether any child is
 * favoritable, resolves the button colors, starts the icon downloads and then calls setupTabBar.
 * setupTabBar makes one TabLayout tab per child item that yields a fragment, stores that
 * fragment's class and arguments on the tab through TabsAdapter, and styles the tab with text or,
 * later, downloaded icons. Tab and page selection go through TabsAdapter, which recolors tabs,
 * swaps icons, notifies page fragments and logs page views. refreshView finishes or restarts the
 * activity for the saved item.
 */
package com.zenvevia.amp.lib.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.base.AmpFragmentActivity;
import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.datacollection.DataCollectionFormManager;
import com.zenvevia.amp.lib.device.DeviceInfo;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.uielements.NonSwipeableViewPager;
import com.zenvevia.amp.lib.util.AppStyler;
import com.zenvevia.amp.lib.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

public class ToggleMenuActivity extends AmpFragmentActivity {

	private static final String TAG = "ToggleMenuActivity";

	private static final String TITLEBAR_BACKGROUND_COLOR_ADS = "TitleBarBackgroundColor";
	public static final String TITLEBAR_FONT_COLOR_ADS = "TitleBarFontColor";
	/**
	 * The background color key is read in setupTabBar to tint both dividers; a blank value leaves
	 * them as the layout has them.
	 */
	public static final String BACKGROUND_COLOR_ADS = "backgroundcolor";

	/**
	 * Set in setupTabBar; positions here match tab positions only up to the first item that gets
	 * no tab.
	 */
	public List<Item> tabItems;	
	/**
	 * Each button color is kept as the setting string and as the int ColorService parses from it
	 * in onCreate; the ints style the tab bar and are swapped as tabs are selected and unselected.
	 */
	private String mButtonColorString;
	private int mButtonColor;
	private String mButtonPressedColorString;
	private int mButtonPressedColor;
	private String mButtonTextColorString;
	private int mButtonTextColor;
	private String mButtonPressedTextColorString;
	private int mButtonPressedTextColor;
	/**
	 * Comma-separated image locations from the item's extra properties. Whether the selected list
	 * is empty decides whether icons are downloaded and whether text tab views are built.
	 */
	private String mToggleMenuSelectedImagesIEP;
	private String mToggleMenuUnSelectedImagesIEP;

    /**
     * Same Bundle as extras; refreshView reads Id from it and passes it whole to the restarted
     * activity.
     */
    private Bundle savedExtras;
	private Bundle extras;
	/**
	 * True from onPause until the next onResume; refreshView restarts the activity only while this
	 * is false.
	 */
	private boolean onPauseCalled;
	private TabLayout tabLayout;

	private NonSwipeableViewPager pager;
	private TabsAdapter mTabsAdapter;

	
	public Fragment visibleFragment;
	/**
	 * When true, every tab selection calls notifyDataSetChanged, which rebuilds the pager's pages.
	 */
	public boolean favoritable = false;
	
	public AnalyticsManager analyticsManager = AnalyticsManager.sharedInstance;
	/**
	 * Taken from the intent's Id extra; 0 selects the root items as tabs.
	 */
	public int itemId = 0;
	
	@Inject
	NavigationManager navManager;
	// Filled by DownloadTabImages in the background while the main thread reads them.
	List<Drawable> unselectedTabIcons = Collections.synchronizedList(new ArrayList<Drawable>());
	List<Drawable> selectedTabIcons = Collections.synchronizedList(new ArrayList<Drawable>());

	int rootId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Injection comes first because handleUserDataCollection and setupTabBar both use
        // navManager.
        getComponent().inject(this);
		this.extras = this.getIntent().getExtras();
        this.savedExtras = this.extras;
		this.itemId = this.getIntent().getIntExtra("Id", 0);

		// A form, if one is shown, is started before any tab is built.
		this.handleUserDataCollection();


		List<Item> menuItems;
		menuItems = ItemManager.getMenuItems(itemId);
		// Stops at the first child whose hasfavoritableitems is "true" or whose type is
		// myfavorites. A "false" value does not stop the loop, so for children [A with "false", B
		// of type myfavorites] the flag ends true.
		for(Item i : menuItems){
			String favStr = i.getItemExtraProperty("hasfavoritableitems");
			if(favStr != null && !favStr.isEmpty()){
				this.favoritable = favStr.equalsIgnoreCase("true");
				if(this.favoritable){
					break;
				}
			}
			
			if(i.getItemType().equalsIgnoreCase("myfavorites")){
				this.favoritable = true;
				break;
			}
		}

		// Settings are read from the launching intent's extras.
		this.mButtonColorString = SettingsManager.getStringSetting(extras, "ButtonColor");

		this.mButtonPressedColorString = SettingsManager.getStringSetting(extras, "ButtonPressedColor");
		this.mButtonTextColorString = SettingsManager.getStringSetting(extras, "ButtonTextColor");
		this.mButtonPressedTextColorString = SettingsManager.getStringSetting(extras, "ButtonPressedTextColor");

		this.mButtonColor = ColorService.getColorInt(mButtonColorString);
		this.mButtonPressedColor = ColorService.getColorInt(mButtonPressedColorString);
		this.mButtonTextColor = ColorService.getColorInt(mButtonTextColorString);
		this.mButtonPressedTextColor = ColorService.getColorInt(mButtonPressedTextColorString);

		Item item = ItemManager.getItemForId(itemId);
		mToggleMenuSelectedImagesIEP = item.getItemExtraProperty("ToggleMenuSelectedImages");
		mToggleMenuUnSelectedImagesIEP = item.getItemExtraProperty("ToggleMenuUnselectedImages");
		// Downloads start before the tabs exist; their onPostExecute runs on the main thread only
		// after onCreate returns, so the tabs are in place by then.
		setTabIcons();
		this.setupTabBar(this.mView);

	}

	/**
	 * Unselected images are downloaded only when selected images are set. Splitting "a,b,c" gives
	 * three images whose order maps to tabs 0, 1 and 2; no entry is trimmed.
	 */
	private void setTabIcons(){
		String[] selectedImagesArray;
		String[] unSelectedImagesArray;
		if(!Utils.isNullOrEmpty(mToggleMenuSelectedImagesIEP)){
			selectedImagesArray = mToggleMenuSelectedImagesIEP.split(",");
			DownloadTabImages downloadTabImages = new DownloadTabImages(selectedImagesArray, true);
            downloadTabImages.execute();

			if(!Utils.isNullOrEmpty(mToggleMenuUnSelectedImagesIEP)){
				unSelectedImagesArray = mToggleMenuUnSelectedImagesIEP.split(",");
				downloadTabImages = new DownloadTabImages(unSelectedImagesArray, false);
                downloadTabImages.execute();
			}
		}
	}

	/**
	 * Picks the child items, places the tab bar, styles it and adds one tab per child; a child
	 * gets no tab if it is the floating button item, its intent is null or navManager returns no
	 * fragment.
	 */
	private void setupTabBar(View view){
		if(this.itemId == 0){
			tabItems = ItemManager.getRootItems();
		} else {
			tabItems = ItemManager.getMenuItemsNoHeaders(itemId);
		}

        ImageView topDivider = (ImageView) view.findViewById(R.id.iv_top_divider);
        ImageView bottomDivider = (ImageView) view.findViewById(R.id.iv_bottom_divider);

        String backgroundColor = LibraryApplication.getAppDomainSetting(BACKGROUND_COLOR_ADS);
        if (backgroundColor != null && backgroundColor.trim().length() > 0) {
            int bkgColor = ColorService.getColorInt(backgroundColor);
            topDivider.setBackgroundColor(bkgColor);
            bottomDivider.setBackgroundColor(bkgColor);
        }

        pager = (NonSwipeableViewPager) view.findViewById(R.id.pager);
		pager.setVisibility(View.VISIBLE);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.VISIBLE);

        LinearLayout tabContainer = (LinearLayout) view.findViewById(R.id.ll_tab_container);
		RelativeLayout.LayoutParams tabLayoutContainerParams = (RelativeLayout.LayoutParams)tabContainer.getLayoutParams();
        RelativeLayout.LayoutParams pagerLayoutParams = (RelativeLayout.LayoutParams)pager.getLayoutParams();

		String togglePlacement = SettingsManager.getStringSetting(extras, "TogglePlacement", "bottom");

        // Any placement other than "top", in any case, gives the bottom layout. addRule with 0
        // removes a rule, so each branch clears the rules that the other branch sets.
        if (togglePlacement.equalsIgnoreCase("top")) {
			tabLayoutContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			tabLayoutContainerParams.addRule(RelativeLayout.ABOVE, 0);
            pagerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            pagerLayoutParams.addRule(RelativeLayout.ABOVE, R.id.ll_adcontainer);
            pagerLayoutParams.addRule(RelativeLayout.BELOW, R.id.ll_tab_container);

            topDivider.setVisibility(View.VISIBLE);
        } else {
			tabLayoutContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			tabLayoutContainerParams.addRule(RelativeLayout.ABOVE, R.id.ll_adcontainer);
            pagerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pagerLayoutParams.addRule(RelativeLayout.ABOVE, R.id.ll_tab_container);
            pagerLayoutParams.addRule(RelativeLayout.BELOW, 0);

            bottomDivider.setVisibility(View.VISIBLE);
        }
		// The edited params are set back so the new rules take effect.
		pager.setLayoutParams(pagerLayoutParams);
		tabContainer.setLayoutParams(tabLayoutContainerParams);

		AppStyler.styleTabLayout(tabLayout);
        tabLayout.setBackgroundColor(mButtonColor);
        // A zero-height indicator hides it; selection shows through the background and text colors
        // set in onTabSelected instead.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setSelectedTabIndicatorColor(mButtonPressedColor);
        tabLayout.setTabTextColors(mButtonTextColor, mButtonPressedColor);

        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept.
        pager.setOffscreenPageLimit(0);
        // The adapter's constructor attaches itself to tabLayout, so tabLayout must be assigned
        // first, as it is above.
        mTabsAdapter = new TabsAdapter(this, pager);

        // Counts children before any are skipped; with 3 or fewer, tabs share the width equally.
        int limit = tabItems.size();
		if (limit <= 3) {
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}

        boolean subTitlesExist = false;
		for(int i=0; i < limit; i++){
			Item tabItem = tabItems.get(i);
            // An item is skipped only when showfloatingbutton is on and its id equals
            // floatingbuttonitemid; with 42 set, item 42 gets no tab.
            if (!LibraryApplication.getAppDomainSettingBoolean("showfloatingbutton", false) || !(tabItem.getId() == LibraryApplication.getAppDomainSettingInt("floatingbuttonitemid", -1))) {
                String itemType = tabItem.getItemType();
                if (itemType.equalsIgnoreCase("dailytabs")) {
                    itemType = tabItem.getItemType();
                }
                // Map items use the type navManager reports, so tabId names the map kind.
                if (itemType.equalsIgnoreCase("Map")) {
                    itemType = this.navManager.getMapType(tabItem);
                }

                // For item 12 of type web this gives "12_web", the TabInfo tag used in logs and in
                // equals.
                String tabId = tabItem.getId() + "_" + itemType;
                TabLayout.Tab tab = tabLayout.newTab();
                // For i = 0 this is "tab1", looked up below as a string resource that overrides
                // the item name.
                String tab_name = "tab" + (i+1);

                // With no selected images set, no download runs and both icon lists stay empty, so
                // this branch runs for every tab exactly when that property is empty.
                if (unselectedTabIcons.size() < limit && selectedTabIcons.size() < limit
                        && (Utils.isNullOrEmpty(mToggleMenuSelectedImagesIEP))) {
                    DeviceInfo.getScreenWidth();

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    LinearLayout tabView = new LinearLayout(this);
                    layoutParams.setMargins(15, 15, 15, 15);
                    tabView.setLayoutParams(layoutParams);
                    tabView.setOrientation(LinearLayout.VERTICAL);
                    tabView.setPadding(15, 15, 15, 15);
                    tabView.setBackgroundColor(mButtonColor);
                    tabView.setId(R.id.ll_tab_container);
                    tabView.setGravity(Gravity.CENTER);

                    TextView titleTextView = new TextView(this);
                    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
                    titleTextView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                    titleTextView.setGravity(Gravity.CENTER);
                    titleTextView.setTextColor(mButtonTextColor);
                    // Two title lines by default, cut to one each when a subtitle is shown.
                    titleTextView.setMaxLines(2);
                    titleTextView.setId(R.id.tv_title);
                    titleTextView.setEllipsize(TextUtils.TruncateAt.END);

                    TextView subTitleTextView = new TextView(this);
                    subTitleTextView.setGravity(Gravity.CENTER);
                    subTitleTextView.setTextColor(mButtonTextColor);
                    subTitleTextView.setId(R.id.tv_subtitle);
                    subTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                    subTitleTextView.setVisibility(View.GONE);

                    tabView.addView(titleTextView);
                    tabView.addView(subTitleTextView);

                    // getIdentifier returns 0 when no such string exists, so the item name is
                    // used.
                    int resID = getResources().getIdentifier(tab_name, "string", getPackageName());
                    if (resID != 0) {
                        titleTextView.setText(this.getString(resID));
                    } else {
                        titleTextView.setText(tabItem.getName());
                    }

                    String subtitle = tabItem.getItemExtraProperty("subtitle");
                    if (!Utils.isNullOrEmpty(subtitle)) {
                        titleTextView.setMaxLines(1);
                        subTitleTextView.setMaxLines(1);
                        subTitleTextView.setVisibility(View.VISIBLE);
                        subTitleTextView.setText(subtitle);
                        // Marks that the tab bar needs the 60 dp height set after the loop.
                        subTitlesExist = true;
                    } else {
                        subTitleTextView.setVisibility(View.GONE);
                    }

                    tab.setCustomView(tabView);

                    titleTextView.setTag("" + i);
                }

                // A null intent adds no tab, so the tab count can be lower than the number of
                // items.
                Intent intent = this.navManager.getIntentForItem(tabItem);
                if (intent != null) {
                    // Only the first position gets these extras, and only when the is_pbn resource
                    // is true.
                    if (getResources().getBoolean(R.bool.is_pbn) && i == 0) {
                        intent.putExtra("showSOS", true);
                        intent.putExtra("IsHomePage", true);
                    }

                    intent.putExtra("isTab", true);
                    intent.putExtra("IsTopLevel", true);
                    // Made after the tab extras are added, so its arguments carry them.
                    Fragment fragment = this.navManager.getFragment(intent);

                    // A child that would open this activity is switched to
                    // NestedToggleMenuActivity, and navManager builds the fragment for that class
                    // instead.
                    if ((intent.getComponent().getClassName().equals("com.zenvevia.amp.lib.menu.ToggleMenuActivity"))) {
                        intent.setClass(LibraryApplication.context, NestedToggleMenuActivity.class);
                        fragment = this.navManager.getFragment(intent);
                    }

                    if (fragment != null) {
                        fragment.setHasOptionsMenu(true);
                        // Only the class and arguments are kept. getItem builds a new fragment for
                        // the pager each time a page is needed, with these arguments.
                        mTabsAdapter.addTab(tab, fragment.getClass(), fragment.getArguments(), tabId, tabItem.getId());
                    }
                }
            }
		}
        // Only text tabs are resized; 60 dp becomes 120 px at a density of 2.0.
        if (subTitlesExist) {
            // Set the TabLayout height if the subtitles exist.
            if (Utils.isNullOrEmpty(mToggleMenuSelectedImagesIEP)) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                params.height = height;
                tabLayout.setLayoutParams(params);
            }
        }
	}

    @Override
	public void onResume(){
		super.onResume();
		this.onPauseCalled = false;
		// Asks the menu to be rebuilt so the visible fragment's options are current.
		this.invalidateOptionsMenu();		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.onPauseCalled = true;
	}
	
	//Overrides the base refresh to restart or finish the activity for the current item
	@Override
	protected void refreshView(){
		// Id is read from savedExtras, with getInt giving 0 when it is missing. Item 0 as a
		// top-level screen jumps to the first root item if its id is not 0 and finishes otherwise.
		// Any other item restarts this activity with the same extras, but only while it is not
		// paused.
		Log.d(TAG, "refreshView called");
        if (this.savedExtras != null) {
            int itemId = this.savedExtras.getInt("Id");
            Log.d(TAG, "itemId=" + itemId);

            Item item = ItemManager.getItemForId(itemId);
            Log.d(TAG, "item=" + item);


            if (item.getId() == 0) {
                boolean isTopLevel = this.getIntent().getBooleanExtra("IsTopLevel", false);
                Log.d(TAG, "isTopLevel=" + isTopLevel);

                if (isTopLevel) {
                    List<Item> rootItems = ItemManager.getRootItems();
                    // The root item list must not be empty here.
                    Item rootItem = rootItems.get(0);
                    if (rootItem.getId() != 0) {
                        Log.d(TAG, "rootItems.get(0)=" + (rootItems.get(0)));
                        Intent intent = this.navManager.getIntentForItem(rootItems.get(0));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("IsTopLevel", true);
                        intent.putExtra("Item", rootItems.get(0));
                        // Finishing before starting, with CLEAR_TOP, leaves the first root item in
                        // place of this screen.
                        finish();
                        startActivity(intent);
                    } else {
                        this.finish();
                    }
                } else {
                    this.finish();
                }
            } else {
                if (!onPauseCalled) {
                    Log.d(TAG, "onPauseCalled in the view");
                    Intent intent = new Intent(this, ToggleMenuActivity.class);
                    // The restarted activity gets the same extras, so onCreate rebuilds the same
                    // tabs with fresh data.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(this.savedExtras);
                    finish();
                    startActivity(intent);
                } else {
                    Log.d(TAG, "onPauseCalled not in the view");
                }
            }
        }
	}

	public TabsAdapter getTabsAdapter(){ return mTabsAdapter; }
	
	/**
	 * Serves one page per tab. Each page is rebuilt from the TabInfo stored as its tab's tag, and
	 * the adapter also listens to tab selection.
	 */
	public class TabsAdapter extends FragmentStatePagerAdapter 
	implements TabLayout.OnTabSelectedListener {

		private int previousTabIndex = NOT_SET;
		private static final int NOT_SET = -1;
		private final Context mContext;
		private final ViewPager mViewPager;
		/**
		 * Item id of the last tab passed to onTabSelected, read through getCurrentTabItemId.
		 */
		private int currentTabItemId;
		
		public TabsAdapter(AppCompatActivity activity, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mViewPager = pager;
			// Links both ways: page changes select the matching tab through the TabLayout
			// listener, and tab selection moves the pager in onTabSelected.
			mViewPager.setAdapter(this);
			mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(ToggleMenuActivity.this.tabLayout));
			ToggleMenuActivity.this.tabLayout.setOnTabSelectedListener(this);
			// A separate listener passes every page change to pageSelected for icon swapping.
			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					TabsAdapter.this.pageSelected(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}

		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			// Every tab gets a TabInfo tag in addTab, so this cast holds for tabs made in
			// setupTabBar.
			int itemId = ((TabInfo)tab.getTag()).itemId;
			this.currentTabItemId = itemId;
			Log.d(TAG+"-onTabSelected():", "tab itemId=" + itemId);	
			Log.d(TAG+"-onTabSelected():", "tab.getTag()=" + ((TabInfo)tab.getTag()).tag);	
			TabInfo info = (TabInfo)tab.getTag();
			Log.d(TAG+"-onTabSelected():", "setting visible tab.getTag()=" + ((TabInfo)tab.getTag()).tag);	
			// instantiateItem returns the fragment the pager holds for this position or builds one
			// through getItem.
			visibleFragment = (Fragment)this.instantiateItem(mViewPager, tab.getPosition());
			Log.i(TAG, "visibleFragment.getClass()=" + visibleFragment.getClass());
			Log.d(TAG, "set visibleFragment, is it null?=" + (visibleFragment == null));
			
			// With POSITION_NONE, this makes the pager drop and rebuild its pages, so favorite
			// state is read again.
			if(favoritable){
				this.notifyDataSetChanged();
			}
			if(visibleFragment instanceof ShowedFragment){
				((ShowedFragment)visibleFragment).onShowedFragment(info.itemId);
				((ShowedFragment)visibleFragment).setIsShowing();
			}

			LinearLayout tabView = (LinearLayout) tab.getCustomView();

        	if (tabView != null) {
        		// The pressed background is always set; the pressed text color is set only when no
        		// selected images are configured.
        		tabView.setBackgroundColor(mButtonPressedColor);
        		TextView titleTextView = (TextView) tabView.findViewById(R.id.tv_title);
        		TextView subTitleTextView = (TextView) tabView.findViewById(R.id.tv_subtitle);
        		if (titleTextView != null && subTitleTextView != null) {
					if (Utils.isNullOrEmpty(mToggleMenuSelectedImagesIEP)) {
						titleTextView.setTextColor(mButtonPressedTextColor);
						subTitleTextView.setTextColor(mButtonPressedTextColor);
					}
        		}
        	}

			Item itemToLog = ItemManager.getItemForId(itemId);
        	analyticsManager.logPageView(this.mContext, itemToLog.getName(), itemToLog.getItemType());
			// When the selection came from a page change the pager is already on this position.
			mViewPager.setCurrentItem(tab.getPosition());
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
			Log.d(TAG+"-onTabUnselected():", "tab.getTag()=" + ((TabInfo)tab.getTag()).tag);
            // Fragments that implement HideFragment are told they are no longer shown.
            Fragment previousFragment = (Fragment) this.instantiateItem(mViewPager, tab.getPosition());
            if(previousFragment instanceof HideFragment){
                ((HideFragment) previousFragment).onHideFragment();
                ((HideFragment) previousFragment).setIsHidden();
            }

			LinearLayout tabView = (LinearLayout) tab.getCustomView();
			if (tabView != null) {
        		// Unselected tabs go transparent, not back to mButtonColor.
        		tabView.setBackgroundColor(ContextCompat.getColor(ToggleMenuActivity.this,R.color.transparent));
        		TextView titleTextView = (TextView) tabView.findViewById(R.id.tv_title);
        		TextView subTitleTextView = (TextView) tabView.findViewById(R.id.tv_subtitle);
        		if (titleTextView != null && subTitleTextView != null) {
					// Checks the unselected image property, where onTabSelected checks the
					// selected one.
					if (Utils.isNullOrEmpty(mToggleMenuUnSelectedImagesIEP)) {
						titleTextView.setTextColor(mButtonTextColor);
						subTitleTextView.setTextColor(mButtonTextColor);
					}
        		}
        	}
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
		
		}

		/**
		 * Runs on every page change. When both icon lists have entries, the tab at position gets
		 * its selected icon and every other tab its unselected one; with three tabs and position
		 * 1, tab 1 is selected and tabs 0 and 2 are not.
		 */
		public void pageSelected(int position) {

			TabInfo tag = (TabInfo) ToggleMenuActivity.this.tabLayout.getTabAt(position).getTag();

			if (previousTabIndex == NOT_SET) {
				previousTabIndex = position;
			}

			// A null entry from a failed download clears that tab's background.
			if (selectedTabIcons.size() > 0 && unselectedTabIcons.size() > 0 ) {
                for (int i = 0; i < ToggleMenuActivity.this.tabLayout.getTabCount(); i++) {
                        View v = ToggleMenuActivity.this.tabLayout.getTabAt(i).getCustomView();
                        // Tabs past the end of either icon list keep the icon they have.
                        if (v != null && i < selectedTabIcons.size() && i < unselectedTabIcons.size()) {
                        	ImageView icon = (ImageView) v.findViewById(R.id.icon);
                            if (i == position) {
                                icon.setBackground(selectedTabIcons.get(i));
                            } else {
                                icon.setBackground(unselectedTabIcons.get(i));
                            }
                        }
                }
			}
		}

		/**
		 * Stores the fragment's class, arguments, tag and item id on the tab. TabLayout selects
		 * the first tab added, so onTabSelected runs for it from here.
		 */
		public void addTab(TabLayout.Tab tab, Class<?> clss, Bundle args, String tag, int id) {
			TabInfo info = new TabInfo(clss, args, tag, id);
			tab.setTag(info);
			ToggleMenuActivity.this.tabLayout.addTab(tab);
			// ViewPager needs to be told when its count changes, and the count comes from the
			// tabs.
			this.notifyDataSetChanged();
		}


		@Override
		public int getCount() {
            // Tied to the tab count so pages and tabs stay one-to-one.
            return ToggleMenuActivity.this.tabLayout.getTabCount();
		}

		/**
		 * Builds a fresh fragment from the tab's item id. The nested case always yields a
		 * NestedToggleMenuFragment; otherwise the stored class is made. In both cases navManager's
		 * fragment supplies the arguments, or an empty Bundle when it returns none.
		 */
		@Override
		public Fragment getItem(int position) {
			Log.d(TAG+"-getItem():", "position=" + position);	
			TabLayout.Tab tab = ToggleMenuActivity.this.tabLayout.getTabAt(position);
			TabInfo info = (TabInfo)tab.getTag();

			// A tab exists only if setupTabBar got a non-null intent for this item.
			Intent intent = ToggleMenuActivity.this.navManager.getIntentForItem(info.itemId);
			// The tab's own arguments carry the tab extras that a fresh intent lacks.
			intent.putExtras(info.args);
			Fragment fragment;
			if ((intent.getComponent().getClassName().equals("com.zenvevia.amp.lib.menu.ToggleMenuActivity"))) {
				intent.setClass(LibraryApplication.context, NestedToggleMenuActivity.class);
				Fragment localFragment = ToggleMenuActivity.this.navManager.getFragment(intent);
				NestedToggleMenuFragment nestedFragment = new NestedToggleMenuFragment();
				Bundle nestedArgs;
				if(localFragment != null) {
					nestedArgs = localFragment.getArguments();
				} else {
					nestedArgs = new Bundle();
				}
				nestedFragment.setArguments(nestedArgs);

				fragment = nestedFragment;
			} else {
				Fragment localFragment = ToggleMenuActivity.this.navManager.getFragment(intent);

				Bundle args;
				if(localFragment != null){
					args = localFragment.getArguments();
				} else {
					args = new Bundle();
				}

				fragment = Fragment.instantiate(this.mContext, info.clss.getName(), args);
				fragment.setArguments(args);
			}
			Log.d(TAG+"-getItem():", "finish position=" + position);	
			return fragment;
		}

		@Override
		public int getItemPosition(Object object){
			// Treating every page as changed makes each notifyDataSetChanged rebuild all pages
			// through getItem.
			return POSITION_NONE;
		}

		public int getCurrentTabItemId(){
			return this.currentTabItemId;
		}

		/**
		 * The tab tag that getItem reads to rebuild a page. itemId plays no part in equals or
		 * hashCode.
		 */
		final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;
			public final String tag;
			public final int itemId;

			TabInfo(Class<?> _class, Bundle _args, String _tag, int id) {
				clss = _class;
				args = _args;
				tag = _tag;
				itemId = id;
			}

			@Override
			public int hashCode(){
				int prime = 31;
				int result = 1;
				result = prime * result + ((args == null) ? 0 : args.hashCode());
				result = prime * result + ((clss == null) ? 0 : clss.hashCode());
				result = prime * result + ((tag != null) ? tag.hashCode() : 0);
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) {
					return true;
				}
				if (obj == null) {
					return false;
				}

				if (getClass() != obj.getClass()) {
					return false;
				}

				TabInfo other = (TabInfo) obj;

				// Checks only that every key in this Bundle is in the other with an equal value,
				// so {a:1} equals {a:1, b:2} but not the reverse.
				if (args != null) {
					for(String key : args.keySet()){
						if(!other.args.containsKey(key)){
							return false;
						}
						else{
							if(!args.get(key).equals(other.args.get(key))){
								return false;
							}
						}
					}					
				}
				else if (other.args != null){
					return false;
				}

				if (clss == null) {
					if (other.clss != null) {
						return false;
					}
				}
				else if (!clss.equals(other.clss)) {
					return false;
				}

				if (tag == null) {
					if (other.tag != null) {
						return false;
					}
				}
				else if (!tag.equals(other.tag)) {
					return false;
				}
				
				return true;
			}
		}

	}

	/**
	 * Loads each image location in order and appends the result to the selected or the unselected
	 * list, so list index matches tab index.
	 */
	private class DownloadTabImages extends AsyncTask<Void, Void, Void> {

		private Bitmap bitmap;
		private String[] images;
		private boolean isSelectedImages;

		public DownloadTabImages(String[] images, boolean isSelectedImages) {
			this.images = images;
			this.isSelectedImages = isSelectedImages;
		}

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			for (int i=0; i < this.images.length; i++) {
				// Reset for each image so a failed load leaves null rather than the previous
				// bitmap.
				bitmap = null;
				try {
					// Glide's get() blocks this background thread until the 100 by 100 bitmap is
					// ready or fails.
					bitmap = Glide.with(LibraryApplication.context).load(this.images[i]).asBitmap().into(100, 100).get();
				} catch (ExecutionException e) {
					Log.e(TAG, "Could not load tab image " + this.images[i], e);
				} catch (InterruptedException e) {
					Log.e(TAG, "Could not load tab image " + this.images[i], e);
				}
				// An image that fails keeps its place with no icon, so later icons stay on their
				// own tabs.
				Drawable icon = bitmap != null ? new GlideBitmapDrawable(getResources(), bitmap) : null;
				if (this.isSelectedImages) {
					selectedTabIcons.add(icon);
				} else {
					unselectedTabIcons.add(icon);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
            // Runs after each of the two tasks and acts only once both lists have entries. Tab 0
            // shows its selected icon and later tabs their unselected ones; with 4 tabs and 3
            // unselected icons, tabs 0 to 2 get image views and tab 3 keeps its view.
            if(unselectedTabIcons.size() > 0 && selectedTabIcons.size() > 0){
                // Icons past the last tab have no tab to go on.
                for (int i = 0; i < unselectedTabIcons.size() && i < ToggleMenuActivity.this.tabLayout.getTabCount(); i++) {
                    if (i == 0) {
                            View customView =  getLayoutInflater().inflate(R.layout.togglemenu_custom_image_view, null);
							View icon = customView.findViewById(R.id.icon);
                            icon.setBackground(selectedTabIcons.get(i));
                            ToggleMenuActivity.this.tabLayout.getTabAt(i).setCustomView(customView);
                    } else {
                    	View customView = getLayoutInflater().inflate(R.layout.togglemenu_custom_image_view, null);
						View icon = customView.findViewById(R.id.icon);
						icon.setBackground(unselectedTabIcons.get(i));
                        ToggleMenuActivity.this.tabLayout.getTabAt(i).setCustomView(customView);
                    }
                }
            }
		}
	}

	/**
	 * Page fragments implement this to be told, with their item id, when their tab is selected.
	 */
	public interface ShowedFragment{
		public void onShowedFragment(int itemId);
		public void setIsShowing();
	}

	/**
	 * Page fragments implement this to be told when their tab is unselected.
	 */
	public interface HideFragment{
		public void onHideFragment();
		public void setIsHidden();
	}

  private void handleUserDataCollection() {
    // An intent without extras names no form.
    if (this.extras == null) {
    	return;
    }
    // The mixed-case key is tried first, then the lowercase one; extras holding only
    // userdatacollectionformid of 7 give form 7.
    String formIdString = this.extras.getString("UserDataCollectionFormId");
    if (formIdString == null) {
    	formIdString = this.extras.getString("userdatacollectionformid");
    }
    Log.d(TAG, "formIdString:" + formIdString);
    if (formIdString != null) {
	    // A non-numeric id shows no form.
	    Integer formId = DataCollectionFormManager.parseFormId(formIdString);
	    Log.d(TAG, "form id:" + formId);
	    // Only a positive id is shown, and the form's item is opened for a result under
	    // USER_DATA_COLLECTION_REQUEST only when showForm returns true.
	    if (formId > 0) {
	      boolean formWasSet = DataCollectionFormManager.showForm(formId);
	      if (formWasSet) {
	        Intent intent = this.navManager.getIntentForItemId(formId);
	        this.startActivityForResult(intent, USER_DATA_COLLECTION_REQUEST);
	      }
	    }
    }
  }

 
}
