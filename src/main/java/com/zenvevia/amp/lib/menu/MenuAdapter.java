/*
 * Turns a list of menu items into list rows, inflating one layout per new row and caching its
 * views in a MenuViewHolder kept as the view's tag. Each row is styled by the formatter, then
 * setupRow sets its text, size and subtitle and, depending on MenuType, a favorites star, a
 * bookmark delete button or a toggle. Tapping a row's icon scans that item's children for a
 * streaming-media entry and takes a numeric track id from the end of its URL. If the running
 * BackgroundAudioService already holds that track, the player screen reopens; otherwise the track
 * is fetched through SCService, saved as JSON in shared preferences, and the service is started.
 * The isServiceStarted flag is shared by all rows, and getView relies on the layout, list, type
 * and activity that an init overload sets.
 */
package com.zenvevia.amp.lib.menu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvevia.amp.lib.CustomFavorites;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.base.AmpAdapter;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.soundcloud.BackgroundAudioService;
import com.zenvevia.amp.lib.soundcloud.SCService;
import com.zenvevia.amp.lib.soundcloud.SoundCloud;
import com.zenvevia.amp.lib.soundcloud.SoundCloudPlayerActivity;
import com.zenvevia.amp.lib.soundcloud.Track;
import com.zenvevia.amp.lib.util.Utils;
import com.zenvevia.amp.lib.web.Bookmark;
import com.google.gson.Gson;

