/*
 * Shows a full-screen sponsor ad described by intent extras and closes itself on a tap, a dismiss
 * button, the back key or a timeout. onCreate first checks a per-ad timestamp in shared
 * preferences against a repeat interval from the app domain settings, then builds the image, the
 * button and the timer. The drawable comes from the injected SponsorService, keyed by the ad item
 * id.
 */
package com.zenvevia.amp.lib.sponsor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.di.HasApplicationComponent;
import com.zenvevia.amp.lib.util.Utils;
import com.bumptech.glide.Glide;

import java.util.Date;

import javax.inject.Inject;

public class FullScreenSponsorActivity extends Activity {

    /**
     * Used both to fetch the drawable and as the preferences key for the last time this ad was
     * shown.
     */
    private int itemId;
    private String navigateUrl;
    private String adName;
    private String adImageUrl;

    // Intent extras used to transmit ad data
    public static final String AD_ITEM_ID_EXTRA = "AdItemId";
    public static final String AD_NAV_URL_EXTRA = "AdNavUrl";
    public static final String AD_NAME = "AD_NAME";
    public static final String AD_IMAGE_URL = "AD_IMAGE_URL";
    public static final String AD_TIMEOUT = "AdTimeout";

    /**
     * Seconds the ad stays on screen; when the extra is missing it defaults to 10, which gives a
     * 10000 ms delay.
     */
    private int timeout;

    private final String TAG = "SponsorDialogFragment";

    @Inject SponsorService sponsorService;

    private static final String ADS_SPLASH_SCREEN_REPEAT_INTERVAL = "SplashScreenRepeatInterval";

	private static final String PREFS_NAME_SPLASH_SCREEN_REPEAT_INTERVAL = "PREFS_NAME_SPLASH_SCREEN_REPEAT_INTERVAL";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((HasApplicationComponent) LibraryApplication.context).getComponent().inject(this);

		super.onCreate(savedInstanceState);
		Log.d("SponsorService", "Created fullscrren!");
		setContentView(R.layout.dialog_sponsor_full_screen);

		this.itemId = this.getIntent().getIntExtra(AD_ITEM_ID_EXTRA, 0);
		this.navigateUrl = this.getIntent().getStringExtra(AD_NAV_URL_EXTRA);
		this.adName = this.getIntent().getStringExtra(AD_NAME);
		this.adImageUrl = this.getIntent().getStringExtra(AD_IMAGE_URL);
		this.timeout = this.getIntent().getIntExtra(AD_TIMEOUT, 10);

		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME_SPLASH_SCREEN_REPEAT_INTERVAL, MODE_PRIVATE);
		// An ad never shown before reads 0, so the elapsed time is huge and the ad is shown.
		long lastDateAsMillis = settings.getLong("" + this.itemId, 0);
		int splashScreenRepeatInterval = LibraryApplication.getAppDomainSettingInt(ADS_SPLASH_SCREEN_REPEAT_INTERVAL, 0);

		long elapsedSeconds = getDifferenceInSeconds(lastDateAsMillis, new Date().getTime());
		// For example, an ad shown 30 s ago with an interval of 60 gives 30 < 60, so the activity
		// finishes. Otherwise the current time is stored so the next check counts from this
		// showing.
		if (elapsedSeconds < splashScreenRepeatInterval)
		{
            finish();
		} else {
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("" + this.itemId, new Date().getTime());
			editor.commit();
		}


        setupAdImage();
        setupDismissButton();
        setupTimeout();
    }
	
	/**
	 * Integer division drops any partial second, so 2500 ms counts as 2 seconds.
	 */
	public long getDifferenceInSeconds(long startDate, long endDate) {
        long different = endDate - startDate;
        long secondsInMilli = 1000;
        // total elapsed time in whole seconds
        long elapsedSeconds = different / secondsInMilli;
        return elapsedSeconds;
    }
    
    
    private void setupDismissButton() {
        Button dismissButton = ((Button)findViewById(R.id.dismiss_button));
        dismissButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }
	
	private void setupAdImage() {
		ImageView adImageView = (ImageView) findViewById(R.id.sponsor_image);
		// When the service returns no drawable, the image view is left as the layout defines it.
		Drawable adImageDrawable = sponsorService.getFullScreenAdDrawable(itemId);
        if (adImageDrawable != null) {
           Glide.with(this).load("").placeholder(adImageDrawable).into(adImageView);
        }
			
		adImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                // A click is logged only when both the image URL and the ad name are non-empty,
                // but the browser opens in either case.
                if(!Utils.isNullOrEmpty(adImageUrl) && !Utils.isNullOrEmpty(adName)) {
                    AnalyticsManager.sharedInstance.logAdClick(adImageUrl, AdItem.AdType.FULL_SCREEN, adName);
                }
                finish();
				Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse(navigateUrl));
				startActivity(myIntent);
			}
		});		
	}	
	
	private void setupTimeout() {
		// The Handler is created on the UI thread, so the runnable runs there after the delay.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			public void run() {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}, timeout * 1000);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same fade transition as the other close paths.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
