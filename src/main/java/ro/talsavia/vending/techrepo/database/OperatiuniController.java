/*
 * Keeps a local SQLite table of operation codes and names, and fills it from single inserts, a
 * bundled JSON asset or a server endpoint. getOperatiuniFromServer reads the server address from
 * the parameters table through ParametriiController and posts a request with Volley. Its response
 * listener stores the wrapped answer in operatiuniJSONAsString and then calls
 * insertOperatiuniFromServer, which parses that string and writes every row in one transaction.
 * Each method opens the database through the shared DatabaseManager and closes it again before
 * returning. getNumeOperatiuni and getCodOperatiune let a caller list the names and map a chosen
 * name back to its code.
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

public class OperatiuniController {

    private OperatiuniModel operatiuni = new OperatiuniModel();

    /**
     * Last server answer, wrapped as an object whose "operatiuni" key holds the returned array;
     * written by the response listener and read only by insertOperatiuniFromServer.
     */
    private String operatiuniJSONAsString;

    public OperatiuniController() {
    }

    /**
     * Returns the DDL without running it, so whoever creates the schema must execute it. cod is
     * both UNIQUE and the primary key, so SQLite refuses a second row with the same cod.
     */
    public static String createTable() {
        String sql =
                "CREATE TABLE IF NOT EXISTS `operatiuni`(" +
                        "`cod` TEXT NOT NULL UNIQUE, " +
                        "`nume` TEXT NOT NULL, " +
                        "PRIMARY KEY(`cod`)" +
                        ");";
        return sql;
    }

   /**
    * Passing null as the where clause removes every row; the table itself stays.
    */
   public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("operatiuni", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * db.insert reports a constraint failure by returning -1 rather than throwing, so a duplicate
     * cod comes back as the string "-1", and a successful insert as the new rowid, e.g. "3".
     */
    public String insert(OperatiuniModel operatiuni) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("cod", operatiuni.getCod());
        values.put("nume", operatiuni.getNume());

        String operatiuneID = "";
        db.beginTransaction();
        try {
            operatiuneID = String.valueOf(db.insert("operatiuni", null, values));
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela operatiuni !");
        } finally {
            db.endTransaction();
        }

        DatabaseManager.getInstance().closeDatabase();
        return operatiuneID;
    }

    /**
     * Reads samples/operatiuni_sample_data.json, which must hold an object with an "operatiuni"
     * array of objects carrying cod and nume, and inserts them with one precompiled statement. A
     * missing or malformed asset only prints its error, and the records gathered before the error
     * are still inserted.
     */
    public void insertBulkSampleDataFromJSON() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // With no column list, values are bound in table order: cod first, then nume, as declared
        // in createTable.
        String sqlInsertDummy = "INSERT INTO operatiuni"
                + " VALUES (?,?);";

        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);
        HashMap<String, String> parametru;

        ArrayList<HashMap<String, String>> sampleOperatiuniList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/operatiuni_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray("operatiuni");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();

                record.put("cod", objRec.getString("cod"));
                record.put("nume", objRec.getString("nume"));

                // adaugare inregistrare in lista
                sampleOperatiuniList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All inserts share one transaction. A duplicate cod makes executeInsert throw, so nothing
        // is committed, and the Error propagates after the finally block has closed the statement
        // and the database.
        db.beginTransaction();
        try {
            for (int i = 0; i < sampleOperatiuniList.size(); i++) {
                parametru = sampleOperatiuniList.get(i);

                statement.clearBindings();
                statement.bindString(1, parametru.get("cod"));
                statement.bindString(2, parametru.get("nume"));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela operatiuni !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8. On any failure
     * it prints the trace and returns null, so the caller's JSON parse throws inside the caller's
     * own catch.
     */
    public String loadJSONFromAsset(String filePath) {
        String JSON = null;

        try {
            InputStream is = MainApplication.getContext().getAssets().open(filePath);

            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            JSON = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return JSON;
    }

    /**
     * DISTINCT with ORDER BY returns each name once, sorted ascending; an empty table gives an
     * empty list.
     */
    public List<String> getNumeOperatiuni() {
        List<String> operatiuni = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT nume FROM operatiuni ORDER BY nume ASC;";
        Cursor c = db.rawQuery(selectSQL, null);

        if (c.moveToFirst()) {
            do {
                operatiuni.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return operatiuni;
    }

    /**
     * Returns "" when no row has this nume. LIMIT 1 keeps the loop to a single pass, so when
     * several rows share a name only one of their codes is returned.
     */
    public String getCodOperatiune(String nume) {
        String cod = "";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT cod FROM operatiuni WHERE nume=? LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(nume)});

        if (c.moveToFirst()) {
            do {
                cod = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return cod;
    }

    /**
     * The endpoint is the app_url value, then the app_dir value, then getOperatiuniTehnician.php.
     * A missing parameter adds an empty string, because getValoare returns "" for it. The method
     * returns at once, and the rows are written later by the listener.
     */
    public void getOperatiuniFromServer() {
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");

        String url = domeniu + dir + "getOperatiuniTehnician.php";

        // A new request queue is created on every call; its listeners stop it once the answer is
        // in.
        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        // The server must answer with a bare JSON array; wrapping it under
                        // "operatiuni" lets insertOperatiuniFromServer read it the same way the
                        // sample asset is read.
                        operatiuniJSONAsString = "{\"operatiuni\":" + response + "}";

                        // Runs on the thread Volley delivers responses to, the main thread by
                        // default, which is where the Toasts inside can be shown.
                        insertOperatiuniFromServer();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        error.printStackTrace();
                        Toast.makeText(MainApplication.getContext(), "Eroare preluare operațiuni de pe Server", Toast.LENGTH_LONG).show();
                    }
                }
        );

        requestQueue.add(stringRequest);
    }

    /**
     * Reads operatiuniJSONAsString, so it must run after onResponse has set it. Existing rows are
     * not deleted first, so any cod already stored aborts the whole batch, and a Toast says so.
     */
    public void insertOperatiuniFromServer () {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlInsert = "INSERT INTO operatiuni(cod," +
                "nume) VALUES (?,?);";

        SQLiteStatement statement = db.compileStatement(sqlInsert);
        HashMap<String, String> operatiune;

        ArrayList<HashMap<String, String>> operatiuniList = new ArrayList<>();
        // A parse error shows a Toast but does not stop the method, and the records read before it
        // are still inserted.
        try {
            JSONObject obj = new JSONObject(operatiuniJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("operatiuni");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();

                record.put("cod", objRec.getString("cod"));
                record.put("nume", objRec.getString("nume"));

                // adaugare inregistrare in lista
                operatiuniList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare operatiuniList", Toast.LENGTH_LONG).show();
        }

        Toast.makeText(MainApplication.getContext(), "Operațiuni de inserat " + operatiuniList.size(), Toast.LENGTH_SHORT).show();

        // One transaction for the batch. A duplicate cod or other SQLException rolls back every
        // row, and the failure is reported by Toast instead of being thrown.
        db.beginTransaction();
        try {
            for (int i = 0; i < operatiuniList.size(); i++) {
                operatiune = operatiuniList.get(i);

                statement.clearBindings();
                statement.bindString(1, operatiune.get("cod"));
                statement.bindString(2, operatiune.get("nume"));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
            Toast.makeText(MainApplication.getContext(), "Operațiuni nomenclator inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        } catch (SQLException e) {
            Toast.makeText(MainApplication.getContext(), "Nu am putut insera operațiunile de pe Server !", Toast.LENGTH_LONG).show();
        } finally {
            db.endTransaction();
            statement.close();
        }

        DatabaseManager.getInstance().closeDatabase();
    }
}
