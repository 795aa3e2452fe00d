package com.zenvevia.amp.lib.map.gps_map;

import android.app.Activity;
import android.view.View;

import com.zenvevia.amp.lib.challenge.ChallengeObjectiveDBManager;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.menu.MenuAdapter;
import com.zenvevia.amp.lib.menu.MenuViewHolder;

import java.util.List;

/**
 * The objectives of a challenge as menu rows. With showStatus, each row's link line shows the
 * objective's stored status (PASSED, FAILED, ...), when it has one.
 */
public class ChallengeObjectiveMenuAdapter extends MenuAdapter
{
    private final boolean showStatus;

    public ChallengeObjectiveMenuAdapter(Activity activity, Item challenge, List<Item> objectives, boolean showStatus)
    {
        super(activity);
        this.showStatus = showStatus;
        init(activity, challenge, objectives, MenuType.ITEM);
    }

    @Override
    protected void setupRow(Item row, MenuViewHolder menuHolder, int position)
    {
        super.setupRow(row, menuHolder, position);
        String status = ChallengeObjectiveDBManager.getObjectiveStatusValue(row.getId());
        if (showStatus && status != null)
        {
            menuHolder.link.setVisibility(View.VISIBLE);
            menuHolder.link.setText(status);
        }
    }
}
