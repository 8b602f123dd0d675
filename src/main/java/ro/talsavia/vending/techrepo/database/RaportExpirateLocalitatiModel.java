/*
 * Counts, per locality, the maintenance records older than a configured number of days, as a
 * report of overdue machines. It reads the day limit from the mentenante_zile setting, joins
 * localities to their machines and to those machines' maintenances, and groups the result by
 * locality. Rows come back with the most overdue locality first and ties ordered by locality name.
 */
package ro.talsavia.vending.techrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class RaportExpirateLocalitatiModel {

    private String localitate;
    private String expirate;

    /**
     * Private, so instances come only from getExpirateLocalitati.
     */
    private RaportExpirateLocalitatiModel(String localitate, String expirate) {
        this.localitate = localitate;
        this.expirate = expirate;
    }

    public String getLocalitate() {
        return localitate;
    }

    public String getExpirate() {
        return expirate;
    }


    public static ArrayList<RaportExpirateLocalitatiModel> getExpirateLocalitati(){
        ArrayList<RaportExpirateLocalitatiModel> expirateLocalitati = new ArrayList<RaportExpirateLocalitatiModel>();

        // The limit is read as text and pasted into the SQL, so it must hold a number for the
        // comparison to work.
        String termen = (new ParametriiController()).getValoare("mentenante_zile");

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Days are whole days since the maintenance date, truncated by the cast. With a limit of
        // 30, a record 45 days old is counted and one exactly 30 days old is not.
        String selectSQL = "SELECT "
                            + "l.localitate AS localitate, COUNT(m._id) AS expirate "
                            + "FROM "
                            + "locatii l "
                            + " INNER JOIN aparate a ON l._id=a.id_locatie"
                            + " LEFT JOIN mentenante m ON a.sn=m.sn_aparat"
                            + " WHERE "
                            + " CAST(julianday('now')-julianday(m.data_mentenanta)AS INT)>"+termen
                            + " GROUP BY localitate"
                            + " ORDER BY expirate DESC, localitate ASC;;";

        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> localitateExpirate = new HashMap<String, String>();

                localitateExpirate.put("localitate", c.getString(0));
                // The count column is read as text, so getExpirate returns a string such as "3".
                localitateExpirate.put("expirate", c.getString(1));

                expirateLocalitati.add(new RaportExpirateLocalitatiModel(localitateExpirate.get("localitate"), localitateExpirate.get("expirate")));

            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return expirateLocalitati;
    }
}
