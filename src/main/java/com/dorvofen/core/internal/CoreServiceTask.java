/*
 * Moves a task between three forms: a Parcel carried in Intent extras to and from the service, a
 * row of the task table through toContentValues and the Cursor constructor, and the fields the
 * modules read. Extras and location have no column type of their own, so each is stored as a JSON
 * string and rebuilt on read. toContentValues leaves mDbId out, so a task only gains a row id once
 * it is re-read through the Cursor constructor or a parcel carrying one.
 */
package com.dorvofen.core.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.PwLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A background task run by CoreService: an action that says how it runs, an
 * id that says which module handles it, and its extras.
 */
public class CoreServiceTask implements Parcelable {

    private static final String TAG = "CoreServiceTask";

    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ACCURACY = "accuracy";
    private static final String KEY_TIME = "time";

    private long mDbId;
    private String mId;
    private String mAction;
    private Bundle mExtras;
    private Location mLocation;
    private boolean mIsFetchingLocation;

    public CoreServiceTask(String action, String id, Bundle extras) {
        mAction = action;
        mId = id;
        mExtras = extras;
    }

    /**
     * Reads the task from the cursor's current row.
     * @param cursor Cursor over Contracts.CoreServiceTaskEntry.PROJECTION
     */
    public CoreServiceTask(Cursor cursor) {
        // The cursor must already sit on the wanted row, and the I_ indices are positions in
        // PROJECTION, so any change to the projection's order has to be matched here.
        mDbId = cursor.getLong(Contracts.CoreServiceTaskEntry.I_ID);
        mId = cursor.getString(Contracts.CoreServiceTaskEntry.I_TASK_ID);
        mAction = cursor.getString(Contracts.CoreServiceTaskEntry.I_ACTION);
        // A null extras column gives null extras, while an unreadable one gives an empty or
        // partial Bundle.
        mExtras = extrasFromJson(cursor.getString(Contracts.CoreServiceTaskEntry.I_EXTRAS_JSON));
        mLocation = locationFromJson(cursor.getString(Contracts.CoreServiceTaskEntry.I_LOCATION_JSON));
        // The flag is stored as an integer; any non-zero value reads as true, matching the 1 or 0
        // that toContentValues writes.
        mIsFetchingLocation = cursor.getInt(Contracts.CoreServiceTaskEntry.I_IS_FETCH_SET) != 0;
    }

    protected CoreServiceTask(Parcel in) {
        // These reads must follow writeToParcel field by field and in the same order, or every
        // later field is read from the wrong bytes.
        mDbId = in.readLong();
        mId = in.readString();
        mAction = in.readString();
        // A null Bundle or Location written by writeToParcel reads back as null here.
        mExtras = in.readBundle(CoreServiceTask.class.getClassLoader());
        mLocation = in.readParcelable(Location.class.getClassLoader());
        mIsFetchingLocation = in.readInt() != 0;
    }

    public static final Parcelable.Creator<CoreServiceTask> CREATOR = new Parcelable.Creator<CoreServiceTask>() {
        @Override
        public CoreServiceTask createFromParcel(Parcel in) {
            return new CoreServiceTask(in);
        }

        @Override
        public CoreServiceTask[] newArray(int size) {
            return new CoreServiceTask[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mDbId);
        dest.writeString(mId);
        dest.writeString(mAction);
        dest.writeBundle(mExtras);
        dest.writeParcelable(mLocation, flags);
        dest.writeInt(mIsFetchingLocation ? 1 : 0);
    }

    /**
     * The values of a row of the task table.
     * @return ContentValues
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // mDbId is left out of these values, so they carry no row id of their own.
        values.put(Contracts.CoreServiceTaskEntry.C_TASK_ID, mId);
        values.put(Contracts.CoreServiceTaskEntry.C_ACTION, mAction);
        values.put(Contracts.CoreServiceTaskEntry.C_EXTRAS_JSON, extrasToJson(mExtras));
        values.put(Contracts.CoreServiceTaskEntry.C_LOCATION_JSON, locationToJson(mLocation));
        values.put(Contracts.CoreServiceTaskEntry.C_IS_FETCH_SET, mIsFetchingLocation ? 1 : 0);
        return values;
    }

    /** The id of the module task. */
    public String getId() {
        return mId;
    }

    /** The action that says how the service runs the task. */
    public String getAction() {
        return mAction;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public boolean getIsFetchingLocation() {
        return mIsFetchingLocation;
    }

    public void setIsFetchingLocation(boolean isFetchingLocation) {
        mIsFetchingLocation = isFetchingLocation;
    }

    /** The row id of the stored task, 0 before it is stored. */
    public long getDbId() {
        return mDbId;
    }

    @Override
    public String toString() {
        // For a task with row id 12, id "x" and action "y" this gives "12: x (y)".
        return mDbId + ": " + mId + " (" + mAction + ")";
    }

    private static String extrasToJson(Bundle extras) {
        if (extras == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            // JSONObject.wrap turns each Bundle value into a JSON-ready one; a JSONException, such
            // as one for a NaN or infinite double, ends the loop, yet the keys written before it
            // are still returned.
            for (String key : extras.keySet()) {
                json.put(key, JSONObject.wrap(extras.get(key)));
            }
        } catch (JSONException e) {
            PwLog.e(TAG, "extras to json: " + e.getMessage());
        }
        return json.toString();
    }

    private static Bundle extrasFromJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        Bundle extras = new Bundle();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                // Types are not kept exactly: the JSON parser gives Integer for whole numbers that
                // fit an int and Double for any fraction, so a long extra of 5 comes back as an
                // int and a float 0.5 as a double, while anything else, nested objects and arrays
                // included, becomes its JSON string.
                if (value instanceof Boolean) {
                    extras.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    extras.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    extras.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    extras.putDouble(key, (Double) value);
                } else {
                    extras.putString(key, value.toString());
                }
            }
        } catch (JSONException e) {
            // Malformed JSON lands here, and the Bundle built so far is returned instead of null.
            PwLog.e(TAG, "extras from json: " + e.getMessage());
        }
        return extras;
    }

    private static String locationToJson(Location location) {
        if (location == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            // A null provider leaves no key, since put with a null value removes the mapping, and
            // optString then reads it back as null.
            json.put(KEY_PROVIDER, location.getProvider());
            json.put(KEY_LATITUDE, location.getLatitude());
            json.put(KEY_LONGITUDE, location.getLongitude());
            json.put(KEY_TIME, location.getTime());
            // Accuracy is written only when the fix has one, so the rebuilt Location has accuracy
            // only in that same case; altitude, speed, bearing and the Location's extras are not
            // kept.
            if (location.hasAccuracy()) {
                json.put(KEY_ACCURACY, location.getAccuracy());
            }
        } catch (JSONException e) {
            PwLog.e(TAG, "location to json: " + e.getMessage());
        }
        return json.toString();
    }

    private static Location locationFromJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            Location location = new Location(json.optString(KEY_PROVIDER, null));
            // Latitude, longitude and time are required: if any one is missing, the JSONException
            // drops the whole location rather than returning a partial one.
            location.setLatitude(json.getDouble(KEY_LATITUDE));
            location.setLongitude(json.getDouble(KEY_LONGITUDE));
            location.setTime(json.getLong(KEY_TIME));
            if (json.has(KEY_ACCURACY)) {
                location.setAccuracy((float) json.getDouble(KEY_ACCURACY));
            }
            return location;
        } catch (JSONException e) {
            PwLog.e(TAG, "location from json: " + e.getMessage());
            return null;
        }
    }
}
