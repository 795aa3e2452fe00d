package com.zenvevia.amp.lib.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevia.amp.lib.CustomFavorites;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.menu.MenuViewHolder;
import com.zenvevia.amp.lib.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the list adapters. It keeps the host activity, whether the menu item allows favourites
 * ("hasfavoritableitems") and whether the app domain names custom favourite icons, and it hands
 * out the row formatter that styles rows from the settings.
 */
public abstract class AmpAdapter extends BaseAdapter
{
    protected Activity activity;
    protected boolean faved;
    protected boolean hasCustomIcons;

    private final RowFormatter formatter = new RowFormatter();

    public AmpAdapter(Activity activity)
    {
        this.activity = activity;
    }

    public void init(Item item)
    {
        faved = item.getItemExtraPropertyBool("hasfavoritableitems", false);
        hasCustomIcons = CustomFavorites.getInstance().getFav() != null
                && CustomFavorites.getInstance().getUnFav() != null;
    }

    public LayoutInflater getInflater()
    {
        return LayoutInflater.from(activity);
    }

    public Context getContext()
    {
        return activity;
    }

    public RowFormatter getFormatter()
    {
        return formatter;
    }

    /** Looks a setting up in the item's extras first, then in the app domain; null when neither has it. */
    private static String getSetting(Item item, String key)
    {
        String value = item.getItemExtraProperty(key);
        if (Utils.isNullOrEmpty(value))
        {
            value = LibraryApplication.getAppDomainSetting(key);
        }
        return Utils.isNullOrEmpty(value) ? null : value;
    }

    /**
     * Styles menu rows: background and text colours, product labels and the row images.
     */
    public class RowFormatter
    {
        /** Colours the row background with "CellBackgroundColor" when set; returns the row. */
        public View setupRowStyling(View row, Item item, MenuViewHolder holder)
        {
            String color = getSetting(item, "CellBackgroundColor");
            if (color != null)
            {
                row.setBackgroundColor(ColorService.getColorInt(color));
            }
            return row;
        }

        /** "ItemTextColor" of the item, else of the app domain, else the text_color resource. */
        public int getTextColor(Item item)
        {
            String color = getSetting(item, "ItemTextColor");
            if (color != null)
            {
                return ColorService.getColorInt(color);
            }
            return activity.getResources().getColor(R.drawable.text_color);
        }

        /** Nothing is sold here: a product row only shows its "ProductPrice" after the name. */
        public void setupInAppProductRow(Item item, TextView text)
        {
            String price = item.getItemExtraProperty("ProductPrice");
            if (!Utils.isNullOrEmpty(price))
            {
                text.setText(item.getName() + " (" + price + ")");
            }
        }

        /**
         * Shows the item's "icon" image (any UIL address, e.g. assets://...) or hides the icon;
         * shows the next arrow when the item opens a screen.
         */
        public void setupRowImages(Item item, ImageView icon, ImageView nextArrow, int position)
        {
            String iconPath = item.getItemExtraProperty("icon");
            if (Utils.isNullOrEmpty(iconPath))
            {
                icon.setImageDrawable(null);
                icon.setVisibility(View.GONE);
            }
            else
            {
                icon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(iconPath, icon);
            }
            boolean opensScreen = LibraryApplication.getNavigationManager().getIntentForItem(item) != null;
            nextArrow.setVisibility(opensScreen ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
