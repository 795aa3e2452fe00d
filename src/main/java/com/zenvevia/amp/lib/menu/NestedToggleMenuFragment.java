package com.zenvevia.amp.lib.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpFragment;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A toggle menu inside a tab: the nested item's children, those that have a page or are toggle
 * menus themselves, as tabs of their own.
 */
public class NestedToggleMenuFragment extends AmpFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.nested_toggle_menu);
		final List<Item> pageItems = new ArrayList<Item>();
		for (Item child : ItemManager.getMenuItemsNoHeaders(rootId)) {
			Intent intent = getPageIntent(child);
			if (intent != null && navManager.getFragment(intent) != null) {
				pageItems.add(child);
			}
		}

		// Several nested menus can live in one pager, so each pager gets an id of its own.
		ViewPager pager = (ViewPager) view.findViewById(R.id.nested_pager);
		pager.setId(View.generateViewId());
		pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return navManager.getFragment(getPageIntent(pageItems.get(position)));
			}

			@Override
			public int getCount() {
				return pageItems.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return pageItems.get(position).getName();
			}
		});
		((TabLayout) view.findViewById(R.id.nested_tab_layout)).setupWithViewPager(pager);
		setupBackground(view);
		return view;
	}

	/**
	 * The child's intent; a toggle-menu child becomes a nested toggle menu, as in ToggleMenuActivity's tabs.
	 */
	private Intent getPageIntent(Item child) {
		Intent intent = navManager.getIntentForItem(child);
		if (intent != null && intent.getComponent().getClassName().equals(ToggleMenuActivity.class.getName())) {
			intent.setClass(LibraryApplication.context, NestedToggleMenuActivity.class);
		}
		return intent;
	}
}