import java.util.List;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MenuAdapter extends AmpAdapter
{
    public static final String TAG = "Head-MenuAdapter";
    /**
     * Name of the preferences file that holds the current track as JSON under "Track", plus the
     * player flag below.
     */
    public static final String PREFS_SOUND_CLOUD = "PREFS_SOUND_CLOUD";
    /**
     * Key of the boolean set to true each time a fetched track is stored, just before the audio
     * service starts.
     */
    public static final String PREFS_SHOW_SOUND_CLOUD_PLAYER = "SoundCloudPlayer";


    /**
     * Only hands the activity to the base adapter, so one of the init overloads still has to run
     * before rows are shown.
     */
    @Inject
    public MenuAdapter(Activity ctx)
    {
        super(ctx);
    }

    /**
     * Layout inflated for each new row; the shorter init overloads pass R.layout.cell_menu.
     */
    private int layoutId;

    /**
     * Held by reference: getCount treats null as empty, while getItem, getView and remove index
     * into it directly.
     */
    protected List<Item> items;

    /**
     * ITEM and FAVORITE rows get the star and formatter images, BOOKMARK rows get a link line and
     * delete button, and FAVORITE without the star uses a ToggleButton; SURVEY rows get only the
     * shared text, size and subtitle handling.
     */
    public static enum MenuType
    {
        ITEM, SURVEY, BOOKMARK, FAVORITE
    }

    private MenuType menuType;

    /**
     * Same as the four-argument form, then keeps the delegate that receives delete taps on
     * bookmark rows.
     */
    public void init(Activity activity, Item item, List<Item> list, MenuType type, BookmarkDelegate delegate)
    {
        init(activity, item, list, type, R.layout.cell_menu);
        this.bookmarkDelegate = delegate;
    }

    public void init(Activity activity, Item item, List<Item> list, MenuType type)
    {
        init(activity, item, list, type, R.layout.cell_menu);
    }

    /**
     * The caller's list is stored, not copied, so remove() also changes the caller's list.
     */
    public void init(Activity activity, Item item, List<Item> list, MenuType type, int layoutId)
    {
        super.init(item);
        setLayoutId(layoutId);
        this.items = list;
        setMenuType(type);
        this.activity = activity;
    }

    /**
     * Replaces the whole list and asks attached views to redraw.
     */
    public void update(List<Item> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    public static abstract class Row
    {
    }

    public static final class RowItem extends Row
    {
        public final String text;

        public RowItem(final String text)
        {
            this.text = text;
        }
    }

    public static final class Section extends Row
    {
        public final String text;

        public Section(final String text)
        {
            this.text = text;
        }
    }

    private List<Row> rows;

    public void setRows(List<Row> rows)
    {
        this.rows = rows;
    }

    @Override
    public int getCount()
    {
        return items != null ? items.size() : 0;
    }

    // 2 because there are two views, normal and section
    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        return (getItem(position) instanceof Section ? 1 : 0);
    }

    /**
     * The position is used as the id, so ids shift after update() or remove().
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Does not notify observers itself, so the list on screen changes only after the next
     * notifyDataSetChanged.
     */
    public void remove(int index)
    {
        if (items.size() > 0)
        {
            items.remove(index);
        }
    }

    /**
     * Shared by every row's icon listener: set on the first tap and cleared on each exit path (bad
     * id, running service, fetch success or failure, plain navigation, no children), so taps made
     * in between are ignored.
     */
    private boolean isServiceStarted;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final Item row = items.get(position);
        final MenuViewHolder menuHolder;

        // Views are looked up only for a new row; a recycled view reuses the holder in its tag,
        // which is why each later setter must set both states.
        if (convertView == null)
        {
            convertView = getInflater().inflate(getLayoutId(), null);
            menuHolder = new MenuViewHolder();
            menuHolder.text = ((TextView) convertView.findViewById(R.id.name));
            menuHolder.icon = ((ImageView) convertView.findViewById(R.id.image));
            menuHolder.nextarrow = (ImageView) convertView.findViewById(R.id.nextarrow);
            menuHolder.icon_play_iv = (ImageView) convertView.findViewById(R.id.image_play_iv);
            menuHolder.link = ((TextView) convertView.findViewById(R.id.link));

            // With favorites on, R.id.favorite is used as an ImageButton and made non-focusable so
            // the list row still receives item clicks while the star stays clickable.
            if (faved)
            {
                menuHolder.mfavorite = ((ImageButton) convertView
                        .findViewById(R.id.favorite));
                menuHolder.mfavorite.setFocusable(false);
                menuHolder.mfavorite.setFocusableInTouchMode(false);
                menuHolder.mfavorite.setClickable(true);
            }

            if (getMenuType() == MenuType.BOOKMARK)
            {
                menuHolder.link = ((TextView) convertView.findViewById(R.id.link));
                LinearLayout menubar = ((LinearLayout) convertView
                        .findViewById(R.id.menubar));
                menubar.setLayoutParams(new LinearLayout.LayoutParams(220,
                        ViewGroup.LayoutParams.FILL_PARENT, 1));
            }
            else if (getMenuType() == MenuType.FAVORITE && !faved)
            {
                // With favorites enabled the same view is the image button star above.
                menuHolder.favorite = (ToggleButton) convertView
                        .findViewById(R.id.favorite);
            }

            convertView.setTag(menuHolder);
        }
        else
        {
            menuHolder = (MenuViewHolder) convertView.getTag();
        }

        // The view the formatter returns replaces convertView and is the one returned to the list.
        convertView = getFormatter().setupRowStyling(convertView, row, menuHolder);

        // INVISIBLE rather than GONE keeps the row layout the same whether or not the item
        // streams.
        if (row.getItemExtraPropertyBool("HasStreamingMedia", false))
        {
            menuHolder.icon_play_iv.setVisibility(View.VISIBLE);
        }
        else
        {
            menuHolder.icon_play_iv.setVisibility(View.INVISIBLE);
        }
        // SoundCloudPlayer shape click listener
        menuHolder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(!isServiceStarted){
                    isServiceStarted = true;
                    boolean hasStreamingMedia = false;
                    String streamingMediaUrl = "";
                    final int itemId = row.getId();
                    // streamingMediaUrl is read from each child before its type is checked, so
                    // after the loop it holds the first "streamingmedia" child's URL, or the last
                    // child's URL when none matches.
                    List<Item> menuItems = ItemManager.getMenuItems(itemId);
                    if (menuItems != null) {
                        for (int i = 0; i < menuItems.size(); i++) {
                            Item item = menuItems.get(i);
                            streamingMediaUrl = item
                                    .getItemExtraProperty("StreamingMediaUrl");
                            // Children with a null or empty type are skipped without a comparison,
                            // which keeps equalsIgnoreCase off a null.
                            if (Utils.isNullOrEmpty(item.getItemType())) {
                            } else if (item.getItemType().equalsIgnoreCase("streamingmedia")) {
                                hasStreamingMedia = true;
                                break;
                            }
                        }
                        // make sure server sends sound cloud streaming url (don't open icon)
                        if (hasStreamingMedia && (!Utils.isNullOrEmpty(streamingMediaUrl))) {
                            // The id is the text after the last '/': ".../tracks/12345" gives
                            // 12345, and a URL with no '/' is parsed whole. Text that is not an
                            // int, or overflows, throws and leaves -1, which shows the error
                            // alert.
                            int trackId = -1;
                            try {
                                // soundcloud track id
                                trackId = Integer.parseInt(streamingMediaUrl.substring(streamingMediaUrl.lastIndexOf("/") + 1));
                            } catch(Exception e) {}
                            
                            if (trackId == -1) {
                                isServiceStarted = false;
                                showAlert();
                                return;
                            }
                            // Both are final so the asynchronous callback below can use them.
                            final SharedPreferences mPrefs = activity.getSharedPreferences(PREFS_SOUND_CLOUD, Context.MODE_PRIVATE);
                            final Intent intent = new Intent(activity, BackgroundAudioService.class);

                            // With the service already running, the stored track is compared by
                            // id: the same track only reopens the player with this item's id,
                            // while a different one stops the service and falls through to fetch
                            // the new track.
                            if (isMyServiceRunning(BackgroundAudioService.class, activity)) {
                                isServiceStarted = false;
                                Gson gson = new Gson();
                                String json = mPrefs.getString("Track", "");
                                Track track = gson.fromJson(json, Track.class);

                                // match track ids
                                if (track.getID() == trackId) {
                                    // open SoundCloudPlayerActivity
                                    Intent playerIntent = new Intent(activity, SoundCloudPlayerActivity.class);
                                    playerIntent.putExtra("INTENT_EXTRA_SHOWN_FROM_ITEM", itemId);
                                    activity.startActivity(playerIntent);
                                    return;
                                }
                                activity.stopService(intent);
                            }
                            // The fetch is asynchronous; both callbacks clear the guard, and
                            // failure shows the same alert as a bad id.
                            SCService scService = SoundCloud.getService();
                            scService.getTrack(trackId, LibraryApplication.SOUND_CLOUD_CLIENT_ID, new Callback<Track>() {
                                @Override
                                public void success(Track track, Response response) {
                                    isServiceStarted = false;
                        
                                    // The item id is stored on the track, and the JSON is written
                                    // with a synchronous commit; it is what the running-service
                                    // check above reads back on a later tap.
                                    track.setItemId(itemId);
                                    SharedPreferences.Editor prefsEditor = mPrefs.edit();
                                    Gson gson = new Gson();
                                    String json = gson.toJson(track);
                                    prefsEditor.putString("Track", json);
                                    prefsEditor.putBoolean(PREFS_SHOW_SOUND_CLOUD_PLAYER, true);
                                    prefsEditor.commit();
                        
                                    // start the audio service with the stream url
                                    intent.putExtra("INTENT_EXTRA_URL", track.getStreamURL() + "?client_id=" +
                                            LibraryApplication.SOUND_CLOUD_CLIENT_ID);
                                    activity.startService(intent);
                                    // refresh the options menu
                                    activity.invalidateOptionsMenu();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    isServiceStarted = false;
                                    showAlert();
                                }
                            });
                        } else {
                            // Also reached when a streaming child exists but its URL is empty.
                            isServiceStarted = false;
                            // handle item click and load new activity
                            LibraryApplication.getNavigationManager().handleItemClickAndLoadActivity(activity, 0,
                                    ItemManager.getItemForId(itemId));
                        }
                    } else {
                        // Without a child list the tap only releases the guard.
                        isServiceStarted = false;
                    }
                }

            }

        });

        // set up image drawables here
        setupRow(row, menuHolder, position);
        return convertView;
    }

    /**
     * Non-cancelable dialog whose OK button just dismisses it; used for an unparseable track id
     * and a failed fetch.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(
                R.string.soundcloud_error_title));
        builder.setMessage(activity.getResources().getString(
                R.string.soundcloud_error_message));
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Matches by fully qualified class name against the services the platform reports; static, so
     * it needs no adapter instance.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs last in getView on both new and recycled views, so each setting here is applied on
     * every bind; protected so subclasses can replace it.
     */
    protected void setupRow(final Item row, final MenuViewHolder menuHolder, final int position)
    {
        // Regardless of its type, we will always be putting this in a TextView,
        // so we should just know that.
        menuHolder.text.setText(row.getName());
        menuHolder.text.setTextColor(getFormatter().getTextColor(row));

        // Set the font point size if the menu settings are set.
        if (LibraryApplication.getAppDomainSettingInt("MenuSizeLarge", -1) != -1)
            handleTextSize(menuHolder.text);

        getFormatter().setupInAppProductRow(row, menuHolder.text);

        // When faved is false, no star is touched here and only the formatter's images are set.
        if (getMenuType() == MenuType.ITEM || getMenuType() == MenuType.FAVORITE)
        {
            if(faved){
                // The star state is read from ItemManager on every bind, so a recycled view shows
                // the current row's state; custom icons are set as the image drawable, the
                // defaults as the background.
                if(hasCustomIcons){

                    if(ItemManager.itemIsFavorite(row.getId()))
                        menuHolder.mfavorite.setImageDrawable(CustomFavorites.getInstance().getFav());
                    else
                        menuHolder.mfavorite.setImageDrawable(CustomFavorites.getInstance().getUnFav());

                }else{
                    if(ItemManager.itemIsFavorite(row.getId()))
                        menuHolder.mfavorite.setBackgroundResource(R.mipmap.favorite);
                    else
                        menuHolder.mfavorite.setBackgroundResource(R.mipmap.un_favorite);
                }
                menuHolder.mfavorite.setVisibility(View.VISIBLE);
                // The listener is replaced on each bind, so it always acts on the row now shown.
                setFavoriteListener(menuHolder.mfavorite, row);
            }


            // Set the image drawables for next arrow, item icon, or survey
            // icon.
            getFormatter().setupRowImages(row, menuHolder.icon, menuHolder.nextarrow, position);
        }
        else if (getMenuType() == MenuType.BOOKMARK)
        {
            // Bookmark rows drop the icon, turn the next arrow into a delete button and show the
            // URL; the cast means a bookmark list must hold Bookmark items.
            menuHolder.icon.setImageDrawable(null);
            menuHolder.nextarrow.setImageResource(R.drawable.delete_btn);
            menuHolder.icon.setVisibility(View.GONE);
            menuHolder.link.setVisibility(View.VISIBLE);
            menuHolder.link.setText(((Bookmark) row).getUrl());
            menuHolder.nextarrow.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Without a delegate the tap does nothing; position is the one captured when
                    // this view was last bound.
                    if (MenuAdapter.this.bookmarkDelegate != null)
                    {
                        MenuAdapter.this.bookmarkDelegate.toggleBookmark(position);
                    }
                }
            });
        }

        // Blank labels keep the ToggleButton from showing its default ON/OFF text.
        if (getMenuType() == MenuType.FAVORITE && !faved)
        {
            menuHolder.favorite.setText("   ");
            menuHolder.favorite.setTextOn("   ");
            menuHolder.favorite.setTextOff("   ");
            menuHolder.favorite.setVisibility(View.VISIBLE);
        }

        String itemSubtitle = SettingsManager.getStringSetting(
                row.getId(), "Subtitle", "");
        // With a subtitle, the title is kept to one line so that both fit. Without one, the title
        // may use two lines and the link is hidden and cleared, so a recycled view keeps no
        // earlier text. Bookmark rows keep the URL shown in their link.
        if (!Utils.isNullOrEmpty(itemSubtitle) && menuHolder.link != null)
        {
            menuHolder.link.setTextColor(getFormatter().getTextColor(row));
            menuHolder.link.setVisibility(View.VISIBLE);
            menuHolder.link.setText(itemSubtitle);
            menuHolder.text.setMaxLines(1);
            menuHolder.text.setSingleLine();
        }
        else
        {
            menuHolder.text.setMaxLines(2);
            if (menuHolder.link != null && getMenuType() != MenuType.BOOKMARK)
            {
                menuHolder.link.setVisibility(View.GONE);
                menuHolder.link.setText("");
            }
        }
    }

    /**
     * Set only by the five-argument init; null means delete taps on bookmark rows do nothing.
     */
    private BookmarkDelegate bookmarkDelegate;

    /**
     * Receives the adapter position of the bookmark row whose delete button was tapped.
     */
    public interface BookmarkDelegate
    {
        public void toggleBookmark(int position);
    }



    /**
     * invalidateOptionsMenu only schedules a rebuild, so the favorite change made right after it
     * is in place when the menu is prepared again.
     */
    private void setFavoriteListener(final ImageButton favorite, final Item row){

        favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                activity.invalidateOptionsMenu();
                setCurrentRowAndButton(favorite, row);
            }
        });
    }

    /**
     * Flips the row's favorite state in ItemManager, swaps the star to match, and logs the row
     * name; e.g. a row that is not yet a favorite gets the filled star, setFavorite(id, true) and
     * a "Favorites_Add" event.
     */
    private void setCurrentRowAndButton(final ImageButton b, final Item row){

        int rId = row.getId();
        boolean isFave = ItemManager.itemIsFavorite(rId);

        if(isFave){

            if(hasCustomIcons){
                b.setImageDrawable(CustomFavorites.getInstance().getUnFav());
                ItemManager.setFavorite(rId, false);

            }else{
                b.setBackgroundResource(R.mipmap.un_favorite);
                ItemManager.setFavorite(rId, false);
            }
            AnalyticsManager.sharedInstance.logEvent(row.getName(), "Favorites_Remove");

        }else{

            if(hasCustomIcons){
                b.setImageDrawable(CustomFavorites.getInstance().getFav());
                ItemManager.setFavorite(rId, true);
            }else{
                b.setBackgroundResource(R.mipmap.favorite);
                ItemManager.setFavorite(rId, true);
            }
            AnalyticsManager.sharedInstance.logEvent(row.getName(), "Favorites_Add");
        }

    }

    /**
     * Reads the user's choice from "ttt_prefs" (default "medium") and maps it to the matching
     * domain setting; an unknown choice or a missing setting leaves the size unchanged, and the
     * int is applied in scaled pixels.
     */
    private void handleTextSize(TextView textView)
    {
        SharedPreferences prefs = getContext().getSharedPreferences("ttt_prefs",
                Context.MODE_PRIVATE);
        String selectedText = prefs.getString("savedTextOption", "medium");
        int textSize = -1;
        if (selectedText.equals("small"))
        {
            textSize = LibraryApplication.getAppDomainSettingInt("MenuSizeSmall", -1);
        }
        else if (selectedText.equals("medium"))
        {
            textSize = LibraryApplication.getAppDomainSettingInt("MenuSizeMedium", -1);
        }
        else if (selectedText.equals("large"))
        {
            textSize = LibraryApplication.getAppDomainSettingInt("MenuSizeLarge", -1);
        }

        if (textSize != -1)
            textView.setTextSize(textSize);
    }

    public int getLayoutId()
    {
        return layoutId;
    }

    /**
     * Affects only views inflated afterwards; recycled rows keep the layout they were built with.
     */
    public void setLayoutId(int layoutId)
    {
        this.layoutId = layoutId;
    }

    public MenuType getMenuType()
    {
        return menuType;
    }

    /**
     * Changing the type after rows exist leaves recycled views with holders built for the old
     * type, since holder fields are looked up only for new views.
     */
    public void setMenuType(MenuType menuType)
    {
        this.menuType = menuType;
    }

}
