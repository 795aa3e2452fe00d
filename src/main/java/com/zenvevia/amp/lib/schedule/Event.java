package com.zenvevia.amp.lib.schedule;

import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One schedule entry, read from an {@code event} item (a child of a {@code schedule} item).
 * Extras of the event item (keys without case):
 * <ul>
 * <li>{@code StartDate}: "yyyy-MM-dd", shown as "M/d" (e.g. "2025-06-01" gives "6/1")</li>
 * <li>{@code StartTime}: "HH:mm", shown as "h:mm a" (e.g. "20:00" gives "8:00 PM")</li>
 * <li>{@code LocationId}: id of a location in content.json; its name is the location name</li>
 * <li>{@code Keywords}: comma-separated keywords, trimmed, empty ones dropped</li>
 * <li>{@code EventId}: the event's own id; the item id when absent</li>
 * </ul>
 * A missing or unparsable date or time gives a null string; the start then has no date (null)
 * or falls at midnight of its date.
 */
public class Event {
	private final int itemId;
	private final int eventId;
	private final String name;
	private final String startDateString;
	private final String startTimeString;
	private final Date start;
	private final int locationId;
	private final String locationName;
	private final List<String> keywords = new ArrayList<String>();

	public Event(Item item) {
		itemId = item.getId();
		name = item.getName();

		String id = item.getItemExtraProperty("EventId");
		eventId = Utils.isNullOrEmpty(id) ? itemId : Integer.parseInt(id.trim());

		String rawDate = item.getItemExtraProperty("StartDate");
		String rawTime = item.getItemExtraProperty("StartTime");
		Date date = parse(rawDate, "yyyy-MM-dd");
		Date time = parse(rawTime, "HH:mm");
		startDateString = date == null ? null : new SimpleDateFormat("M/d", Locale.US).format(date);
		startTimeString = time == null ? null : new SimpleDateFormat("h:mm a", Locale.US).format(time);
		start = date == null ? null : parse(rawDate.trim() + " " + (time == null ? "00:00" : rawTime.trim()), "yyyy-MM-dd HH:mm");

		String location = item.getItemExtraProperty("LocationId");
		locationId = Utils.isNullOrEmpty(location) ? -1 : Integer.parseInt(location.trim());
		AmpLocation ampLocation = locationId < 0 ? null : LocationInfoManager.getLocationForItem(locationId);
		locationName = ampLocation == null ? null : ampLocation.getName();

		String words = item.getItemExtraProperty("Keywords");
		if (words != null) {
			for (String word : words.split(",")) {
				if (word.trim().length() > 0)
					keywords.add(word.trim());
			}
		}
	}

	private static Date parse(String value, String pattern) {
		if (Utils.isNullOrEmpty(value))
			return null;
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(value.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public String getName() {
		return name;
	}

	public int getItemId() {
		return itemId;
	}

	public int getEventId() {
		return eventId;
	}

	public String getStartDateString() {
		return startDateString;
	}

	public String getStartTimeString() {
		return startTimeString;
	}

	/** Start date and time, or null when the event has no date. */
	public Date getStart() {
		return start;
	}

	/** -1 when the event has no location. */
	public int getLocationId() {
		return locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public List<String> getKeywords() {
		return keywords;
	}
}
