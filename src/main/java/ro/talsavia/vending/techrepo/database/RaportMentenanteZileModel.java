/*
 * Builds a per-day summary of maintenances measured against a daily quota. It reads the quota from
 * the tehnician_norma setting, groups the mentenante table by date, and lets SQLite compute for
 * each day the count done, the amount still needed to reach the quota, and the percentage
 * achieved. Days come back newest first, with every value as text.
 */
package ro.talsavia.vending.techrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class RaportMentenanteZileModel {

    private String data_mentenanta;
    private String mentenante_efectuate;
    private String mentenante_ramase;
    private String realizat;

    /**
     * Private, so rows are built only by getMentenanteZile.
     */
    private RaportMentenanteZileModel(String data_mentenanta, String mentenante_efectuate, String mentenante_ramase, String realizat) {
        this.data_mentenanta = data_mentenanta;
        this.mentenante_efectuate = mentenante_efectuate;
        this.mentenante_ramase = mentenante_ramase;
        this.realizat = realizat;
    }

    public String getData_mentenanta() {
        return data_mentenanta;
    }

    public String getMentenante_efectuate() {
        return mentenante_efectuate;
    }

    public String getRealizat() {
        return realizat;
    }

    public String getMentenante_ramase() {
        return mentenante_ramase;
    }

    public static ArrayList<RaportMentenanteZileModel> getMentenanteZile(){
        ArrayList<RaportMentenanteZileModel> mentenanteZile = new ArrayList<RaportMentenanteZileModel>();

        // The quota is pasted into the SQL twice, once as the value to subtract from and once as
        // the divisor, so it must hold a number.
        String norma = (new ParametriiController()).getValoare("tehnician_norma");

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // With a quota of 8 and 7 maintenances on a day, remaining is 8-7=1 and achieved is
        // 7*100/8, which gives 87 with the fraction dropped. With 10 maintenances the results are
        // -2 and 125, since neither value is capped.
        String selectSQL = "" +
                "SELECT data_mentenanta, COUNT(_id) AS mentenanate_efectuate, CAST("+norma+"-COUNT(_id) AS int) AS mentenante_ramase, CAST(COUNT(_id)*100/"+norma+" AS int) AS realizat " +
                " FROM mentenante" +
                " GROUP BY data_mentenanta" +
                " ORDER BY data_mentenanta DESC;";

        // Columns are read by position, so the SQL aliases only label the result and are not used
        // here.
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> mentenanteZi = new HashMap<String, String>();

                mentenanteZi.put("data_mentenanta", c.getString(0));
                mentenanteZi.put("mentenante_efectuate", c.getString(1));
                mentenanteZi.put("mentenante_ramase", c.getString(2));
                mentenanteZi.put("realizat", c.getString(3));

                mentenanteZile.add(new RaportMentenanteZileModel(mentenanteZi.get("data_mentenanta"), mentenanteZi.get("mentenante_efectuate"), mentenanteZi.get("mentenante_ramase"), mentenanteZi.get("realizat")));

            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return mentenanteZile;
    }
}
