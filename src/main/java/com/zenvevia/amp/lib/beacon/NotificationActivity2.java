/*
 * Acts as a pass-through screen. It reads the item id from the "ItemIdToLoad" extra (0 when
 * absent) and asks the injected NavigationManager for an intent for that item. It starts that
 * intent, or else starts the application's loading activity with the same id. It then finishes
 * itself in onCreate, so it never stays on screen.
 */
package com.zenvevia.amp.lib.beacon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.di.ActivityComponent;
import com.zenvevia.amp.lib.di.HasActivityComponent;
import com.zenvevia.amp.lib.di.HasApplicationComponent;

import javax.inject.Inject;

public class NotificationActivity2 extends Activity implements HasActivityComponent {
    private static final String TAG = "BCN2-NotificationActivity2";
    protected ActivityComponent component;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so navManager is filled before onCreate reads it
        // below.
        component = ((HasApplicationComponent)this.getApplicationContext()).provideActivityComponent(this);
        component.inject(this);
        super.onCreate(savedInstanceState);

        // Get AMP Navigation Intent and launch it
        int itemId = getIntent().getIntExtra("ItemIdToLoad", 0);
        Intent navigationIntent = navManager.getIntentForItemId(itemId);

        if (navigationIntent != null) {
            startActivity(navigationIntent);
        } else {
            // With no navigation intent the loading activity receives the id, and CLEAR_TOP closes
            // any activities above an existing instance of it in the task.
            LibraryApplication app = (LibraryApplication)LibraryApplication.context;
            Intent loadingIntent = new Intent(this, app.getLoadingActivityClass());
            loadingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loadingIntent.putExtra("ItemIdToLoad", itemId);
            startActivity(loadingIntent);
        }

        // Close this activity since we're not using it.
        finish();
    }
    @Inject NavigationManager navManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public ActivityComponent getComponent() {
        return component;
    }
}
