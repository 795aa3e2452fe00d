/*
 * Builds the trivia challenge list and immediately forwards the user to the next objective.
 * onCreateView loads the challenge's objective items, hands them to ChallengeObjectiveManager,
 * seeds a status row for each objective that has none and counts those PASSED or FAILED. If any
 * remain, it starts the objective at the manager's current position. onResume opens
 * ChallengeCompletionActivity once the manager reports every objective complete. It also finishes
 * the host on any resume not directly following onCreateView, with onCreateCalled as a one-shot
 * flag.
 */
package com.zenvevia.amp.lib.challenge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpFragment;
import com.zenvevia.amp.lib.beacon.AmpBeaconManager;
import com.zenvevia.amp.lib.di.HasActivityComponent;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.nav.NavigationManagerImpl;
import com.zenvevia.amp.lib.util.Utils;

import java.util.List;

import javax.inject.Inject;

public class ChallengeObjectiveTriviaListFragment extends AmpFragment {
    private Item item;
    private Bundle args;
    private String itemType;
    /**
     * True from onCreateView until the next onResume, so only the first resume after creating the
     * view keeps the activity open.
     */
    private boolean onCreateCalled;
    private static String TAG = "ChallengeObjectiveTriviaListFragment";
    @Inject
    AmpBeaconManager ampBeaconManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((HasActivityComponent)getActivity()).getComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG + "-onCreateView():", "savedInstanceState=" + savedInstanceState);
        args = getArguments();
        Log.d(TAG + "-onCreateView():", "args=" + args);
        onCreateCalled = true;
        this.rootId = getArguments().getInt("Id", -1);
        itemType = getArguments().getString("ItemType");
        if (itemType == null) {
            itemType = "None";
        }
        item = (Item)getArguments().get("Item");
        View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.challenge_trivia_layout);

        setupBackground(rootView);

        List<Item> objectiveItems = ItemManager.getChallengeMenuItem(rootId);
        // The manager receives the list before getTotalCount, getCompletedObjectives and
        // getCurrentPosition are read below.
        ChallengeObjectiveManager.setObjectivesItemArray(objectiveItems);
        int objectivesCompletedCount = 0;
        for (int i = 0; i < objectiveItems.size(); i++) {
            int itemId = objectiveItems.get(i).getId();
            String objectiveStatus = ChallengeObjectiveDBManager.getObjectiveStatusValue(itemId);
            // With ordering required, three objectives with no rows become UNLOCKED, LOCKED,
            // LOCKED. Without ordering, all three become UNLOCKED. item must be non-null, since
            // its id is stored with each row.
            if (objectiveStatus == null) {
                if (NavigationManagerImpl.ObjectiveCompletionOrderingRequired) {
                    if (i == 0) {
                        ChallengeObjectiveDBManager.insertIntoObjectivesTable(itemId, item.getId(), "UNLOCKED", -1, -1, false);
                    }
                    else {
                        ChallengeObjectiveDBManager.insertIntoObjectivesTable(itemId, item.getId(), "LOCKED", -1, -1, false);
                    }
                }
                else {
                    ChallengeObjectiveDBManager.insertIntoObjectivesTable(itemId, item.getId(), "UNLOCKED", -1, -1, false);
                }
            }
            else if (objectiveStatus.equalsIgnoreCase("PASSED") || objectiveStatus.equalsIgnoreCase("FAILED")){
                objectivesCompletedCount++;
            }
        }
        int totalCount = ChallengeObjectiveManager.getTotalCount();
        Log.d(TAG, "totalCount=" + totalCount);
        int completedObjectives = ChallengeObjectiveManager.getCompletedObjectives();
        // The local count is used only when the manager reports 0. For example, total 5, manager 0
        // and local count 2 leave 3 remaining, so the next objective opens.
        if (completedObjectives == 0) {
            completedObjectives = objectivesCompletedCount;
            Log.d(TAG, "objectivesCompletedCount=" + objectivesCompletedCount);
        }
        if (totalCount - completedObjectives != 0) {
            int currentPosition = ChallengeObjectiveManager.getCurrentPosition();
            // getCurrentPosition must lie within objectiveItems, or get throws.
            Intent intent = navManager.getIntentForItem(objectiveItems.get(currentPosition).getId());
            // These extras tell the objective screen it was opened from the trivia list.
            intent.putExtra("fromList", true);
            intent.putExtra("fromTriviaType", true);
            startActivity(intent);
        }
        return rootView;
    }

    /**
     * Returns true only if data collection is enabled, the form id is positive,
     * DisplayUserDataCollectionOnStart (default true) holds and the "DataCollectionSubmitted"
     * preferences show no submission for that id. A non-numeric id throws NumberFormatException.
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

    public void displayUserDataCollectionForm() {
        String userDataCollectionFormIdString = item.getItemExtraProperty("UserDataCollectionFormId");
        int userDataCollectionFormId = 0;
        if (!Utils.isNullOrEmpty(userDataCollectionFormIdString)) {
            userDataCollectionFormId = Integer.parseInt(userDataCollectionFormIdString);
        }
        // A missing or non-positive form id opens nothing.
        if (userDataCollectionFormId > 0) {
            Item uDCItem = ItemManager.getItemForId(userDataCollectionFormId);
            navManager.handleItemClickAndLoadActivity(getActivity(), 0, uDCItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ranging is toggled with the fragment lifecycle: enabled on pause and disabled on resume.
        ampBeaconManager.enableStopRanging();
    }

    @Override
    public void onResume() {
        super.onResume();
        ampBeaconManager.disableStopRanging();
        int totalCount = ChallengeObjectiveManager.getTotalCount();
        int completedObjectives = ChallengeObjectiveManager.getCompletedObjectives();

        // When total equals completed, for example 4 of 4, the host closes and
        // ChallengeCompletionActivity starts with the challenge item and root id.
        if (totalCount - completedObjectives == 0) {
            Intent intent = new Intent(getActivity(), ChallengeCompletionActivity.class);
            intent.putExtra("Item", item);
            intent.putExtra("Id", this.rootId);
            getActivity().finish();
            startActivity(intent);
        }
        // The first resume after onCreateView only clears the flag. Any later resume, such as
        // returning from an objective screen, finishes the host activity.
        if (onCreateCalled) {
            onCreateCalled = false;
        }
        else {
            getActivity().finish();
        }
    }
}
