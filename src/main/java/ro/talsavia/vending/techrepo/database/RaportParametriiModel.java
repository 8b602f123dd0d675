/*
 * Reads the settings table of code, value and description rows into read-only holders for display.
 * The static query opens the shared database, copies each cursor row into the list through a
 * per-row map, and closes the cursor and the database before returning.
 */
package ro.talsavia.vending.techrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class RaportParametriiModel {

    private String cod;
    private String valoare;
    private String descriere;

    public RaportParametriiModel(String cod, String valoare, String descriere) {
        this.cod = cod;
        this.valoare = valoare;
        this.descriere = descriere;
    }

    public String getCod() {
        return cod;
    }

    public String getValoare() {
        return valoare;
    }

    public String getDescriere() {
        return descriere;
    }

    public static ArrayList<RaportParametriiModel> getParametrii(){
        ArrayList<RaportParametriiModel> parametrii = new ArrayList<RaportParametriiModel>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // With no ORDER BY, rows arrive in whatever order SQLite returns them. DISTINCT collapses
        // only rows identical in all three columns.
        String selectSQL = "SELECT DISTINCT cod, valoare, descriere FROM parametrii;";

        Cursor c = db.rawQuery(selectSQL, null);
        // An empty table skips the loop and yields an empty list.
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> parametru = new HashMap<String, String>();

                parametru.put("cod", c.getString(0));
                parametru.put("valoare", c.getString(1));
                parametru.put("descriere", c.getString(2));
                parametrii.add(new RaportParametriiModel(parametru.get("cod"), parametru.get("valoare"), parametru.get("descriere")));

            } while (c.moveToNext());
        }

        // The cursor is closed before the database is handed back.
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return parametrii;
    }
}
