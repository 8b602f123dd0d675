/*
 * Loads the catalogue of operations as code and name pairs, sorted alphabetically by name, each
 * wrapped in a read-only holder. The query opens the shared database, copies each cursor row into
 * the list, and closes the cursor and the database before returning.
 */
package ro.talsavia.vending.techrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class RaportOperatiuniModel {

    private String cod;
    private String nume;

    public RaportOperatiuniModel(String cod, String nume) {
        this.cod = cod;
        this.nume = nume;
    }

    public String getCod() {
        return cod;
    }

    public String getNume() {
        return nume;
    }

    public static ArrayList<RaportOperatiuniModel> getToateOperatiunile(){
        ArrayList<RaportOperatiuniModel> operatiuni = new ArrayList<RaportOperatiuniModel>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // DISTINCT drops only rows where both code and name repeat. One code stored with two names
        // still yields two entries.
        String selectSQL = "SELECT DISTINCT cod, nume FROM operatiuni ORDER BY nume ASC;";

        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> operatiunea = new HashMap<String, String>();

                operatiunea.put("cod", c.getString(0));
                operatiunea.put("nume", c.getString(1));
                operatiuni.add(new RaportOperatiuniModel(operatiunea.get("cod"), operatiunea.get("nume")));

            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return operatiuni;
    }
}
