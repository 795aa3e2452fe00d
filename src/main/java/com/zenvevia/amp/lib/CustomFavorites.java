package com.zenvevia.amp.lib;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.zenvevia.amp.lib.util.Utils;

/**
 * The favourite star icons the app domain names: "FavoriteIcon" and "UnFavoriteIcon" hold drawable
 * resource names. Each getter returns null when its icon is not named or not found.
 */
public class CustomFavorites
{
    private static final CustomFavorites instance = new CustomFavorites();

    public static CustomFavorites getInstance()
    {
        return instance;
    }

    public Drawable getFav()
    {
        return getIcon("FavoriteIcon");
    }

    public Drawable getUnFav()
    {
        return getIcon("UnFavoriteIcon");
    }

    private Drawable getIcon(String key)
    {
        String name = LibraryApplication.getAppDomainSetting(key);
        if (Utils.isNullOrEmpty(name))
        {
            return null;
        }
        int res = AppDomain.getResID(LibraryApplication.context, name, "drawable");
        return res == 0 ? null : ContextCompat.getDrawable(LibraryApplication.context, res);
    }
}
