/*
 * Stores named application settings (cod, valoare, descriere) in a local SQLite table whose name
 * and columns come from ParametriiModel constants. Rows enter through single inserts, nine
 * hard-coded sample records, a JSON asset, or updates to one cod. They are read back by code
 * lookups, a sorted list of codes and a row count. OperatiuniController builds its server URL from
 * the app_url and app_dir values read here. Every method opens the database through
 * DatabaseManager and closes it again before returning.
 */
package ro.talsavia.vending.techrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.talsavia.vending.techrepo.MainApplication;

public class ParametriiController {

    private ParametriiModel parametrii = new ParametriiModel();


    /**
     * Returns the DDL for the caller to execute. cod is the primary key, so each setting occurs at
     * most once; valoare is NOT NULL while descriere may be NULL.
     */
    public static String createTable() {
        String sql =
                "CREATE TABLE IF NOT EXISTS `" + ParametriiModel.TABLE + "`(" +
                        "`" + ParametriiModel.COL_COD + "` TEXT NOT NULL UNIQUE, " +
                        "`" + ParametriiModel.COL_VALOARE + "` TEXT NOT NULL, " +
                        "`" + ParametriiModel.COL_DESCRIERE + "` TEXT, " +
                        "PRIMARY KEY(`" + ParametriiModel.COL_COD + "`)" +
                        ");";
        return sql;
    }

    /**
     * A null where clause clears every setting but keeps the table.
     */
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(ParametriiModel.TABLE, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * db.insert returns the new rowid, or -1 when a constraint rejects the row, so the result is
     * e.g. "1" or "-1". A duplicate cod or a null cod or valoare is rejected this way.
     */
    public String insert(ParametriiModel parametrii) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(ParametriiModel.COL_COD , parametrii.getCod());
        values.put(ParametriiModel.COL_VALOARE , parametrii.getValoare());
        values.put(ParametriiModel.COL_DESCRIERE , parametrii.getDescriere());

        String parametruID = "";
        db.beginTransaction();
        try {
            parametruID = String.valueOf(db.insert(ParametriiModel.TABLE, null, values));
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela locații !");
        } finally {
            db.endTransaction();
        }

        DatabaseManager.getInstance().closeDatabase();
        return parametruID;
    }

