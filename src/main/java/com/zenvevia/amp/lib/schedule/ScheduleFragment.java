package com.zenvevia.amp.lib.schedule;

import com.zenvevia.amp.lib.R;

/**
 * Lists the events of a schedule item.
 */
public class ScheduleFragment extends AbstractScheduleFragment {

	@Override
	public void setScheduleType() {
		setScheduleType("schedule");
	}

	/**
	 * Same rule as My Schedule: -1 (started events hidden) when old events are hidden, otherwise
	 * the schedule_num_days resource.
	 */
	@Override
	public int getNumDays() {
		int numDays = -1;
		boolean hideOldEvents = getResources().getBoolean(R.bool.hide_old_events);
		if (!hideOldEvents)
			numDays = Integer.parseInt(getResources().getString(R.string.schedule_num_days));

		return numDays;
	}
}
