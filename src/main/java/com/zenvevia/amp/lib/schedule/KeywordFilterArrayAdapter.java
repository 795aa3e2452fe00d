/*
 * Shows one checkbox row per keyword, remembers which keywords are ticked, and keeps an optional
 * clear button enabled only while at least one is ticked. The constructor builds the item list,
 * and getView binds each row to its item. A click writes the checkbox state back into the bound
 * item and then rechecks the button. clearAllCheckboxes unticks every item and redraws the rows,
 * and callers read the result through getKeywordFilterItems.
 */
package com.zenvevia.amp.lib.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.button.AmpButton;
import com.zenvevia.amp.lib.map.AmpLocation;

import java.util.ArrayList;
import java.util.List;

class KeywordFilterArrayAdapter extends ArrayAdapter<AmpLocation> {
	/**
	 * Holds the mutable selection state of one keyword row; the click listener and
	 * clearAllCheckboxes change selected in place.
	 */
	public class KeywordFilterItem {
		String keyword;
		boolean selected;
		KeywordFilterItem(String keyword, boolean selected) {
			this.keyword = keyword;
			this.selected = selected;
		}
	}

	private Context context;
	/**
	 * Holds one entry per allKeywords element, in that order; getCount and getView index into it,
	 * so row n always shows the n-th keyword.
	 */
	List<KeywordFilterItem> keywordFilterItems = new ArrayList<KeywordFilterArrayAdapter.KeywordFilterItem>();
	/**
	 * Stays null until setClearFilterButton is called, and updateClearAllButtonState skips it
	 * while it is null.
	 */
	private AmpButton clearFilterButton;

	public KeywordFilterArrayAdapter(Context context, int resource, List<String> selectedKeywords, List<String> allKeywords) {
		super(context, resource);

		this.context = context;

		for (String keyword : allKeywords) {
			// Matching uses contains, so selected keywords absent from allKeywords are dropped;
			// with all [a,b,c] and selected [b,x] the rows are a off, b on, c off.
			boolean setSelected = selectedKeywords.contains(keyword);
			this.keywordFilterItems.add(new KeywordFilterItem(keyword, setSelected));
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
					// Reads the item from the checkbox tag rather than a captured position,
					// because a recycled row may now show a different item.
					KeywordFilterItem keywordFilterItem = (KeywordFilterItem)cb.getTag();
					keywordFilterItem.selected = cb.isChecked();

					updateClearAllButtonState();
				}
			});
		} else
			holder = (ViewHolder)convertView.getTag();


		KeywordFilterItem keywordFilterItem = this.keywordFilterItems.get(position);
		holder.checkBox.setText(keywordFilterItem.keyword);
		holder.checkBox.setChecked(keywordFilterItem.selected);
		// The tag must be rebound on every call, or a recycled row's clicks would update the item
		// it showed before; setChecked above does not fire the click listener, so binding writes
		// nothing back.
		holder.checkBox.setTag(keywordFilterItem);

		return convertView;
	}

	public void clearAllCheckboxes() {
		for (KeywordFilterItem keywordFilterItem : keywordFilterItems) {
			keywordFilterItem.selected = false;
		}

		// Redraws the visible rows unticked; the clear button's enabled state is not touched here.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return keywordFilterItems.size();
	}

	public List<KeywordFilterItem> getKeywordFilterItems() {
		// Returns the adapter's own list, so changes made through it show up in the rows.
		return keywordFilterItems;
	}

	/**
	 * With selected flags [false,true,false] the button is enabled; with all false, or no items at
	 * all, it is disabled.
	 */
	public void updateClearAllButtonState() {
		boolean atLeastOneItemClicked = false;

		for (KeywordFilterItem keywordFilterItem : keywordFilterItems) {
			if (keywordFilterItem.selected) {
				atLeastOneItemClicked = true;
			}
		}

		if (clearFilterButton != null) {
			clearFilterButton.setEnabled(atLeastOneItemClicked);
		}
	}

	public void setClearFilterButton(AmpButton clearFilterButton) {
		this.clearFilterButton = clearFilterButton;
		// Runs at once so the button matches the selections passed to the constructor.
		updateClearAllButtonState();
	}

	public class ViewHolder {
		CheckBox checkBox;
	}

	
}
