package com.zenvevia.amp.lib.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.base.AmpFragment;
import com.zenvevia.amp.lib.button.AmpButton;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.locations.LocationInfoManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists events with an add/remove toggle for My Schedule, which is kept as a set of event item
 * ids ("MySchedule" in the "MySchedule" preferences). The "schedule" type lists the event
 * children of the schedule item (the Id argument) in content order; "myschedule" lists every
 * event in My Schedule, by start. getNumDays() limits how far back events show: N >= 0 hides
 * events that started more than N days ago, a negative value hides events that have started.
 * Events without a date always show. The keyword and location filters then keep the events
 * matching any selected keyword and any selected location.
 */
public abstract class AbstractScheduleFragment extends AmpFragment {
	private static final String PREFS = "MySchedule";

	/** The events listed now: for "myschedule", the events in My Schedule. */
	protected List<Event> myEvents = new ArrayList<Event>();
	/** True while the event list is shown. */
	protected boolean isInCalendarView;

	private String scheduleType;
	private final List<Event> allEvents = new ArrayList<Event>();
	private final List<String> selectedKeywords = new ArrayList<String>();
	private final List<Integer> selectedLocationIds = new ArrayList<Integer>();
	private BaseAdapter adapter;

	public abstract void setScheduleType();

	/** Days back that events still show; negative hides events that have started. */
	public abstract int getNumDays();

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.schedule_view);
		setupBackground(view);
		adapter = new EventAdapter();
		((ListView) view.findViewById(R.id.schedule_list)).setAdapter(adapter);
		isInCalendarView = true;
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isInCalendarView = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		onActivityCreated(savedInstanceState, 0);
	}

	/**
	 * Sets the schedule type and lists the events. The events come from the local content, so
	 * there is no cache for maxCacheAge to limit.
	 */
	public void onActivityCreated(Bundle savedInstanceState, int maxCacheAge) {
		super.onActivityCreated(savedInstanceState);
		setScheduleType();
		refreshSchedule();
	}

	/** Reloads the events of the schedule type, then applies the age rule and the filters. */
	public void refreshSchedule() {
		List<Event> events = new ArrayList<Event>();
		if ("myschedule".equalsIgnoreCase(scheduleType)) {
			List<Integer> ids = new ArrayList<Integer>();
			for (String id : getMySchedule())
				ids.add(Integer.valueOf(id));
			Collections.sort(ids);
			for (Integer id : ids) {
				Item item = ItemManager.getItemForId(id);
				if (item.getId() != 0)
					events.add(new Event(item));
			}
			// Stable sort: events with the same start keep item id order; undated ones go last.
			Collections.sort(events, new Comparator<Event>() {
				@Override
				public int compare(Event a, Event b) {
					if (a.getStart() == null || b.getStart() == null)
						return (a.getStart() == null ? 1 : 0) - (b.getStart() == null ? 1 : 0);
					return a.getStart().compareTo(b.getStart());
				}
			});
		} else {
			for (Item item : ItemManager.getMenuItems(rootId)) {
				if ("event".equalsIgnoreCase(item.getItemType()))
					events.add(new Event(item));
			}
		}

		int numDays = getNumDays();
		Calendar cutoff = Calendar.getInstance();
		if (numDays >= 0)
			cutoff.add(Calendar.DAY_OF_YEAR, -numDays);

		allEvents.clear();
		myEvents.clear();
		for (Event event : events) {
			if (event.getStart() != null && event.getStart().before(cutoff.getTime()))
				continue;
			allEvents.add(event);
			if (matchesFilters(event))
				myEvents.add(event);
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private boolean matchesFilters(Event event) {
		boolean keywordMatch = selectedKeywords.isEmpty();
		for (String keyword : event.getKeywords()) {
			if (selectedKeywords.contains(keyword))
				keywordMatch = true;
		}
		return keywordMatch && (selectedLocationIds.isEmpty() || selectedLocationIds.contains(event.getLocationId()));
	}

	private static SharedPreferences getPrefs() {
		return LibraryApplication.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static Set<String> getMySchedule() {
		return new HashSet<String>(getPrefs().getStringSet(PREFS, new HashSet<String>()));
	}

	private void setInMySchedule(Event event, boolean add) {
		Set<String> ids = getMySchedule();
		if (add) {
			ids.add(String.valueOf(event.getItemId()));
			getPrefs().edit().putStringSet(PREFS, ids).apply();
			AnalyticsManager.addMyScheduleEvent(getActivity(), event);
		} else {
			ids.remove(String.valueOf(event.getItemId()));
			getPrefs().edit().putStringSet(PREFS, ids).apply();
			AnalyticsManager.removeMyScheduleEvent(event);
			// My Schedule drops a removed event at once.
			if ("myschedule".equalsIgnoreCase(scheduleType))
				refreshSchedule();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_calendar, menu);
		// Sharing belongs to My Schedule, whose fragment builds its own menu.
		menu.findItem(R.id.menuitem_share).setVisible(false);
		menu.findItem(R.id.menuitem_mysched).setVisible(findMyScheduleItem(ItemManager.getRootItems()) != null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menuitem_mysched) {
			Item mySchedule = findMyScheduleItem(ItemManager.getRootItems());
			if (mySchedule != null)
				navManager.handleItemClickAndLoadActivity(getActivity(), 0, mySchedule);
			return true;
		} else if (id == R.id.menuitem_filter) {
			showKeywordFilter();
			return true;
		} else if (id == R.id.menuitem_locations) {
			showLocationFilter();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The first "myschedule" item, depth first in content order, or null. */
	private static Item findMyScheduleItem(List<Item> items) {
		for (Item item : items) {
			if ("myschedule".equalsIgnoreCase(item.getItemType()))
				return item;
			Item found = findMyScheduleItem(ItemManager.getMenuItems(item.getId()));
			if (found != null)
				return found;
		}
		return null;
	}

	/** Rows are the keywords of the listed schedule, in order of first use. */
	private void showKeywordFilter() {
		List<String> allKeywords = new ArrayList<String>();
		for (Event event : allEvents) {
			for (String keyword : event.getKeywords()) {
				if (!allKeywords.contains(keyword))
					allKeywords.add(keyword);
			}
		}
		final KeywordFilterArrayAdapter filterAdapter = new KeywordFilterArrayAdapter(getActivity(),
				R.layout.filter_list_item, selectedKeywords, allKeywords);
		View view = inflateFilterView(filterAdapter);
		AmpButton clearButton = (AmpButton) view.findViewById(R.id.clear_filter_button);
		filterAdapter.setClearFilterButton(clearButton);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterAdapter.clearAllCheckboxes();
				filterAdapter.updateClearAllButtonState();
			}
		});
		showFilterDialog(R.string.schedule_filter_title, view, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedKeywords.clear();
				for (KeywordFilterArrayAdapter.KeywordFilterItem row : filterAdapter.getKeywordFilterItems()) {
					if (row.selected)
						selectedKeywords.add(row.keyword);
				}
				refreshSchedule();
			}
		});
	}

	/** Rows are all locations, in LocationInfoManager's order. */
	private void showLocationFilter() {
		final List<Integer> allLocationIds = LocationInfoManager.getAllLocationIds();
		final LocationFilterArrayAdapter filterAdapter = new LocationFilterArrayAdapter(getActivity(),
				R.layout.filter_list_item, selectedLocationIds, allLocationIds);
		View view = inflateFilterView(filterAdapter);
		AmpButton clearButton = (AmpButton) view.findViewById(R.id.clear_filter_button);
		filterAdapter.setClearFilterButton(clearButton);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterAdapter.clearAllCheckboxes();
				filterAdapter.updateClearAllButtonState();
			}
		});
		showFilterDialog(R.string.schedule_locations_title, view, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedLocationIds.clear();
				// Rows follow allLocationIds, so a row's position gives its location id.
				List<LocationFilterArrayAdapter.LocationFilterItem> rows = filterAdapter.getLocationFilterItems();
				for (int i = 0; i < rows.size(); i++) {
					if (rows.get(i).selected)
						selectedLocationIds.add(allLocationIds.get(i));
				}
				refreshSchedule();
			}
		});
	}

	private View inflateFilterView(ListAdapter filterAdapter) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.filter_dialog, null);
		((ListView) view.findViewById(R.id.filter_list)).setAdapter(filterAdapter);
		setupButtonColors((AmpButton) view.findViewById(R.id.clear_filter_button));
		return view;
	}

	private void showFilterDialog(int titleId, View view, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(getActivity())
				.setTitle(titleId)
				.setView(view)
				.setPositiveButton(R.string.ok, onOk)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/** Rows of myEvents: name, date and time, location, and the My Schedule toggle. */
	private class EventAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return myEvents.size();
		}

		@Override
		public Object getItem(int position) {
			return myEvents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return myEvents.get(position).getItemId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_row, parent, false);
				setTextColor((TextView) convertView.findViewById(R.id.event_name));
				setTextColor((TextView) convertView.findViewById(R.id.event_datetime));
				setTextColor((TextView) convertView.findViewById(R.id.event_location));
			}
			final Event event = myEvents.get(position);
			String date = event.getStartDateString() == null ? "" : event.getStartDateString();
			String time = event.getStartTimeString() == null ? "" : event.getStartTimeString();
			((TextView) convertView.findViewById(R.id.event_name)).setText(event.getName());
			((TextView) convertView.findViewById(R.id.event_datetime)).setText((date + " " + time).trim());
			((TextView) convertView.findViewById(R.id.event_location)).setText(event.getLocationName());

			final CheckBox toggle = (CheckBox) convertView.findViewById(R.id.event_mysched);
			toggle.setChecked(getMySchedule().contains(String.valueOf(event.getItemId())));
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setInMySchedule(event, toggle.isChecked());
				}
			});
			return convertView;
		}
	}
}
