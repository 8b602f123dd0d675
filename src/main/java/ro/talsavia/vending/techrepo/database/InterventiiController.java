/*
 * Stores technician interventions in the local SQLite table named by InterventiiModel and uploads
 * them to a server. Each database method gets the shared connection from DatabaseManager, runs one
 * insert, update, query or delete, and then calls closeDatabase. Writes run inside a transaction
 * and turn an SQLException into an Error. postInterventiiToServer reads the server address and
 * technician id from ParametriiController. It then gathers every intervention, with its detail
 * rows from DetaliiInterventiiModel's table, into one JSON array and posts it with Volley.
 */
package ro.talsavia.vending.techrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.talsavia.vending.techrepo.MainApplication;

public class InterventiiController {

    private String interventiiJSONAsString;
    private InterventiiModel interventii = new InterventiiModel();



    /**
     * Returns the DDL text only, and the caller executes it. IF NOT EXISTS lets it run on every
     * start without failing on an existing table. sn_aparat is NOT NULL, so SQLite rejects an
     * insert whose model leaves it null.
     */
    public static String createTable() {
        return
                "CREATE TABLE IF NOT EXISTS `" + InterventiiModel.TABLE + "`(" +
                        "`" + InterventiiModel.COL_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`" + InterventiiModel.COL_SN_APARAT + "` TEXT NOT NULL, " +
                        "`" + InterventiiModel.COL_DATA_INTERVENTIE + "` TEXT, " +
                        "`" + InterventiiModel.COL_ORA_INTERVENTIE + "` TEXT, " +
                        "`" + InterventiiModel.COL_CONTOR_GENERAL + "` INTEGER NOT NULL, " +
                        "`" + InterventiiModel.COL_LATITUDINE + "` TEXT, " +
                        "`" + InterventiiModel.COL_LONGITUDINE + "` TEXT, " +
                        "`" + InterventiiModel.COL_OBSERVATII + "` TEXT );";
    }

