/*
 * Keeps the locatii table of locations (name, town and coordinates) in local SQLite and fills it
 * from a bundled sample asset or from the server. getLocatiiFromServer posts to a script whose URL
 * comes from stored parameters. Its success listener stores the returned array, wrapped as
 * {"locatii": ...}, in locatiiJSONAsString and then calls insertDataFromServer, which parses that
 * field and inserts all rows in one transaction. insertBulkSampleDataFromJSON follows the same
 * parse-then-insert path with an asset file. Every method pairs openDatabase with closeDatabase on
 * DatabaseManager.
 */
package ro.talsavia.vending.techrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.talsavia.vending.techrepo.MainApplication;

public class LocatiiController {

    private LocatiiModel locatii = new LocatiiModel();
    private String locatiiJSONAsString;


    /**
     * Table and column names are literals here and must match those in every query below. _id is
     * INTEGER PRIMARY KEY without AUTOINCREMENT, so a row inserted without an _id gets one chosen
     * by SQLite.
     */
    public static String createTable() {
        return
                "CREATE TABLE IF NOT EXISTS `locatii`( " +
                        "`_id` INTEGER PRIMARY KEY, " +
                        " `nume` TEXT NOT NULL, " +
                        " `localitate` TEXT, " +
                        " `latitudine` TEXT, " +
                        " `longitudine` TEXT); ";
    }

