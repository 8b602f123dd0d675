/*
 * Loads the operations recorded for one maintenance, each joined to its operation name, and wraps
 * every row in a read-only holder of id, name and description. The static query opens the shared
 * database, reads the cursor row by row into the list, then closes the cursor and the database
 * before returning.
 */
package ro.talsavia.vending.techrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class RaportDetaliiMentenantaModel {

    private String id;
    private String operatiunea;
    private String descriere;

    public RaportDetaliiMentenantaModel(String id, String operatiunea, String descriere) {
        this.id = id;
        this.operatiunea = operatiunea;
        this.descriere = descriere;
    }

    public String getId() {
        return id;
    }

    public String getOperatiunea() {
        return operatiunea;
    }

    public String getDescriere() {
        return descriere;
    }

    /**
     * Returns rows sorted by operation name. A maintenance with no details, or an id that matches
     * nothing, gives an empty list rather than null. The id is written into the SQL text, so 12
     * yields WHERE id_mentenanta=12.
     */
    public static ArrayList<RaportDetaliiMentenantaModel> getOperatiuniEfectuate(int idMentenanta){
        ArrayList<RaportDetaliiMentenantaModel> detalii = new ArrayList<RaportDetaliiMentenantaModel>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT " +
                            "detalii._id, operatiuni.nume AS operatiunea, detalii.descriere " +
                            "FROM detalii " +
                            "INNER JOIN operatiuni ON cod=cod_operatiune " +
                            "WHERE id_mentenanta="+idMentenanta+" " +
                            "ORDER BY operatiunea";

        Cursor c = db.rawQuery(selectSQL, null);
        // moveToFirst is false on an empty result, which skips the do-while that would otherwise
        // read a row that is not there.
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> detaliu = new HashMap<String, String>();

                detaliu.put("id", c.getString(0));
                detaliu.put("operatiunea", c.getString(1));
                detaliu.put("descriere", c.getString(2));
                detalii.add(new RaportDetaliiMentenantaModel(detaliu.get("id"), detaliu.get("operatiunea"), detaliu.get("descriere")));

            } while (c.moveToNext());
        }

        // The cursor is closed before the database is handed back, which keeps each openDatabase
        // paired with one closeDatabase.
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return detalii;
    }
}
