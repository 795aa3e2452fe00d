/*
 * Builds and sends page-view reports to the Krux SDK, each gated by boolean flags read from the
 * app domain settings (all default to false). initializeKrux must run first: it starts the SDK and
 * caches whether READ_PHONE_STATE is granted, which addKruxDeviceIdentifier later relies on. Each
 * report goes through the four-argument trackPageView, which fills a page-attribute Bundle with,
 * in order, the device identifier, the global custom attributes from a JSON setting, and the
 * caller's name/value pairs, then hands it to KruxEventAggregator. The favorite, schedule, beacon
 * and generic page-view helpers only decide the page title and attribute pairs before delegating
 * there.
 */
package com.zenvevia.amp.lib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.beacon.AmpBeaconManager;
import com.zenvevia.amp.lib.device.DeviceInfo;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KruxUtils {
    /**
     * Keys looked up in the app domain settings; the *_BOOL keys and KRUX_SETTING_ENABLED gate
     * features, while the *_ID and *_NAME keys hold the attribute names to report under.
     */
    public static final String KRUX_SETTING_BEACONS_NAME = "KruxReportBeaconEventsNameId";
    public static final String KRUX_SETTING_BEACONS_REPORTING_BOOL = "KruxReportBeaconEvents";
    public static final String KRUX_SETTING_BEACONS_ID = "KruxReportBeaconEventsBeaconIdentifierId";
    public static final String KRUX_SETTING_BEACONS_PROXIMITY_EVENT = "KruxReportBeaconEventsProximityEventId";
    public static final String KRUX_SETTING_BEACONS_TIMESTAMP = "KruxReportBeaconEventsTimestampId";
    public static final String KRUX_SETTING_GLOBAL_CUSTOM_ATTRIBUTES_ARRAY_JSON_KEY = "customattributes";
    public static final String KRUX_SETTING_GLOBAL_CUSTOM_ATTRIBUTES_KEY = "KruxGlobalCustomAttributes";
    public static final String KRUX_SETTING_SEND_CUSTOM_ATTRIBUTES_BOOL = "KruxSendCustomAttributes";
    public static final String KRUX_SETTING_ADD_TO_MY_FAVORITES_BOOL = "KruxReportAddToMyFavorites";
    public static final String KRUX_SETTING_ADD_TO_MY_SCHEDULE_BOOL = "KruxReportAddToMySchedule";
    public static final String KRUX_SETTING_ADD_TO_MY_FAVORITES_ATTRIBUTE_ID = "KruxReportAddToMyFavoritesAttributeId";
    public static final String KRUX_SETTING_ADD_TO_MY_SCHEDULE_ATTRIBUTE_ID = "KruxReportAddToMyScheduleAttributeId";
    public static final String KRUX_SETTING_BEACONS_SEND_ID_BOOL = "KruxReportBeaconEventsBeaconIdentifier";
    public static final String KRUX_SETTING_BEACONS_SEND_NAME_BOOL = "KruxReportBeaconEventsName";
    public static final String KRUX_SETTING_BEACONS_SEND_TIMESTAMP_BOOL = "KruxReportBeaconEventsTimestamp";
    public static final String KRUX_SETTING_BEACONS_SEND_PROXIMITY_EVENT_BOOL = "KruxReportBeaconEventsProximityEvent";
    public static final String KRUX_SETTING_ENABLED = "KruxIntegrationEnabled";
    public static final String KRUX_SETTING_SEND_PAGE_VIEW_BOOL = "KruxSendPageView";
    public static final String KRUX_SETTING_DEVICE_IDENTIFIER_NAME = "KruxDeviceIdentifierAttributeName";
    public static final String KRUX_SETTING_DEVICE_IDENTIFIER_VALUE = "KruxDeviceIdentifierValue";
    /**
     * Page title used for every beacon report sent by trackBeaconDetected.
     */
    public static final String KRUX_STRING_BEACON_PAGE_NAME = "Beacon";
    /**
     * Stays false until initializeKrux runs with the integration enabled and a non-null context,
     * so AMPID identifiers are never attached before that.
     */
    private static boolean mHasReadPhoneStatePermissions = false;


    public static boolean kruxIsEnabled() {
        return LibraryApplication.getAppDomainSettingBoolean(KRUX_SETTING_ENABLED, false);
    }

    public static boolean kruxSendPageViewReportEnabled() {
        return LibraryApplication.getAppDomainSettingBoolean(KRUX_SETTING_SEND_PAGE_VIEW_BOOL, false);
    }

    public static boolean kruxSendMyScheduleReportEnabled() {
        return LibraryApplication.getAppDomainSettingBoolean(KRUX_SETTING_ADD_TO_MY_SCHEDULE_BOOL, false);
    }

    public static boolean kruxSendMyFavoriteReportEnabled() {
        return LibraryApplication.getAppDomainSettingBoolean(KRUX_SETTING_ADD_TO_MY_FAVORITES_BOOL, false);
    }

    public static boolean kruxSendBeaconReportsEnabled() {
        return LibraryApplication.getAppDomainSettingBoolean(KRUX_SETTING_BEACONS_REPORTING_BOOL, false);
    }

    public static boolean kruxSendBeaconIDEnabled() {
        return LibraryApplication.getAppDomainSettingBoolean(KRUX_SETTING_BEACONS_SEND_ID_BOOL, false);
    }

    public static boolean kruxSendBeaconNameEnabled() {
        return LibraryApplication.getAppDomainSettingBoolean(KRUX_SETTING_BEACONS_SEND_NAME_BOOL, false);
    }

    public static boolean kruxSendBeaconTimestampEnabled() {
        return LibraryApplication.getAppDomainSettingBoolean(KRUX_SETTING_BEACONS_SEND_TIMESTAMP_BOOL, false);
    }

    public static boolean kruxSendBeaconProximityEnabled() {
        return LibraryApplication.getAppDomainSettingBoolean(KRUX_SETTING_BEACONS_SEND_PROXIMITY_EVENT_BOOL, false);
    }

    public static boolean kruxSendCustomAttributesEnabled() {
        return LibraryApplication.getAppDomainSettingBoolean(KRUX_SETTING_SEND_CUSTOM_ATTRIBUTES_BOOL, false);
    }

    public static boolean globalCustomAttributesAreNull() {
        // True when the JSON setting is null or empty, which lets addKruxGlobalCustomAttributes
        // skip parsing.
        return Utils.isNullOrEmpty(getGlobalCustomAttributesJson());
    }

    public static String getGlobalCustomAttributesJson() {
        return LibraryApplication.getAppDomainSetting(KRUX_SETTING_GLOBAL_CUSTOM_ATTRIBUTES_KEY, "");
    }

    /**
     * Returns the enum, once the string value of the enum has been grabbed from the appdomain
     * For reference: AAID = "idfa/aaid" AMPID = "ampdeviceid" NONE = "none"
     */
    public static KruxDeviceIdentifierEnum getDeviceIdentifierFromADS() {
        // A setting of "AmpDeviceID" matches AMPID (case-insensitive), but a missing or
        // unrecognised value falls back to AAID rather than NONE.
        return KruxDeviceIdentifierEnum.fromString(LibraryApplication.getAppDomainSetting(KRUX_SETTING_DEVICE_IDENTIFIER_VALUE));
    }

    /**
     * Initializes the Krux SDK, which enables in app reports to be sent to Krux
     */
    public static void initializeKrux(final Context context) {

        // Reads the same flag as kruxIsEnabled; when disabled or the context is null, nothing is
        // initialized and the permission flag keeps its previous value.
        if (LibraryApplication.getAppDomainSettingBoolean(KRUX_SETTING_ENABLED, false) && context != null) {
            mHasReadPhoneStatePermissions = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

            // The SDK requires a segments callback; returned segments are ignored.
            KruxSegments kruxSegmentsCallback = new KruxSegments() {
                @Override
                public void getSegments(String values) {
                    // Segment values from Krux are not used
                }
            };

            // Initialize Krux
            String publisherConfigId = LibraryApplication.getAppDomainSetting("KruxApiKey");
            // The publisher config id comes from the "KruxApiKey" setting with no default.
            KruxEventAggregator.initialize(context, publisherConfigId, kruxSegmentsCallback, true);
        }
    }

    public static void addKruxGlobalCustomAttributes(Bundle attributesBundle) {
        // The setting must be a JSON object with a "customattributes" array of objects, e.g.
        // {"customattributes":[{"a":"1"},{"b":"2","c":"3"}]} yields a=1, b=2, c=3 in the bundle.
        if (kruxSendCustomAttributesEnabled() && !globalCustomAttributesAreNull()) {
            try {
                JSONObject customAttributesJSON = new JSONObject(getGlobalCustomAttributesJson());
                JSONArray customAttributesArray = customAttributesJSON.getJSONArray(KRUX_SETTING_GLOBAL_CUSTOM_ATTRIBUTES_ARRAY_JSON_KEY);
                // A repeated key in a later object overwrites the earlier value in the bundle.
                for (int i=0; i<customAttributesArray.length(); i++) {
                    JSONObject currentKeyPair = customAttributesArray.getJSONObject(i);
                    Iterator<String> iter = currentKeyPair.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        attributesBundle.putString(key, currentKeyPair.getString(key));
                    }
                }
            } catch (JSONException e) {
                // A parse error stops the loop, but attributes already put into the bundle remain.
                e.printStackTrace();
            }
        }
    }

    public static void addCustomAttribute(Bundle attributes, String attributeNameSettingKey, String valueSettingkey) {
        // The parameters are the attribute name and value themselves, not setting keys; a null or
        // empty name or value adds nothing.
        if (Utils.isNullOrEmpty(attributeNameSettingKey) || Utils.isNullOrEmpty(valueSettingkey))
            return;
        attributes.putString(attributeNameSettingKey, valueSettingkey);
    }

    public static void addKruxDeviceIdentifier(Bundle attributes) {
        // AAID adds the Google advertising id only when it is non-empty; AMPID adds the device id
        // only when READ_PHONE_STATE was granted at initialization; NONE adds nothing.
        KruxDeviceIdentifierEnum kruxIDType = getDeviceIdentifierFromADS();
        // Falls back to "DeviceID" as the attribute name when the setting is absent.
        String kruxIdAttributeName = LibraryApplication.getAppDomainSetting(KRUX_SETTING_DEVICE_IDENTIFIER_NAME, "DeviceID");
        if (kruxIDType.equals(KruxDeviceIdentifierEnum.AAID) && !Utils.isNullOrEmpty(LibraryApplication.getGoogleAdvertisingId())) {
            attributes.putString(kruxIdAttributeName, LibraryApplication.getGoogleAdvertisingId());
        } else if (kruxIDType.equals(KruxDeviceIdentifierEnum.AMPID) && mHasReadPhoneStatePermissions) {
            attributes.putString(kruxIdAttributeName, DeviceInfo.getDeviceId());
        }
    }


    public static void trackPageView(final Context context, final String pageTitle) {
        // Empty arrays have equal lengths, so only the device identifier and global attributes are
        // sent.
        trackPageView(context, pageTitle, new String[0], new String[0]);
    }

    public static void trackPageView(final Context context, final String pageTitle, final String customAttributeName, final String customAttributeValue) {
        // Wraps the single pair in one-element arrays; a null or empty name or value is skipped
        // downstream.
        trackPageView(context, pageTitle, new String[]{customAttributeName}, new String[]{customAttributeValue});
    }

    /**
     * Method that will track any event to Krux, and send an event report to Krux
     * In order to report all in app events, simply call this when ever you want to send a report
     */
    public static void trackPageView(final Context context, final String pageTitle, final String[] customAttributeNames, final String[] customAttributeValues) {

        // userAttributes is always sent empty.
        Bundle pageAttributes = new Bundle();
        Bundle userAttributes = new Bundle();

        //Add in the device ID that was set in the ADS - AMPID or IDFA
        addKruxDeviceIdentifier(pageAttributes);

        //Add in all the global custom attributes
        addKruxGlobalCustomAttributes(pageAttributes);

        //go through all of custom attributes to add! They may be null
        if (customAttributeNames.length == customAttributeValues.length) {
            // Runs only when both arrays have the same length; a mismatch silently drops every
            // custom pair. Pairs added here come after the global attributes, so a matching name
            // overrides the global value.
            for (int i = 0; i < customAttributeNames.length; i++)
                if (!Utils.isNullOrEmpty(customAttributeNames[i]) && !Utils.isNullOrEmpty(customAttributeValues[i]))
                    addCustomAttribute(pageAttributes, customAttributeNames[i], customAttributeValues[i]);
        }

        try {
            // The bundle is built even when reporting is disabled; nothing is sent for an empty
            // title.
            if (!Utils.isNullOrEmpty(pageTitle) && KruxUtils.kruxIsEnabled()) {
                KruxEventAggregator.trackPageView(pageTitle, pageAttributes, userAttributes);
            }
        } catch (NullPointerException ex) {
            // A NullPointerException from the SDK drops this report and triggers initializeKrux so
            // later reports can go through.
            initializeKrux(context);
            ex.printStackTrace();
        }
    }

    public static void trackFavoriteAdded(Context context, int itemID) {
        //Track that an item was added to the favorites
        if (kruxSendMyFavoriteReportEnabled()) {
            // The item and its parent must both exist, as their fields are read without null
            // checks.
            Item itemToTrack = ItemManager.getItemForId(itemID);
            // The page title is the parent item's name, the attribute name comes from the
            // favorites setting, and the value is the item's own name.
            Item parentItemOfItemToTrack = ItemManager.getItemForId(itemToTrack.getParentId());

            KruxUtils.trackPageView(context, parentItemOfItemToTrack.getName(), LibraryApplication.getAppDomainSetting(KruxUtils.KRUX_SETTING_ADD_TO_MY_FAVORITES_ATTRIBUTE_ID), itemToTrack.getName());
        }
    }

    public static void trackMyScheduleAdded(Context context, int itemID) {
        if (kruxSendMyScheduleReportEnabled()) {
            Item itemToTrack = ItemManager.getItemForId(itemID);
            // Unlike trackFavoriteAdded, the parent id is looked up through
            // ItemManager.getParentIdForItem rather than the item's getParentId.
            Item parentItemOfItemToTrack = ItemManager.getItemForId(ItemManager.getParentIdForItem(itemID));

            KruxUtils.trackPageView(context, parentItemOfItemToTrack.getName(), LibraryApplication.getAppDomainSetting(KruxUtils.KRUX_SETTING_ADD_TO_MY_SCHEDULE_ATTRIBUTE_ID), itemToTrack.getName());
        }
    }

    public static void trackGenericPageView(Context context, String name) {
        // Gated by the page-view flag, and inside trackPageView also by the global enabled flag.
        if (kruxSendPageViewReportEnabled())
            KruxUtils.trackPageView(context, name);
    }

    public enum KruxDeviceIdentifierEnum {

        /**
         * Each constant's text is the setting value it is matched against in fromString.
         */
        AAID("idfa/aaid"), AMPID("ampdeviceid"), NONE("none");

        private String text;

        KruxDeviceIdentifierEnum(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        public static KruxDeviceIdentifierEnum fromString(String text) {
            if (text != null) {
                for (KruxDeviceIdentifierEnum kdie : KruxDeviceIdentifierEnum.values()) {
                    // Comparison ignores case, so "NONE" and "none" both match NONE.
                    if (text.equalsIgnoreCase(kdie.text)) {
                        return kdie;
                    }
                }
            }
            // Null or unmatched text yields AAID.
            return AAID;
        }
    }

    public static void trackBeaconDetected(Context context, AmpBeaconManager.AmpBeaconNotification beaconNotification) {
        if(KruxUtils.kruxSendBeaconReportsEnabled()) {
            //Padding the array the max attr length
            String[] attributeNames = new String[4];
            String[] attributeValues = new String[4];
            int position = 0;
            // The beacon id is sent only when the notification's id is not -1, as
            // identifier-major-minor.
            if(KruxUtils.kruxSendBeaconIDEnabled() && beaconNotification.getId()!=-1) {
                // Attribute names are read from settings without a default; a missing name makes
                // trackPageView skip that pair.
                attributeNames[position] = LibraryApplication.getAppDomainSetting(KruxUtils.KRUX_SETTING_BEACONS_ID);
                attributeValues[position] = beaconNotification.getBeaconIdentifier() + "-" + beaconNotification.getMajor() + "-" + beaconNotification.getMinor();
                position++;
            }
            if(KruxUtils.kruxSendBeaconNameEnabled()){
                attributeNames[position] = LibraryApplication.getAppDomainSetting(KruxUtils.KRUX_SETTING_BEACONS_NAME);
                attributeValues[position] = beaconNotification.getBeaconName();
                position++;
            }
            if(KruxUtils.kruxSendBeaconTimestampEnabled()){
                attributeNames[position] = LibraryApplication.getAppDomainSetting(KruxUtils.KRUX_SETTING_BEACONS_TIMESTAMP);
                // Seconds since the epoch by integer division, e.g. 12345678 ms becomes "12345".
                attributeValues[position] = String.valueOf(System.currentTimeMillis()/1000);
                position++;
            }
            if(KruxUtils.kruxSendBeaconProximityEnabled()){
                attributeNames[position] = LibraryApplication.getAppDomainSetting(KruxUtils.KRUX_SETTING_BEACONS_PROXIMITY_EVENT);
                // Proximity is the last slot filled, so position is not advanced.
                attributeValues[position] = beaconNotification.getProximity();
            }
            KruxUtils.trackPageView(context, KRUX_STRING_BEACON_PAGE_NAME, attributeNames, attributeValues);
        }
    }

}
