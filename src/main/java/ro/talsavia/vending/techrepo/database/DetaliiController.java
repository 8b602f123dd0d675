/*
 * Keeps the local SQLite detalii table, where each row ties an operation code to a maintenance id
 * with an optional description, and fills it from a bundled JSON asset, from server data or one
 * row at a time. The database methods open the connection through the shared DatabaseManager and
 * call closeDatabase when they finish. Inserts, updates and keyed deletes run inside a
 * transaction, so a failing statement changes nothing. Server loading happens in two steps:
 * getDetaliiFromServer sends the request, and its success listener stores the wrapped answer in
 * detaliiJSONAsString and then calls insertDetaliiFromServer, which parses that field and appends
 * the rows.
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

import org.json.JSONArray;
import org.json.JSONObject;

import ro.talsavia.vending.techrepo.MainApplication;

public class DetaliiController {

    private DetaliiModel detalii = new DetaliiModel();


    /**
     * Returns the DDL only, and the caller runs it. IF NOT EXISTS makes a second run against an
     * existing table do nothing. Both foreign keys cascade, so renumbering or deleting a
     * mentenante row or an operatiuni code updates or removes its details, as long as SQLite
     * foreign-key enforcement is switched on for the connection.
     */
    public static String createTable() {
        return
                "CREATE TABLE IF NOT EXISTS `" + DetaliiModel.TABLE + "`(" +
                        "`" + DetaliiModel.COL_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`" + DetaliiModel.COL_ID_MENTENANTA + "` INTEGER NOT NULL, " +
                        "`" + DetaliiModel.COL_COD_OPERATIUNE + "` TEXT NOT NULL, " +
                        "`" + DetaliiModel.COL_DESCRIERE + "` TEXT, " +

                        "FOREIGN KEY (`"+DetaliiModel.COL_ID_MENTENANTA+"`) REFERENCES " +
                        "`mentenante`(`_id`)"+
                        " ON UPDATE CASCADE ON DELETE CASCADE," +

                        "FOREIGN KEY (`"+DetaliiModel.COL_COD_OPERATIUNE+"`) REFERENCES " +
                        "`operatiuni`(`cod`)"+
                        " ON UPDATE CASCADE ON DELETE CASCADE" +

                        ");";
    }


    /**
     * Functia ce sterge toate datele din tabela detalii.
     */
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null where clause matches every row, and this call runs without an explicit
        // transaction.
        db.delete(DetaliiModel.TABLE, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Functia ce insereaza un nou detaliu in tabela detalii.
     *
     * @param detalii - Modelul de tip Detalii
     * @return - id-ul insert-ului in db
     */
    public int insert(DetaliiModel detalii) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();

        // The primary key comes from the model rather than from AUTOINCREMENT, so the caller picks
        // the row id; a model whose ID was never set writes _id 0.
        values.put(DetaliiModel.COL_ID, detalii.getID());
        values.put(DetaliiModel.COL_ID_MENTENANTA, detalii.getId_mentenanta());
        values.put(DetaliiModel.COL_COD_OPERATIUNE, detalii.getCod_operatiune());
        values.put(DetaliiModel.COL_DESCRIERE, detalii.getDescriere());

        int detaliiID;
        db.beginTransaction();
        try {
            // SQLiteDatabase.insert returns the new rowid as a long, or -1 when the row is
            // rejected, for example when the _id is already taken; the int cast passes that -1 on
            // to the caller.
            detaliiID = (int) db.insert(DetaliiModel.TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The SQLException is rethrown as an Error, which catch (Exception) blocks in callers
            // do not intercept. endTransaction and closeDatabase still run.
            throw new Error("Nu am putut insera datele în tabela detalii !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return detaliiID;
    }


    /**
     * Insera lista de detalii preluata din JSON.
     * <p>
     * Se foloseste functia compileStatement.
     * <p>
     * Fisierul sample se afla in assets/samples/detalii_sample_data.json
     */
    public void insertBulkSampleDataFromJSON() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Functia rawQuery() poate fi apelata doar dupa ce baza de date a fost deschisa
        int lastId = 0;
        String sqlLastId = "SELECT MAX(" + DetaliiModel.COL_ID + ") FROM " + DetaliiModel.TABLE + ";";
        Cursor c = db.rawQuery(sqlLastId, null);
        if (c != null && c.moveToFirst()) {
            lastId = c.getInt(0); //The 0 is the column index, we only have 1 column, so the index is 0
        }
        c.close();

        // The four placeholders follow the column order from createTable: _id, id_mentenanta,
        // cod_operatiune, descriere. Reordering the columns there would shift every bound value.
        String sqlInsertDummy =
                "INSERT INTO " + DetaliiModel.TABLE +
                        " VALUES (?,?,?,?);";

        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        // Preia datele din JSON sample
        ArrayList<HashMap<String, String>> sampleDetaliiList = new ArrayList<HashMap<String, String>>();
        try {
            // Expects a top-level object with a detalii array whose entries use the four column
            // names as keys. A null from loadJSONFromAsset, bad JSON or a missing key throws and
            // lands in the catch below. Records parsed before the failure stay in the list, so if
            // the third entry is missing a key, only the first two are inserted.
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/detalii_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray("detalii");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put(DetaliiModel.COL_ID, objRec.getString(DetaliiModel.COL_ID));
                record.put(DetaliiModel.COL_ID_MENTENANTA, objRec.getString(DetaliiModel.COL_ID_MENTENANTA));
                record.put(DetaliiModel.COL_COD_OPERATIUNE, objRec.getString(DetaliiModel.COL_COD_OPERATIUNE));
                record.put(DetaliiModel.COL_DESCRIERE, objRec.getString(DetaliiModel.COL_DESCRIERE));

                sampleDetaliiList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The whole list goes in as one transaction: if executeInsert throws for any record,
        // endTransaction rolls back the rows already inserted in this batch.
        db.beginTransaction();
        try {
            for (int i = 0; i < sampleDetaliiList.size(); i++) {
                HashMap<String, String> detaliu = sampleDetaliiList.get(i);

                statement.clearBindings();
                // Every value is bound as text, including the integer columns; SQLite's INTEGER
                // affinity stores numeric text such as "12" as the integer 12.
                statement.bindString(1, String.valueOf(detaliu.get(DetaliiModel.COL_ID)));
                statement.bindString(2, String.valueOf(detaliu.get(DetaliiModel.COL_ID_MENTENANTA)));
                statement.bindString(3, detaliu.get(DetaliiModel.COL_COD_OPERATIUNE));
                statement.bindString(4, detaliu.get(DetaliiModel.COL_DESCRIERE));

                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela detalii !");
        } finally {
            db.endTransaction();
            statement.close();
        }

        // Placed after the finally block, so it runs only when the batch finished without throwing
        // the Error above.
        DatabaseManager.getInstance().closeDatabase();

    }


    /**
     * @param file - denumirea fisierului JSON
     * @return string
     */
    public String loadJSONFromAsset(String file) {
        // Sizes the buffer from available(), fills it with one read, then decodes the bytes as
        // UTF-8.
        String json = null;
        try {
            InputStream is;
            is = MainApplication.getContext().getAssets().open(file);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an asset name that does not exist, is logged and yields null,
            // so callers must cope with a null string.
            return null;
        }
        return json;
    }


    /**
     * Removes every detail of one maintenance in a single transaction; finding no matching rows is
     * not an error. The id is an int written directly into the SQL text, so only digits and a
     * minus sign can reach the statement from it.
     */
    public void deleteByIdMentenanta(int idMentenanta){

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlDelete =
                "DELETE FROM "+ DetaliiModel.TABLE + " " +
                        "WHERE "+DetaliiModel.COL_ID_MENTENANTA+"=" + idMentenanta + ";";

        db.beginTransaction();
        try
        {
            db.execSQL(sqlDelete);
            db.setTransactionSuccessful();
        }catch (SQLException e) {
            throw new Error("Nu am putut șterge operațiunile efectuate pentru mentenanța curentă !");
        }finally
        {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Reports whether at least one row pairs this operation code with this maintenance id; the
     * code is bound as a parameter and LIMIT 1 stops at the first match. String.valueOf turns a
     * null code into the text "null", which is then searched for literally.
     */
    public boolean existDetaliu(String codOp, int idMentenanta){

        Boolean exist = false;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String selectSQL = "SELECT DISTINCT "+DetaliiModel.COL_ID+" FROM " + DetaliiModel.TABLE +
                           " WHERE "+DetaliiModel.COL_COD_OPERATIUNE+"=? AND "+DetaliiModel.COL_ID_MENTENANTA+"="+idMentenanta+" LIMIT 1";

        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(codOp)});

        if(c.moveToFirst()) exist = true;

        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return exist;
    }


    /**
     * Appends one detail whose _id is MAX(_id)+1 instead of an AUTOINCREMENT value: with rows 1, 2
     * and 7 present the new row gets 8, and an empty table gives 1. codOp and descriere must not
     * be null, because bindString rejects null with an IllegalArgumentException, which the
     * SQLException catch does not intercept.
     */
    public void addOperatiunea(int idMentenanta, String codOp, String descriere){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // functia rawQuery() poate fi apelata doar dupa ce baza de date a fost deschisa
        int lastId = 0;
        String sqlLastId = "SELECT MAX(" + DetaliiModel.COL_ID + ") FROM " + DetaliiModel.TABLE + ";";
        Cursor c = db.rawQuery(sqlLastId, null);
        if (c != null && c.moveToFirst()) {
            lastId = c.getInt(0); //The 0 is the column index, we only have 1 column, so the index is 0
        }
        c.close();

        String sqlInsert =
                "INSERT INTO " + DetaliiModel.TABLE +
                        " VALUES (?,?,?,?);";

        SQLiteStatement statement = db.compileStatement(sqlInsert);
        db.beginTransaction();
        try {
                statement.clearBindings();
                statement.bindString(1, String.valueOf(lastId+1));
                statement.bindString(2, String.valueOf(idMentenanta));
                statement.bindString(3, codOp);
                statement.bindString(4, descriere);
                statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut adăuga operațiunea în tabela detalii !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }


    /**
     * Deletes the rows for one operation code within one maintenance; the int id goes into the SQL
     * text while the code is a bound argument. As in existDetaliu, a null code is bound as the
     * text "null".
     */
    public void deleteOperatiunea(String codOP, int idMentenanta){

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlDelete =
                "DELETE FROM "+ DetaliiModel.TABLE + " " +
                        "WHERE "+DetaliiModel.COL_ID_MENTENANTA+"=" + idMentenanta + " AND " +
                        DetaliiModel.COL_COD_OPERATIUNE+"=?;";

        db.beginTransaction();
        try
        {
            db.execSQL(sqlDelete, new Object[]{String.valueOf(codOP)});
            db.setTransactionSuccessful();
        }catch (SQLException e) {
            throw new Error("Nu am putut șterge operațiunea din detalii !");
        }finally
        {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Replaces the description on the rows that match both the maintenance id and the operation
     * code; a pair with no row leaves the table unchanged. Bind indexes follow the placeholder
     * order: 1 is the description, 2 the maintenance id, 3 the code. descriere must not be null,
     * since bindString rejects null.
     */
    public void updateOperatiunea(int idMentenanta, String codOp, String descriere){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlUpdate =
                "UPDATE " + DetaliiModel.TABLE +
                " SET  " + DetaliiModel.COL_DESCRIERE + "=? " +
                "WHERE " + DetaliiModel.COL_ID_MENTENANTA + "=? AND " +
                DetaliiModel.COL_COD_OPERATIUNE + "=? ;";

        SQLiteStatement statement = db.compileStatement(sqlUpdate);
        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1, descriere);
            statement.bindString(2, String.valueOf(idMentenanta));
            statement.bindString(3, codOp);
            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut adăuga operațiunea în tabela detalii !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }


    /**
     * Holds the last server response, wrapped as an object with a detalii array. The success
     * listener in getDetaliiFromServer writes it and insertDetaliiFromServer reads it; it stays
     * null until a response arrives.
     */
    private String detaliiJSONAsString;

    /**
     * Builds the URL from the app_url, app_dir and tehnician_id values in the parametrii table and
     * sends a POST with the technician id in the query string. The values are joined with no
     * separator, so app_url and app_dir must carry their own slashes. The method returns at once,
     * and the answer arrives later on a listener.
     */
    public void getDetaliiFromServer(){

        // Preia din baza de date locala valoarea pentru partile fixe ale URL-urilor
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String tehnician = parametrii.getValoare("tehnician_id");

        // Construcul url-urilor pentru accesarea serviciilor Web
        String url = domeniu + dir + "getDetaliiTehnician.php?techID=" + tehnician;

        // A queue for this request alone; its listeners stop it once the answer is in.
        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        // The body is taken as a bare JSON array; wrapping it under detalii lets
                        // insertDetaliiFromServer parse it in the same shape as the sample asset.
                        // Volley delivers this callback on the main thread, which is what lets the
                        // insert show Toasts.
                        detaliiJSONAsString = "{\"detalii\":" + response + "}";
                        insertDetaliiFromServer();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        error.printStackTrace();
                        // On failure, only a log entry and a Toast are produced, and the table is
                        // left untouched.
                        Toast.makeText(MainApplication.getContext(), "Eroare preluare detalii de pe Server", Toast.LENGTH_LONG).show();
                    }
                });

        requestQueue.add(stringRequest);
    }


    /**
     * Appends the parsed rows without clearing the table, so a row whose _id already exists rolls
     * back the whole batch, and a Toast says so. If no response has arrived yet, the string is
     * null, parsing fails and no rows are inserted.
     */
    public void insertDetaliiFromServer(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // functia rawQuery() poate fi apelata doar dupa ce baza de date a fost deschisa
        int lastId = 0;
        String sqlLastId = "SELECT MAX(" + DetaliiModel.COL_ID + ") FROM " + DetaliiModel.TABLE + ";";
        Cursor c = db.rawQuery(sqlLastId, null);
        if (c != null && c.moveToFirst()) {
            lastId = c.getInt(0); //The 0 is the column index, we only have 1 column, so the index is 0
        }
        c.close();

        String sqlInsert =
                "INSERT INTO " + DetaliiModel.TABLE +
                        " VALUES (?,?,?,?);";

        SQLiteStatement statement = db.compileStatement(sqlInsert);

        // Preia datele din JSON-ul primit de la server
        ArrayList<HashMap<String, String>> sampleDetaliiList = new ArrayList<HashMap<String, String>>();
        try {
            // A record missing a key ends parsing there but keeps the records before it, so if the
            // fifth entry lacks descriere, only four rows are inserted.
            JSONObject obj = new JSONObject(detaliiJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("detalii");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put(DetaliiModel.COL_ID, objRec.getString(DetaliiModel.COL_ID));
                record.put(DetaliiModel.COL_ID_MENTENANTA, objRec.getString(DetaliiModel.COL_ID_MENTENANTA));
                record.put(DetaliiModel.COL_COD_OPERATIUNE, objRec.getString(DetaliiModel.COL_COD_OPERATIUNE));
                record.put(DetaliiModel.COL_DESCRIERE, objRec.getString(DetaliiModel.COL_DESCRIERE));

                sampleDetaliiList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Toast.makeText(MainApplication.getContext(), "Detalii mentenanțe de inserat " + sampleDetaliiList.size(), Toast.LENGTH_SHORT).show();

        db.beginTransaction();
        try {
            for (int i = 0; i < sampleDetaliiList.size(); i++) {
                HashMap<String, String> detaliu = sampleDetaliiList.get(i);

                statement.clearBindings();
                statement.bindString(1, String.valueOf(detaliu.get(DetaliiModel.COL_ID)));
                statement.bindString(2, String.valueOf(detaliu.get(DetaliiModel.COL_ID_MENTENANTA)));
                statement.bindString(3, detaliu.get(DetaliiModel.COL_COD_OPERATIUNE));
                statement.bindString(4, detaliu.get(DetaliiModel.COL_DESCRIERE));

                statement.executeInsert();
            }
            db.setTransactionSuccessful();
            Toast.makeText(MainApplication.getContext(), "Detalii mentenanțe inserate în baza de date locală", Toast.LENGTH_SHORT).show();
        } catch (SQLException e) {
            // The SQLException is not rethrown here, so execution continues to closeDatabase below
            // even after a rolled-back batch.
            Toast.makeText(MainApplication.getContext(), "Nu am putut insera detaliile de pe Server !", Toast.LENGTH_LONG).show();
        } finally {
            db.endTransaction();
            statement.close();
        }

        DatabaseManager.getInstance().closeDatabase();
    }

}