    /**
     * A null where clause removes every row.
     */
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("locatii", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * No _id is put in the values, so SQLite assigns it. The returned int is that new id, or -1
     * when insert reports a failure such as a null nume.
     */
    public int insert(LocatiiModel locatii) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();

        values.put("nume", locatii.getNume());
        values.put("localitate", locatii.getLocaliate());
        values.put("latitudine", locatii.getLatitudine());
        values.put("longitudine", locatii.getLongitudine());

        int locatieID;
        db.beginTransaction();
        try {
            locatieID = (int) db.insert("locatii", null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela locații !");
        } finally {
            db.endTransaction();
        }

        DatabaseManager.getInstance().closeDatabase();

        return locatieID;
    }

    public void insertBulkSampleDataFromJSON() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The INSERT names no columns, so the five placeholders must follow the table's column
        // order: _id, nume, localitate, latitudine, longitudine.
        String sqlInsertDummy = "INSERT INTO locatii VALUES "
                + "(?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);
        JSONObject obj;
        ArrayList<HashMap<String, String>> sampleLocatiiList = new ArrayList<HashMap<String, String>>();
        JSONArray jArray;
        try {
            obj = new JSONObject(loadJSONFromAsset("samples/locatii_sample_data.json"));
            jArray = obj.getJSONArray("locatii");

            // getString throws when a key is missing, and the catch below then ends parsing. The
            // list keeps only the records read before the bad one, and stays empty when the text
            // cannot be parsed at all.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject objRec = jArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();
                record.put("_id", objRec.getString("_id"));
                record.put("nume", objRec.getString("nume"));
                record.put("localitate", objRec.getString("localitate"));
                record.put("latitudine", objRec.getString("latitudine"));
                record.put("longitudine", objRec.getString("longitudine"));
                sampleLocatiiList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.beginTransaction();
        try {
            for (int i = 0; i < sampleLocatiiList.size(); i++) {
                HashMap<String, String> locatia = sampleLocatiiList.get(i);

                // The one compiled statement is cleared and rebound for each record. An
                // SQLException aborts the batch, rolls back every row inserted so far, and
                // surfaces as an Error.
                statement.clearBindings();
                statement.bindString(1, String.valueOf(locatia.get("_id")));
                statement.bindString(2, locatia.get("nume"));
                statement.bindString(3, locatia.get("localitate"));
                statement.bindString(4, locatia.get("latitudine"));
                statement.bindString(5, locatia.get("longitudine"));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela locații !");
        } finally {
            db.endTransaction();
            // Closing in finally releases the statement whether the batch commits or not.
            statement.close();
        }

        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Reads the whole asset with a single read into a buffer sized by available() and decodes it
     * as UTF-8. Any exception is logged and null is returned, and callers pass that null straight
     * to the JSONObject parser.
     */
    public String loadJSONFromAsset(String file) {
        String json = null;
        try {
            InputStream is = MainApplication.getContext().getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Relies on locatiiJSONAsString having been set by the response listener in
     * getLocatiiFromServer. If the field is still null, parsing fails, the error toast shows, and
     * zero rows are inserted.
     */
    public void insertDataFromServer() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlInsert = "INSERT INTO locatii("
                + "_id, "
                + "nume, "
                + "localitate, "
                + "latitudine, "
                + "longitudine"
                + ") VALUES "
                + "(?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsert);
        JSONObject obj;
        ArrayList<HashMap<String, String>> sampleLocatiiList = new ArrayList<HashMap<String, String>>();
        JSONArray jArray;
        try {
            obj = new JSONObject(locatiiJSONAsString);
            jArray = obj.getJSONArray("locatii");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject objRec = jArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();
                record.put("_id", objRec.getString("_id"));
                record.put("nume", objRec.getString("nume"));
                record.put("localitate", objRec.getString("localitate"));
                record.put("latitudine", objRec.getString("latitudine"));
                record.put("longitudine", objRec.getString("longitudine"));
                sampleLocatiiList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare lista locații", Toast.LENGTH_LONG).show();
        }

        // The count toast also appears after a parse error, showing how many records were read
        // before it.
        Toast.makeText(MainApplication.getContext(),
                "Locații de inserat " + sampleLocatiiList.size(),
                Toast.LENGTH_SHORT).show();

        // All rows commit together or none do. A duplicate _id already in the table rolls back the
        // whole batch, and a Toast says so.
        db.beginTransaction();
        try {
            for (int i = 0; i < sampleLocatiiList.size(); i++) {
                HashMap<String, String> locatia = sampleLocatiiList.get(i);

                statement.clearBindings();
                statement.bindString(1, String.valueOf(locatia.get("_id")));
                statement.bindString(2, locatia.get("nume"));
                statement.bindString(3, locatia.get("localitate"));
                statement.bindString(4, locatia.get("latitudine"));
                statement.bindString(5, locatia.get("longitudine"));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
            Toast.makeText(MainApplication.getContext(),
                    "Locații inserate în baza de date locală!",
                    Toast.LENGTH_LONG).show();
        } catch (SQLException e) {
            // Unlike the sample loader, an SQL failure here only shows a toast and does not throw.
            Toast.makeText(MainApplication.getContext(), "Nu am putut insera datele web în tabela locații !", Toast.LENGTH_LONG).show();
        } finally {
            db.endTransaction();
            statement.close();
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns each town once, in ascending order. A NULL localitate adds one null entry, which
     * SQLite sorts first.
     */
    public List<String> getDistintictLocalitati() {

        List<String> localitati = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String selectSQL = "SELECT DISTINCT " +
                "localitate " +
                "FROM locatii " +
                "ORDER BY localitate ASC;";

        Cursor c = db.rawQuery(selectSQL, null);

        if (c.moveToFirst()) {
            do {
                localitati.add(c.getString(0));
            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return localitati;
    }

    /**
     * Lists the location names in one town, each with zile, the whole number of days since a
     * maintenance date, highest first. The CAST truncates: a date ten days and six hours back
     * gives 10.25, which becomes 10. The inner joins keep only locations with machines that have
     * maintenance rows, and a location appears once per such row.
     */
    public ArrayList<HashMap<String, String>> getLocatii(String localitate) {

        ArrayList<HashMap<String, String>> locatii = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String selectSQL =
                "SELECT locatii.nume, CAST(julianday('now')-julianday(mentenante.data_mentenanta) AS INT) AS zile " +
                        " FROM mentenante INNER JOIN aparate ON aparate.sn=mentenante.sn_aparat INNER JOIN locatii ON locatii._id=aparate.id_locatie" +
                        " WHERE locatii.localitate = ?" +
                        " ORDER BY zile DESC;";

        // String.valueOf turns a null town into the text null, not SQL NULL.
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(localitate)});

        if (c.moveToFirst()) {
            do {
                HashMap<String, String> locatia = new HashMap<>();

                locatia.put("locatia", c.getString(0));
                // zile is read as text, so the map holds strings such as "10".
                locatia.put("zile", c.getString(1).toString());

                locatii.add(locatia);
            } while (c.moveToNext());
        }

        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return locatii;
    }

    /**
     * The request is asynchronous: this method returns at once, and the table is filled later from
     * the success listener.
     */
    public void getLocatiiFromServer() {

        //Se preiau parametrii și setări necesare pentru preluare date de pe Server
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String tehnician = parametrii.getValoare("tehnician_id");
        String url = domeniu + dir + "getLocatiiTehnician.php?techID=" + tehnician;

        // A queue for this request alone; its listeners stop it once the answer is in.
        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStringArray) {
                        requestQueue.stop();
                        // The server sends a bare array, and wrapping it under locatii gives the
                        // shape that insertDataFromServer reads with getJSONArray. The table is
                        // not cleared before the rows are inserted.
                        locatiiJSONAsString = "{\"locatii\":" + jsonStringArray + "}";
                        insertDataFromServer();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        System.out.println("Locații eroare preluare!");
                        error.printStackTrace();
                        Toast.makeText(MainApplication.getContext(),
                                "Eroare preluare locații de pe Server",
                                Toast.LENGTH_LONG).show();
                    }
                }
        );
        requestQueue.add(stringRequest);
    }

    /**
     * COUNT always returns one row, so the loop reads a single value. The result is true when a
     * row has that _id, and as a primary key it matches at most one row.
     */
    public boolean existaLocatia(int idLocatia) {

        boolean exista = false;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String selectSQL = "SELECT COUNT(_id) AS exista FROM "
                + "locatii WHERE _id=" + idLocatia + ";";

        Cursor c = db.rawQuery(selectSQL, null);

        if (c.moveToFirst()) {
            do {
                if (c.getInt(0) > 0) exista = true;
            } while (c.moveToNext());
        }

        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return exista;
    }
}