    /**
     * Inserts nine fixed settings in one transaction. Because cod is the primary key, a table that
     * already holds any of these codes makes executeInsert throw; the whole batch then rolls back
     * and an Error is thrown.
     */
    public void insertBulkSampleData() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Without a column list, the three bound values must follow table order: cod, valoare,
        // descriere.
        String sqlInsertDummy = "INSERT INTO " + ParametriiModel.TABLE
                + " VALUES (?,?,?);";

        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);
        // Keys 1 to 9 only group the records. HashMap iteration decides the insert order, and each
        // row is independent of the others.
        HashMap<Integer, List<String>> dummyData = new HashMap<>();

        List<String> recordDummy1 = new ArrayList<>();
        recordDummy1.add("tehnician_nume");
        recordDummy1.add("Mihai");
        recordDummy1.add("numele tehnicianului curent");

        List<String> recordDummy2 = new ArrayList<>();
        recordDummy2.add("tehnician_id");
        recordDummy2.add("5");
        recordDummy2.add("ID tehnician în aplicația baza de server Vending");

        List<String> recordDummy3 = new ArrayList<>();
        recordDummy3.add("tehnician_email");
        recordDummy3.add("tehnician@vending.example");
        recordDummy3.add("");

        List<String> recordDummy4 = new ArrayList<>();
        recordDummy4.add("office_operator");
        recordDummy4.add("Dana");
        recordDummy4.add("nume operator Vending");

        List<String> recordDummy5 = new ArrayList<>();
        recordDummy5.add("office_telefon");
        recordDummy5.add("0700000000");
        recordDummy5.add("telefon birou operator aplicație Vending");

        List<String> recordDummy6 = new ArrayList<>();
        recordDummy6.add("office_email");
        recordDummy6.add("office@vending.example");
        recordDummy6.add("email birou operator aplicație Vending");

        List<String> recordDummy7 = new ArrayList<>();
        recordDummy7.add("mentenante_zile");
        recordDummy7.add("54");
        recordDummy7.add("număr zile până la următoarea mentenanță");

        List<String> recordDummy8 = new ArrayList<>();
        recordDummy8.add("app_url");
        recordDummy8.add("http://vending.example");
        recordDummy8.add("URL bază de date Vending (ex: http://www.domeniuapp.ro)");

        List<String> recordDummy9 = new ArrayList<>();
        recordDummy9.add("app_data");
        recordDummy9.add("getDateTehncian.php");
        recordDummy9.add("nume aplicație sincronizare date cu baza de date server Vending, cale inclusă fară URL (ex: lib/syncData.php)");

        dummyData.put(1, recordDummy1);
        dummyData.put(2, recordDummy2);
        dummyData.put(3, recordDummy3);
        dummyData.put(4, recordDummy4);
        dummyData.put(5, recordDummy5);
        dummyData.put(6, recordDummy6);
        dummyData.put(7, recordDummy7);
        dummyData.put(8, recordDummy8);
        dummyData.put(9, recordDummy9);

        db.beginTransaction();
        try {
            for (Map.Entry<Integer, List<String>> entry : dummyData.entrySet()) {
                Integer key = entry.getKey();
                List<String> value = entry.getValue();
                statement.clearBindings();
                statement.bindString(1, value.get(0));
                statement.bindString(2, value.get(1));
                statement.bindString(3, value.get(2));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela " + ParametriiModel.TABLE + " !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Follows the same steps as insertBulkSampleData, but reads the records from
     * samples/parametrii_sample_data.json under the "parametrii" key. Each object must hold cod,
     * valoare and descriere. getString throws on a missing key, the error is only printed, and the
     * records read before it are still inserted.
     */
    public void insertBulkSampleDataFromJSON() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlInsertDummy = "INSERT INTO " + ParametriiModel.TABLE
                + " VALUES (?,?,?);";

        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);
        HashMap<String, String> parametru;

        ArrayList<HashMap<String, String>> sampleParametriiList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/parametrii_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray(ParametriiModel.TABLE);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();

                record.put("cod", objRec.getString("cod"));
                record.put("valoare", objRec.getString("valoare"));
                record.put("descriere", objRec.getString("descriere"));

                // adaugare inregistrare in lista
                sampleParametriiList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows how many records were parsed, e.g. "Parametrii de inserat 9", before any insert
        // runs.
        Toast.makeText(MainApplication.getContext(), "Parametrii de inserat " + sampleParametriiList.size(), Toast.LENGTH_SHORT).show();

        db.beginTransaction();
        try {
            for (int i = 0; i < sampleParametriiList.size(); i++) {
                parametru = sampleParametriiList.get(i);

                statement.clearBindings();
                statement.bindString(1, parametru.get("cod"));
                statement.bindString(2, parametru.get("valoare"));
                statement.bindString(3, parametru.get("descriere"));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela " + ParametriiModel.TABLE + " !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(), "Parametrii inserați în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the value and description of the setting with this cod. A cod with no row changes
     * nothing.
     */
    public void updateParametru(String cod, String valoare, String descriere) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlUpdate = "UPDATE " + ParametriiModel.TABLE + " SET " + ParametriiModel.COL_VALOARE + "=?, "
                + ParametriiModel.COL_DESCRIERE + "=? WHERE " + ParametriiModel.COL_COD + "=?;";
        db.beginTransaction();
        try {
            // Arguments follow the placeholders: valoare, then descriere, then cod for the WHERE
            // clause.
            db.execSQL(sqlUpdate, new Object[]{valoare, descriere, cod});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza parametrul " + cod + " !");
        } finally {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. On failure
     * it returns null, so the caller's parse throws and is caught there.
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
     * Returns each cod once, sorted ascending; an empty table gives an empty list.
     */
    public List<String> getAllCodParametrii() {
        List<String> param = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT " + ParametriiModel.COL_COD + " FROM " + ParametriiModel.TABLE + " ORDER BY " + ParametriiModel.COL_COD + " ASC;";
        Cursor c = db.rawQuery(selectSQL, null);

        if (c.moveToFirst()) {
            do {
                param.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return param;
    }

    /**
     * Returns "" when no row has this cod, so a missing setting and an empty value look the same
     * to callers.
     */
    public String getValoare(String cod_parametru) {
        String valoare = "";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT " + ParametriiModel.COL_VALOARE + " FROM " + ParametriiModel.TABLE + " WHERE " + ParametriiModel.COL_COD + "=? LIMIT 1;";
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(cod_parametru)});

        if (c.moveToFirst()) {
            do {
                valoare = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return valoare;
    }

    /**
     * Runs the same query as getValoare and also returns "" for an unknown cod.
     */
    public String getValoareParametru(String cod) {
        String valoare = "";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT " +ParametriiModel.COL_VALOARE+ " FROM " +ParametriiModel.TABLE+ " WHERE " +ParametriiModel.COL_COD+ "=? LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(cod)});

        if (c.moveToFirst()) {
            do {
                valoare = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return valoare;
    }

    /**
     * Returns "" for an unknown cod, but null when the row exists with a NULL descriere, since
     * that column allows NULL.
     */
    public String getDescriereParametru(String cod) {
        String descriere = "";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT " +ParametriiModel.COL_DESCRIERE+ " FROM " +ParametriiModel.TABLE+ " WHERE " +ParametriiModel.COL_COD+ "=? LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(cod)});

        if (c.moveToFirst()) {
            do {
                descriere = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return descriere;
    }

    /**
     * COUNT always yields exactly one row, so the loop runs once; an empty table gives 0.
     */
    public int getCountParametrii() {
        int nrParametrii = 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT COUNT(" + ParametriiModel.COL_COD + ") AS nr_parametrii FROM " + ParametriiModel.TABLE + ";";
        Cursor c = db.rawQuery(selectSQL, null);

        if (c.moveToFirst()) {
            do {
                nrParametrii = c.getInt(0);
            } while (c.moveToNext());
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return nrParametrii;
    }
}