    /**
     * A null where clause removes every row of this table. Rows in the details table are not
     * touched here.
     */
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(InterventiiModel.TABLE, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Copies every model field into one row and returns the new row id. The model's ID is written
     * explicitly as _id, so the stored key is the caller's value rather than one chosen by
     * AUTOINCREMENT. A model whose ID was never set stores _id 0.
     */
    public int insert(InterventiiModel interventii) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();

        values.put(InterventiiModel.COL_ID, interventii.getID());
        values.put(InterventiiModel.COL_SN_APARAT, interventii.getSn_aparat());
        values.put(InterventiiModel.COL_DATA_INTERVENTIE, interventii.getData_interventie());
        values.put(InterventiiModel.COL_ORA_INTERVENTIE, interventii.getOra_interventie());
        values.put(InterventiiModel.COL_CONTOR_GENERAL, interventii.getContor_general());
        values.put(InterventiiModel.COL_LATITUDINE, interventii.getLatitudine());
        values.put(InterventiiModel.COL_LONGITUDINE, interventii.getLogitudine());
        values.put(InterventiiModel.COL_OBSERVATII, interventii.getObservatii());

        int intervantieID;
        // Only setTransactionSuccessful followed by endTransaction commits the row. endTransaction
        // runs in finally, so the insert is rolled back if the success flag was never set.
        db.beginTransaction();
        try {
            // SQLiteDatabase.insert reports most failures, such as a duplicate _id or a null
            // sn_aparat, by returning -1 instead of throwing. The caller can therefore get -1 even
            // though the transaction is marked successful.
            intervantieID = (int) db.insert(InterventiiModel.TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela " + InterventiiModel.TABLE + " !");
        } finally {
            db.endTransaction();
        }

        DatabaseManager.getInstance().closeDatabase();

        return intervantieID;
    }

    /**
     * Returns one intervention as a map of strings keyed by short names rather than column names:
     * the counter is under contor, and the integer columns are converted to text. An unknown id
     * gives an empty map, because the cursor then has no first row.
     */
    public HashMap<String, String> getInterventia(int id) {

        HashMap<String, String> interventia = new HashMap<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String selectSQL =
                "SELECT DISTINCT " +
                        InterventiiModel.TABLE + "." + InterventiiModel.COL_ID + ", " +
                        InterventiiModel.COL_SN_APARAT + ", " +
                        InterventiiModel.COL_DATA_INTERVENTIE + ", " +
                        InterventiiModel.COL_ORA_INTERVENTIE + ", " +
                        InterventiiModel.COL_CONTOR_GENERAL + ", " +
                        InterventiiModel.COL_LATITUDINE + ", " +
                        InterventiiModel.COL_LONGITUDINE + ", " +
                        InterventiiModel.COL_OBSERVATII + " " +
                        "FROM " + InterventiiModel.TABLE + " " +
                        "WHERE " + InterventiiModel.TABLE + "." + InterventiiModel.COL_ID + " = " + id + " " +
                        "LIMIT 1;";

        Cursor c = db.rawQuery(selectSQL, null);

        // LIMIT 1 makes the loop body run at most once. Indexes 0 to 7 follow the column order of
        // the SELECT above.
        if (c.moveToFirst()) {
            do {
                interventia.put("id", Integer.toString(c.getInt(0)));
                interventia.put("sn_aparat", c.getString(1));
                interventia.put("data_interventie", c.getString(2));
                interventia.put("ora_interventie", c.getString(3));
                interventia.put("contor", Integer.toString(c.getInt(4)));
                interventia.put("latitudine", c.getString(5));
                interventia.put("longitudine", c.getString(6));
                interventia.put("observatii", c.getString(7));
            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return interventia;
    }

    /**
     * Sends the whole table on every call, not only new rows. The JSON is fully built while the
     * database is open, and the connection is closed before the request is queued.
     */
    public void postInterventiiToServer() {

        //Se preiau parametrii și setări necesare pentru încărcare date pe Server
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String tehnician = parametrii.getValoare("tehnician_id");
        String frecventa = parametrii.getValoare("mentenante_zile");
        // The URL is plain concatenation of app_url, app_dir and the script name, so the stored
        // values must supply their own slashes. The technician id is appended without encoding.
        String url = domeniu + dir + "setInterventii.php?techID=" + tehnician;

        JSONArray jsonInterventii = new JSONArray();
        JSONObject jsonInterventia;
        JSONArray jsonDetalii;
        JSONObject jsonDetaliu;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        //SQL de preluare a interventiilor
        String sqlSelectInterventii = "SELECT " +
                InterventiiModel.COL_ID + ", " +
                InterventiiModel.COL_SN_APARAT + ", " +
                InterventiiModel.COL_DATA_INTERVENTIE + ", " +
                InterventiiModel.COL_ORA_INTERVENTIE + ", " +
                InterventiiModel.COL_CONTOR_GENERAL + ", " +
                InterventiiModel.COL_LATITUDINE + ", " +
                InterventiiModel.COL_LONGITUDINE + ", " +
                InterventiiModel.COL_OBSERVATII + " " +
                "FROM " + InterventiiModel.TABLE + " ORDER BY " + InterventiiModel.COL_ID + " DESC;";
        //SQL de preluare a detaliiilor interventiei
        String sqlDetalii = "SELECT " +
                DetaliiInterventiiModel.COL_COD_OPERATIUNE + ", " +
                DetaliiInterventiiModel.COL_DESCRIERE + " " +
                "FROM " + DetaliiInterventiiModel.TABLE + " " +
                "WHERE " + DetaliiInterventiiModel.COL_ID_INTERVENTIE + "=?;";

        // ORDER BY _id DESC puts the newest rows first, so the server receives the array in
        // descending id order.
        Cursor cursorInterventii = db.rawQuery(sqlSelectInterventii, null);
        if (cursorInterventii != null ) {
            if (cursorInterventii.moveToFirst()) {

                do {
                    // Each row gets fresh objects, so one intervention's details never carry over
                    // into the next.
                    jsonInterventia = new JSONObject();
                    jsonDetalii = new JSONArray();
                    int mID = cursorInterventii.getInt(0);
                    String mSN = cursorInterventii.getString(1);
                    String mData = cursorInterventii.getString(2);
                    String mOra = cursorInterventii.getString(3);
                    int mContor = cursorInterventii.getInt(4);
                    String mLat = cursorInterventii.getString(5);
                    String mLong = cursorInterventii.getString(6);
                    String mObservatii = cursorInterventii.getString(7);
                    // Observations are trimmed, and null or whitespace-only text is replaced by
                    // the fixed default. For example, "  " becomes "interventie din TechRepo", so
                    // observatii is never empty in the payload.
                    if (mObservatii != null) {
                        mObservatii = mObservatii.trim();
                    }
                    if (mObservatii == null || mObservatii.length() == 0) {
                        mObservatii = "interventie din TechRepo";
                    }
                    // The detail query is run with the current id bound as its single parameter,
                    // returning this intervention's operation codes and descriptions.
                    try {
                        // Extrage detalii interventie
                        Cursor cursorDetalii = db.rawQuery(sqlDetalii, new String[]{String.valueOf(mID)});
                        if (cursorDetalii != null) {
                            if (cursorDetalii.moveToFirst()) {
                                do {
                                    jsonDetaliu = new JSONObject();
                                    jsonDetaliu.put("cod_operatiune", cursorDetalii.getString(0));
                                    jsonDetaliu.put("descriere", cursorDetalii.getString(1));
                                    jsonDetalii.put(jsonDetaliu);
                                } while (cursorDetalii.moveToNext());
                            }
                        }
                        cursorDetalii.close();
                        // These key strings make up the payload, including latititudine as spelled
                        // and contor_general taken from the column constant. Renaming any of them
                        // changes what the server receives.
                        jsonInterventia.put("id", mID );
                        jsonInterventia.put("sn_aparat", mSN );
                        jsonInterventia.put("data_interventie", mData );
                        jsonInterventia.put("ora_interventie", mOra );
                        jsonInterventia.put(InterventiiModel.COL_CONTOR_GENERAL, mContor );
                        jsonInterventia.put("latititudine", mLat );
                        jsonInterventia.put("longitudine", mLong );
                        jsonInterventia.put("observatii", mObservatii );
                        // An intervention without details has no detalii key at all, rather than
                        // an empty array.
                        if(jsonDetalii.length() > 0) {
                            try {
                                jsonInterventia.put("detalii", jsonDetalii );
                            } catch (Exception e) {
                            }
                        }
                        jsonInterventii.put(jsonInterventia);

                    } catch (JSONException e) {
                        // A JSON failure drops only this intervention: it is not added to the
                        // array, a toast reports it, and the loop continues with the next row.
                        e.printStackTrace();
                        Toast.makeText(MainApplication.getContext(),
                                "Eroare generare JSON intervenția",
                                Toast.LENGTH_LONG).show();
                    }
                    
                } while (cursorInterventii.moveToNext());
            }
        }
        // The connection is closed before the request is built, so the Volley callbacks never use
        // it.
        cursorInterventii.close();
        DatabaseManager.getInstance().closeDatabase();

        // A new Volley queue is created on every upload; its listeners stop it once the answer is
        // in.
        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        // The array is sent as the POST body, and the reply is parsed as a JSON array as well. A
        // reply that is not a JSON array goes to the error listener.
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest (Request.Method.POST, url , jsonInterventii,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray s) {
                        requestQueue.stop();
                        // The reply is shown raw in a toast. Nothing in the local table is marked
                        // as sent or removed.
                        Toast.makeText(MainApplication.getContext(), s.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        error.printStackTrace();
                        Toast.makeText(MainApplication.getContext(), "Eroare încărcare intervenții pe Server",
                                Toast.LENGTH_LONG).show();
                    }
                }
        );

        // The request runs asynchronously. The toast below appears as soon as the request is
        // queued, before any server answer, and the listeners show the server's reply or the
        // failure separately.
        requestQueue.add(jsonArrayRequest);
        Toast.makeText(MainApplication.getContext(), "Încărcate intervenții pe Server finalizată!",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Overwrites the date and time of one intervention with the given strings, which are bound as
     * parameters. The id is an int, so concatenating it puts only digits into the SQL. An id that
     * matches no row changes nothing and raises no error, and the format of dataCrt and oraCrt is
     * not checked here.
     */
    public void updateToNow(int id, String dataCrt, String oraCrt) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlUpdate = "UPDATE " + InterventiiModel.TABLE + " SET " +
                " " + InterventiiModel.COL_DATA_INTERVENTIE + "=?, " +
                InterventiiModel.COL_ORA_INTERVENTIE + "=? " +
                "WHERE " + InterventiiModel.COL_ID + "=" + id + ";";

        db.beginTransaction();
        try {
            db.execSQL(sqlUpdate, new Object[]{dataCrt, oraCrt});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza data și ora curentă în tabela intervenții !");
        } finally {
            db.endTransaction();
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Follows the same pattern as updateToNow for the two coordinate columns. Coordinates are
     * stored as text exactly as passed.
     */
    public void updateGeoLocation(int id, String crtLat, String crtLong) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlUpdate = "UPDATE " + InterventiiModel.TABLE + " SET " +
                " " + InterventiiModel.COL_LATITUDINE + "=?, " +
                InterventiiModel.COL_LONGITUDINE + "=? " +
                "WHERE " + InterventiiModel.COL_ID + "=" + id + ";";

        db.beginTransaction();
        try {
            db.execSQL(sqlUpdate, new Object[]{crtLat, crtLong});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza data și ora curentă în tabela intervenții !");
        } finally {
            db.endTransaction();
        }

        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Returns the largest _id. MAX always yields exactly one row, which is NULL when the table is
     * empty. lastId stays 0 only when no row can be read.
     */
    public int getLastId() {
        int lastId = 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlLastId = "SELECT MAX(" + InterventiiModel.COL_ID + ") FROM " + InterventiiModel.TABLE + ";";

        Cursor c = db.rawQuery(sqlLastId, null);

        if (c != null) {
            if (c.moveToFirst()) {
                lastId = c.getInt(0);
            }
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return lastId;
    }




}
