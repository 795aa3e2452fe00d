/*
 * Shows one checkbox row per location id, remembers which locations are ticked, and keeps an
 * optional clear button enabled only while at least one is ticked. The constructor resolves each
 * id to a location through LocationInfoManager and marks it selected if its id appears in the
 * selected list. getView binds rows to items, and a click writes the checkbox state back, rechecks
 * the button and logs an analytics event. clearAllCheckboxes unticks everything, and callers read
 * the outcome through getLocationFilterItems.
 */
package com.zenvevia.amp.lib.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.button.AmpButton;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.map.AmpLocation;

import java.util.ArrayList;
import java.util.List;

class LocationFilterArrayAdapter extends ArrayAdapter<AmpLocation> {
	public class LocationFilterItem {
		AmpLocation location;
		boolean selected;
		/**
		 * The location is looked up once, here, so rows show whatever getLocationForItem returned
		 * at construction time.
		 */
		LocationFilterItem(int locationId, boolean selected) {
			this.location = LocationInfoManager.getLocationForItem(locationId);
			this.selected = selected;
		}
	}

	private Context context;
	/**
	 * Holds one entry per allLocationIds element, in that order; getCount and getView index into
	 * it.
	 */
	List<LocationFilterItem> locationFilterItems = new ArrayList<LocationFilterItem>();
	/**
	 * Stays null until setClearFilterButton is called, and updateClearAllButtonState skips it
	 * while it is null.
	 */
	private AmpButton clearFilterButton;

	public LocationFilterArrayAdapter(Context context, int resource, List<Integer> selectedLocationsIds, List<Integer> allLocationIds) {
		super(context, resource);

		this.context = context;

		for (Integer locationId : allLocationIds) {
			// The id lists hold Integer objects, so contains compares them with equals; ids in
			// selectedLocationsIds that are missing from allLocationIds are ignored.
			boolean setSelected = selectedLocationsIds.contains(locationId);
			this.locationFilterItems.add(new LocationFilterItem(locationId, setSelected));
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Only newly inflated rows get a holder and a listener; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.filter_list_item, null);

			holder = new ViewHolder();
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);

			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v.findViewById(R.id.checkBox1);
					// The bound item comes from the checkbox tag, so a recycled row updates the
					// item it currently shows.
					LocationFilterItem locationFilterItem = (LocationFilterItem)cb.getTag();
					locationFilterItem.selected = cb.isChecked();
					updateClearAllButtonState();
					// Logs the location name, a slash and the new state, for example "Hall/true"
					// when a location named Hall is ticked.
					AnalyticsManager.sharedInstance.logEvent(locationFilterItem.location.getName() + "/" + locationFilterItem.selected, "Schedule_SelectFilter");
				}
			});
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}		

		LocationFilterItem locationFilterItem = this.locationFilterItems.get(position);
		holder.checkBox.setText(locationFilterItem.location.getName());
		holder.checkBox.setChecked(locationFilterItem.selected);
		// The tag is rebound on every call so the listener targets this position's item;
		// setChecked does not fire the click listener.
		holder.checkBox.setTag(locationFilterItem);
		return convertView;
	}

	public void clearAllCheckboxes() {
		for (LocationFilterItem locationFilterItem : locationFilterItems) {
			locationFilterItem.selected = false;
		}
		
		// Redraws the rows unticked; the clear button's enabled state is not touched here.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return locationFilterItems.size();
	}

	public List<LocationFilterItem> getLocationFilterItems() {
		// Returns the adapter's own list, not a copy.
		return locationFilterItems;
	}

	/**
	 * An empty list or all-false flags leave the button disabled; any single true flag enables it.
	 */
	public void updateClearAllButtonState() {
		boolean atLeastOneItemClicked = false;

		for (LocationFilterItem locationFilterItem : locationFilterItems) {
			if (locationFilterItem.selected) {
				atLeastOneItemClicked = true;
			}
		}

		if (clearFilterButton != null) {
			clearFilterButton.setEnabled(atLeastOneItemClicked);
		}
	}

	public void setClearFilterButton(AmpButton clearFilterButton) {
		this.clearFilterButton = clearFilterButton;
		// Runs at once so the button reflects the initial selections.
		updateClearAllButtonState();
	}

	public class ViewHolder {
		CheckBox checkBox;
	}

	
}
