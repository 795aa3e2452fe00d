package com.zenvevia.amp.lib.locations;

import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.map.AmpLocation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the named places of the content: the "locations" array of content.json, objects
 * {id, name, latitude, longitude}.
 */
public class LocationInfoManager {

    /**
     * @return the location with this id, or null when the content has none.
     */
    public static AmpLocation getLocationForItem(int locationId) {
        JSONArray locations = getLocations();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.optJSONObject(i);
            if (location.optInt("id") == locationId) {
                return new AmpLocation(location.optString("name"),
                        location.optDouble("latitude"), location.optDouble("longitude"));
            }
        }
        return null;
    }

    /**
     * @return the ids of all locations, in content order.
     */
    public static List<Integer> getAllLocationIds() {
        JSONArray locations = getLocations();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < locations.length(); i++) {
            ids.add(locations.optJSONObject(i).optInt("id"));
        }
        return ids;
    }

    private static JSONArray getLocations() {
        JSONArray locations = ItemManager.getContent().optJSONArray("locations");
        return locations != null ? locations : new JSONArray();
    }
}
