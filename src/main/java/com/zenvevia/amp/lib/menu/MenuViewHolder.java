package com.zenvevia.amp.lib.menu;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * The views of one menu row (R.layout.cell_menu), kept as the row's tag by MenuAdapter.
 */
public class MenuViewHolder
{
    public TextView text;
    public ImageView icon;
    public ImageView nextarrow;
    public ImageView icon_play_iv;
    public TextView link;
    public ImageButton mfavorite;
    public ToggleButton favorite;
}
