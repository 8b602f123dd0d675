/*
 * Reads the operations recorded for one intervention and wraps each as a read-only record of
 * detail id, operation name and description. The static getOperatiuniEfectuate joins the
 * intervention detail table with operatiuni and builds one instance per result row.
 */
package ro.talsavia.vending.techrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model pentru raport Detalii Intervenție.
 * Pe baza id-ului INTERVENTIEI selectează operațiunile efectuate, ca să poată fi afișate în
 * Detalii Intervenție.
 */

public class RaportDetaliiInterventieModel {


    private String id;
    private String operatiunea;
    private String descriere;


    public RaportDetaliiInterventieModel(String id, String operatiunea, String descriere) {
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
     * The inner join matches operatiuni.cod against the detail row's operation code, so details
     * whose code has no operatiuni row are left out. idInterventie is an int concatenated into the
     * WHERE clause. Results are sorted by operation name, and an intervention with no details
     * gives an empty list.
     */
    public static ArrayList<RaportDetaliiInterventieModel> getOperatiuniEfectuate(int idInterventie) {
        ArrayList<RaportDetaliiInterventieModel> detalii = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT " + DetaliiInterventiiModel.TABLE + "." + DetaliiInterventiiModel.COL_ID + ", " +
                "operatiuni.nume AS operatiunea, " +
                DetaliiInterventiiModel.TABLE + "." + DetaliiInterventiiModel.COL_DESCRIERE + " FROM " +
                DetaliiInterventiiModel.TABLE + " INNER JOIN operatiuni" +
                " ON cod=" + DetaliiInterventiiModel.COL_COD_OPERATIUNE +
                " WHERE " + DetaliiInterventiiModel.COL_ID_INTERVENTIE + "=" + idInterventie +
                " ORDER BY operatiunea";
        Cursor c = db.rawQuery(selectSQL, null);

        if (c.moveToFirst()) {
            do {
                // Values pass through a map only on their way into the constructor: column 0 is
                // the detail id, 1 the operation name and 2 the description.
                HashMap<String, String> detaliu = new HashMap<>();
                detaliu.put("id", c.getString(0));
                detaliu.put("operatiunea", c.getString(1));
                detaliu.put("descriere", c.getString(2));

                detalii.add(new RaportDetaliiInterventieModel(detaliu.get("id"), detaliu.get("operatiunea"), detaliu.get("descriere")));
            } while (c.moveToNext());
        }

        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return detalii;
    }

}
