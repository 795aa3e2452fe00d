/*
 * Shows the menu for the item whose id is rootId. onCreateView looks the item up, fills the
 * injected adapter from getMenuItems and sends row clicks to the navigation manager. onResume asks
 * getMenuItems again for the same item and updates the adapter with the result.
 */
package com.zenvevia.amp.lib.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpFragment;
import com.zenvevia.amp.lib.di.HasActivityComponent;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.util.Utils;

import java.util.List;

import javax.inject.Inject;

/**
 * The list menu: the children of the menu item, or for a "myfavorites" item the items marked
 * favourite. The list is reloaded on every resume, so favourite changes show. A menu item with
 * content gets the static header above the list.
 */
public class MenuFragment extends AmpFragment
{
    @Inject
    MenuAdapter adapter;

    private Item item;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((HasActivityComponent) getActivity()).getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.menu_view);
        // The item is kept because getMenuItems, called again from onResume, needs its type;
        // onResume follows onCreateView, so the item is set by then.
        item = ItemManager.getItemForId(rootId);
        setupBackground(view);

        adapter.init(getActivity(), item, getMenuItems(), MenuAdapter.MenuType.ITEM);
        ListView listView = (ListView) view.findViewById(R.id.menu_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id)
            {
                // The clicked item comes from the adapter at that position, so clicks follow
                // whatever list the last update gave it.
                navManager.handleItemClickAndLoadActivity(getActivity(), position,
                        (Item) adapter.getItem(position));
            }
        });

        if (!Utils.isNullOrEmpty(item.getContent()))
        {
            setupStaticHeader((ViewGroup) view.findViewById(R.id.menu_list_container), item);
        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        adapter.update(getMenuItems());
    }

    private List<Item> getMenuItems()
    {
        // The type test ignores case, so MyFavorites and myfavorites both list favourites instead
        // of children.
        if ("myfavorites".equalsIgnoreCase(item.getItemType()))
        {
            return ItemManager.getFavoriteItems();
        }
        return ItemManager.getMenuItems(rootId);
    }
}
