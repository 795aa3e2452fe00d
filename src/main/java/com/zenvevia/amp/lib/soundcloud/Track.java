package com.zenvevia.amp.lib.soundcloud;

import com.google.gson.annotations.SerializedName;

/**
 * A SoundCloud track as the API returns it, plus the id of the menu item it was started from.
 */
public class Track
{
    private int id;
    private String title;
    @SerializedName("stream_url")
    private String streamUrl;
    private int itemId;

    public int getID()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getStreamURL()
    {
        return streamUrl;
    }

    public int getItemId()
    {
        return itemId;
    }

    public void setItemId(int itemId)
    {
        this.itemId = itemId;
    }
}
