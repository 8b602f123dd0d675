/*
 * Lists maintenances with the location name, machine serial and days elapsed since each was done,
 * filtered either by locality or by machine serial. Both public entry points delegate to one
 * private query that takes the filter column and value, so they share the joins, the day
 * calculation and the ordering. Rows are sorted with the longest-ago maintenance first.
 */
package ro.talsavia.vending.techrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class RaportZileModel {

    private String idMentenanta;
    private String locatia;
    private String zile;
    private String sn;

    /**
     * The arguments come in the order id, location, serial, days, which differs from the field
     * order. getMentenante passes them in this order.
     */
    public RaportZileModel(String idMentenanta, String locatia, String sn, String zile) {
        this.idMentenanta = idMentenanta;
        this.locatia = locatia;
        this.zile = zile;
        this.sn = sn;
    }

    public String getIdMentenanta() {
        return idMentenanta;
    }

    public String getLocatia() {
        return locatia;
    }

    public String getZile() {
        return zile;
    }

    public String getSn() {
        return sn;
    }

    /**
     * Filters on the locality column of locatii, so it returns the maintenances of every machine
     * placed in that locality.
     */
    public static ArrayList<RaportZileModel> getLocatii(String localitate){
        return getMentenante("locatii.localitate", localitate);
    }

    /**
     * The same report for one machine, found by its serial number (SearchActivity).
     */
    public static ArrayList<RaportZileModel> getMentenanteAparat(String sn){
        return getMentenante("sn_aparat", sn);
    }

    /**
     * coloana is concatenated into the SQL as a column name, so it must be a column the joined
     * tables provide, as both callers here pass. Only valoare is bound. A null valoare goes
     * through String.valueOf and is bound as the text null.
     */
    private static ArrayList<RaportZileModel> getMentenante(String coloana, String valoare){
        ArrayList<RaportZileModel> locatii = new ArrayList<RaportZileModel>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Days are whole days since the maintenance date, truncated by the cast, so a record 10.7
        // days old shows 10. The inner joins drop maintenances whose machine or location row is
        // missing.
        String selectSQL = "SELECT DISTINCT mentenante._id, locatii.nume, sn_aparat, CAST(julianday('now')-julianday(mentenante.data_mentenanta) AS INT) AS zile " +
                            " FROM mentenante" +
                            " INNER JOIN aparate ON aparate.sn=mentenante.sn_aparat" +
                            " INNER JOIN locatii ON locatii._id=aparate.id_locatie" +
                            " WHERE " + coloana + " = ?" +
                            " ORDER BY zile DESC;";

        // the value is bound as a parameter so quotes in it cannot break the query
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(valoare)});
        // An empty match skips the loop and returns an empty list.
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> locatia = new HashMap<String, String>();

                locatia.put("idMentenanta", c.getString(0).toString());
                locatia.put("locatia", c.getString(1));
                locatia.put("sn", c.getString(2));
                locatia.put("zile", c.getString(3).toString());

                locatii.add(new RaportZileModel(locatia.get("idMentenanta"), locatia.get("locatia"), locatia.get("sn"), locatia.get("zile")));

            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return locatii;
    }
}
