/*
 * Keeps the local table of vending machines: it builds the table's schema, inserts single rows,
 * loads sample rows from a bundled JSON asset, and pulls machine lists and counter values from a
 * server over HTTP POST. The server fetches run asynchronously through Volley. Each success
 * listener wraps the returned array as {"aparate": ...} in the shared field aparateJSONAsString,
 * then calls insertAparateFromServer or updateContoareFromServer, which parse that field, so those
 * two methods depend on a fetch having filled it first. On their normal path, the database methods
 * open through the shared DatabaseManager and close again before returning, so nested calls such
 * as existaSN share one connection.
 */
package ro.talsavia.vending.techrepo.database;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.talsavia.vending.techrepo.MainApplication;

public class AparateController {
    /**
     * Last server response, wrapped so that its array sits under the key "aparate", the same key
     * the sample asset uses. Both fetch listeners overwrite it, and the insert and update methods
     * read it; while it is still null, their parse fails inside their catch and no rows are
     * written.
     */
    private String aparateJSONAsString;
    private Gson gson;
    private AparateModel aparate = new AparateModel();

    /**
     * Column order here matters, because the positional INSERT ... VALUES (?,?,?,?,?) statements
     * bind sn, cod, id_locatie, alocat, contor_filler in exactly this order. The UNIQUE sn makes a
     * second row with the same SN fail, and the foreign key, once enforced, rejects an id_locatie
     * missing from locatii and deletes a location's machines along with it.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS `" + AparateModel.TABLE + "`(" +
                "`" + AparateModel.COL_SN + "` INTEGER NOT NULL UNIQUE, " +
                "`" + AparateModel.COL_COD + "` INTEGER, " +
                "`" + AparateModel.COL_ID_LOCATIE + "` INTEGER NOT NULL, " +
                "`" + AparateModel.COL_ALOCAT + "` INTEGER NOT NULL DEFAULT 0 CHECK(0 OR 1), " +
                "`" + AparateModel.COL_CONTOR_FILLER + "` INTEGER NOT NULL DEFAULT 0, " +
                "FOREIGN KEY (`" + AparateModel.COL_ID_LOCATIE + "`) REFERENCES `locatii`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE" +
                ");";
    }

    public void delete() {
        // A null where clause deletes every row of the table.
        DatabaseManager.getInstance().openDatabase().delete(AparateModel.TABLE, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * contor_filler is not put, so the new row takes the column default 0. The returned number is
     * the row id that SQLiteDatabase.insert reports (-1 if the insert failed, for example on a
     * duplicate SN), not the machine's SN.
     */
    public int insert(AparateModel aparate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();

        values.put(AparateModel.COL_SN, aparate.getSN());
        values.put(AparateModel.COL_COD, aparate.getCod());
        values.put(AparateModel.COL_ID_LOCATIE, aparate.getId_locatie());
        values.put(AparateModel.COL_ALOCAT, aparate.getAlocat());

        db.beginTransaction();
        int aparatSN = 0;
        try {
            aparatSN = (int) db.insert(AparateModel.TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela " + AparateModel.TABLE + " !");
        } finally {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
        return aparatSN;
    }

    /**
     * Expects the asset to hold an object whose "aparate" array has entries carrying all five
     * column keys as JSON keys. A parse error is only printed, and the rows collected before it
     * are still inserted.
     */
    public void insertBulkSampleDataFromJSON() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlInsertDummy = "INSERT INTO " + AparateModel.TABLE +
                " VALUES (?,?,?,?,?);";
        // Compiled once and reused for every row; clearBindings resets it between rows.
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        ArrayList<HashMap<String, String>> sampleAparateList = new ArrayList<HashMap<String, String>>();

        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/aparate_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray("aparate");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put(AparateModel.COL_SN, objRec.getString(AparateModel.COL_SN));
                record.put(AparateModel.COL_COD, objRec.getString(AparateModel.COL_COD));
                record.put(AparateModel.COL_ID_LOCATIE, objRec.getString(AparateModel.COL_ID_LOCATIE));
                record.put(AparateModel.COL_ALOCAT, objRec.getString(AparateModel.COL_ALOCAT));
                record.put(AparateModel.COL_CONTOR_FILLER, objRec.getString(AparateModel.COL_CONTOR_FILLER));
                sampleAparateList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All rows share one transaction, so a constraint failure on any row rolls back the whole
        // batch before the Error propagates.
        db.beginTransaction();
        try {
            for (int i = 0; i < sampleAparateList.size(); i++) {
                HashMap<String, String> aparat = sampleAparateList.get(i);
                statement.clearBindings();
                // Values are bound as text; SQLite's INTEGER column affinity stores numeric
                // strings such as "1203" as the integer 1203.
                statement.bindString(1, String.valueOf(aparat.get(AparateModel.COL_SN)));
                statement.bindString(2, String.valueOf(aparat.get(AparateModel.COL_COD)));
                statement.bindString(3, String.valueOf(aparat.get(AparateModel.COL_ID_LOCATIE)));
                statement.bindString(4, String.valueOf(aparat.get(AparateModel.COL_ALOCAT)));
                statement.bindString(5, String.valueOf(aparat.get(AparateModel.COL_CONTOR_FILLER)));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela " + AparateModel.TABLE + " !");
        } finally {
            db.endTransaction();
            statement.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes it as UTF-8.
     * Any failure is printed and yields null, which makes the callers' JSON parse fail inside
     * their own catch.
     */
    public String loadJSONFromAsset(String file) {
        String json = null;
        try {
            AssetManager manager = MainApplication.getContext().getAssets();

            InputStream inputStream = manager.open(file);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    public void getAparateFromServer() {
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String tehnician = parametrii.getValoare("tehnician_id");
        String limita = parametrii.getValoare("inregistrari_tranzactie");

        // The parameters are concatenated with no separator, so app_url and app_dir must carry
        // their own trailing slashes. The technician id travels in the query string even though
        // the method is POST.
        String url = domeniu + dir + "getAparateTehnician.php?techID=" + tehnician;

        // Instantiate the cache
        Cache cache = new DiskBasedCache(MainApplication.getContext().getCacheDir(), 1024 * 1024); // 1MB cap

        // Set up the network to use HttpURLConnection as the HTTP client.
        Network network = new BasicNetwork(new HurlStack());

        // Instantiate the RequestQueue with the cache and network.
        final RequestQueue requestQueue = new RequestQueue(cache, network);

        // Start the queue. It serves this request alone, and its listeners stop it once the answer
        // is in.
        requestQueue.start();

        // Make a request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            // Volley delivers this on the main thread, so the Toast works here and
            // insertAparateFromServer, with its database writes, runs on the main thread too.
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                // The server returns a bare array, and wrapping it lets insertAparateFromServer
                // read it under the same "aparate" key as the sample data.
                aparateJSONAsString = "{\"aparate\":" + response + "}";
                Toast.makeText(MainApplication.getContext(), "Conectat la Server ", Toast.LENGTH_SHORT).show();
                insertAparateFromServer();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                error.printStackTrace();
                Toast.makeText(MainApplication.getContext(), "Eroare preluare aparate de pe Server", Toast.LENGTH_LONG).show();
            }
        });
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
        // Drops any entry cached under the bare URL right after queuing the request.
        requestQueue.getCache().remove(url);
    }

    /**
     * Keeps only server entries whose id_locatie already exists locally, so the foreign key does
     * not reject them. It then inserts each SN not yet present in its own transaction, which means
     * rows written before a failing one stay committed.
     */
    public void insertAparateFromServer() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlInsertOneRow = "INSERT INTO " + AparateModel.TABLE +
                " VALUES (?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertOneRow);

        ArrayList<HashMap<String, String>> listaAparate = new ArrayList<HashMap<String, String>>();

        LocatiiController loc = new LocatiiController();

        try {
            JSONObject obj = new JSONObject(aparateJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("aparate");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject objRec = jsonArray.getJSONObject(i);
                // getInt throws on a non-numeric id_locatie; the loop then stops, and the entries
                // collected so far are still inserted.
                int idLocatie = objRec.getInt(AparateModel.COL_ID_LOCATIE);
                if (loc.existaLocatia(idLocatie)) {

                    HashMap<String, String> record = new HashMap<String, String>();
                    record.put(AparateModel.COL_SN, objRec.getString(AparateModel.COL_SN));
                    record.put(AparateModel.COL_COD, objRec.getString(AparateModel.COL_COD));
                    record.put(AparateModel.COL_ID_LOCATIE, objRec.getString(AparateModel.COL_ID_LOCATIE));
                    record.put(AparateModel.COL_ALOCAT, objRec.getString(AparateModel.COL_ALOCAT));
                    record.put(AparateModel.COL_CONTOR_FILLER, objRec.getString(AparateModel.COL_CONTOR_FILLER));
                    listaAparate.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare lista aparate", Toast.LENGTH_LONG).show();
        }

        Toast.makeText(MainApplication.getContext(), "Aparate de inserat " + listaAparate.size(), Toast.LENGTH_SHORT).show();

        for (int i = 0; i < listaAparate.size(); i++) {
            HashMap<String, String> aparat = listaAparate.get(i);
            String SN = String.valueOf(aparat.get(AparateModel.COL_SN));
            // existaSN opens the database again through the manager. The counter goes from 1 to 2
            // and back to 1 when it closes, so the connection stays open for the insert that
            // follows.
            if (!existaSN(SN)) {
                db.beginTransaction();
                try {
                    statement.clearBindings();
                    statement.bindString(1, String.valueOf(aparat.get(AparateModel.COL_SN)));
                    statement.bindString(2, String.valueOf(aparat.get(AparateModel.COL_COD)));
                    statement.bindString(3, String.valueOf(aparat.get(AparateModel.COL_ID_LOCATIE)));
                    statement.bindString(4, String.valueOf(aparat.get(AparateModel.COL_ALOCAT)));
                    statement.bindString(5, String.valueOf(aparat.get(AparateModel.COL_CONTOR_FILLER)));
                    statement.executeInsert();
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    throw new Error("Nu am putut insera datele de test în tabela " + AparateModel.TABLE + " !");
                } finally {
                    db.endTransaction();
                }
            } else {
                // A duplicate SN is skipped with a notice rather than hitting the UNIQUE
                // constraint.
                Toast.makeText(MainApplication.getContext(), SN + " există deja în baza de date locală", Toast.LENGTH_SHORT).show();
            }
        }

        // getCountAparate nests one more open/close pair on the same connection, exactly as
        // existaSN does.
        Toast.makeText(MainApplication.getContext(), "Există " + getCountAparate() + " aparate în baza de date locală", Toast.LENGTH_LONG).show();

        // The statement is closed before the last closeDatabase, while its connection is still
        // open.
        statement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void getContoareFromServer() {
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String tehnician = parametrii.getValoare("tehnician_id");

        String url = domeniu + dir + "getContoareAparateTehnician.php?techID=" + tehnician;

        Toast.makeText(MainApplication.getContext(), "Preluare contoare aparate de pe server", Toast.LENGTH_SHORT).show();

// Instantiate the RequestQueue. It serves this request alone, and the listeners stop it.
        final RequestQueue queue = Volley.newRequestQueue(MainApplication.getContext());

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                // Reuses the same field that getAparateFromServer fills, so whichever response
                // arrives last is the one the next parse sees.
                aparateJSONAsString = "{\"aparate\":" + response + "}";
                updateContoareFromServer();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                error.printStackTrace();
                Toast.makeText(MainApplication.getContext(), "Eroare preluare contoare de pe Server", Toast.LENGTH_SHORT).show();
            }
        });

// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Rows are matched by cod, not by SN. Each server entry therefore sets the counter on every
     * local row with that cod, and an entry whose cod is absent locally changes nothing. All
     * updates run in one transaction, so one failure rolls back every update.
     */
    public void updateContoareFromServer() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlUpdate = "UPDATE " + AparateModel.TABLE + " "
                + "SET " + AparateModel.COL_CONTOR_FILLER + "=? WHERE " + AparateModel.COL_COD + "=?;";
        SQLiteStatement statement = db.compileStatement(sqlUpdate);

        ArrayList<HashMap<String, String>> sampleAparateList = new ArrayList<HashMap<String, String>>();

        try {
            JSONObject obj = new JSONObject(aparateJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("aparate");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                // Only cod and contor_filler are read, and each entry must contain both keys.
                record.put(AparateModel.COL_COD, objRec.getString(AparateModel.COL_COD));
                record.put(AparateModel.COL_CONTOR_FILLER, objRec.getString(AparateModel.COL_CONTOR_FILLER));
                sampleAparateList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare lista contoare aparate", Toast.LENGTH_SHORT).show();
        }


        db.beginTransaction();
        try {
            for (int i = 0; i < sampleAparateList.size(); i++) {
                HashMap<String, String> aparat = sampleAparateList.get(i);
                statement.clearBindings();
                statement.bindString(1, String.valueOf(aparat.get(AparateModel.COL_CONTOR_FILLER)));
                statement.bindString(2, String.valueOf(aparat.get(AparateModel.COL_COD)));
                statement.executeUpdateDelete();
            }
            db.setTransactionSuccessful();
            Toast.makeText(MainApplication.getContext(), "Contoarele din baza de date locală au fost actualizate!", Toast.LENGTH_SHORT).show();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza contoarele în tabela " + AparateModel.TABLE + " !");
        } finally {
            db.endTransaction();
            statement.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    public int getCountAparate() {
        int nrAparate = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // sn is NOT NULL, so COUNT(sn) equals the row count, and an empty table gives 0. The query
        // always returns exactly one row, so the loop reads a single value.
        String selectSQL = "SELECT COUNT(" + AparateModel.COL_SN + ") AS nr_aparte "
                + "FROM " + AparateModel.TABLE + ";";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()) {
            do {
                nrAparate = c.getInt(0);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return nrAparate;
    }

    public int getLastSN() {
        int lastSN = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // MAX over the UNIQUE sn column yields the largest SN stored, as a single row.
        String selectSQL = "SELECT MAX(" + AparateModel.COL_SN + ") AS nr_aparte "
                + "FROM " + AparateModel.TABLE + ";";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()) {
            do {
                lastSN = c.getInt(0);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return lastSN;
    }

    public boolean existaSN(String SN) {
        boolean exista = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // SN arrives as text. Because sn has INTEGER affinity, SQLite converts the bound "1203" to
        // 1203 before comparing, so numeric strings match their stored integers.
        String selectSQL = "SELECT COUNT(" + AparateModel.COL_SN + ") AS exista "
                + "FROM " + AparateModel.TABLE + " "
                + "WHERE " + AparateModel.COL_SN + "=?;";
        Cursor c = db.rawQuery(selectSQL, new String[]{SN});
        if (c.moveToFirst()) {
            do {
                int existaSN = c.getInt(0);
                if (existaSN > 0) {
                    exista = true;
                }
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return exista;
    }
}
