package com.belrotia.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bundled location database (assets/PUDB.sqlite): tables states, lgas, wards and polling_units, each with _id and
 * name and the id of the level above. The file is copied from the assets, so the helper creates no schema.
 */
public class PUDataBaseHelper extends SQLiteOpenHelper {

    public PUDataBaseHelper(Context context) {
        super(context, AppConstants.PU_DATABASE_NAME, null, AppConstants.PU_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies the bundled database over the app's copy. Returns false when the copy fails.
     */
    public boolean copyDatabase(Context context) {
        close();
        try (InputStream in = context.getAssets().open(AppConstants.PU_DATABASE_NAME);
             OutputStream out = new FileOutputStream(context.getDatabasePath(AppConstants.PU_DATABASE_NAME))) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public JSONArray getLgas(String stateId) {
        return getPlaces("lgas", "state_id", stateId);
    }

    public JSONArray getWards(String lgaId) {
        return getPlaces("wards", "lga_id", lgaId);
    }

    public JSONArray getPollingUnits(String wardId) {
        return getPlaces("polling_units", "ward_id", wardId);
    }

    /**
     * The places under one parent as [{_id, name}] sorted by name, the shape the server answers with.
     */
    private JSONArray getPlaces(String table, String parentColumn, String parentId) {
        JSONArray places = new JSONArray();
        Cursor c = getReadableDatabase().query(table, new String[]{"_id", "name"}, parentColumn + " = ?",
                new String[]{parentId}, null, null, "name");
        try {
            while (c.moveToNext()) {
                places.put(new JSONObject().put("_id", c.getString(0)).put("name", c.getString(1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return places;
    }
}
