/*
 * Lists every intervention, newest first, as holders of date, machine serial, notes and id. The
 * query takes its table and column names from InterventiiModel constants, so renaming them there
 * changes this SQL too. Rows are read by cursor position into a per-row map whose values go
 * straight into the private constructor. The shared database is opened for the query and closed
 * once the cursor is done.
 */
package ro.talsavia.vending.techrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class RaportInterventiiModel {

    private String dataInterventie;
    private String SNInterventie;
    private String observatiiInterventie;
    private String IDInterventie;

    /**
     * Private, so instances exist only as rows produced by getInterventii.
     */
    private RaportInterventiiModel(String dataInterventie, String SNInterventie, String observatiiInterventie, String IDInterventie) {
        this.dataInterventie = dataInterventie;
        this.SNInterventie = SNInterventie;
        this.observatiiInterventie = observatiiInterventie;
        this.IDInterventie = IDInterventie;
    }

    public String getDataInterventie() {
        return dataInterventie;
    }

    public String getSNInterventie() {
        return SNInterventie;
    }

    public String getObservatiiInterventie() {
        return observatiiInterventie;
    }

    public String getIDInterventie() {
        return IDInterventie;
    }

    /**
     * Returns an empty list when the table has no rows.
     */
    public static ArrayList<RaportInterventiiModel> getInterventii(){
        ArrayList<RaportInterventiiModel> interventiiEfectuate = new ArrayList<RaportInterventiiModel>();

        // The SELECT order (date, serial, notes, id) fixes the cursor indexes 0 to 3 used below,
        // so the primary key comes last.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The time column is used only for sorting and is not selected. It orders interventions
        // within the same day, so on one date a 14:30 entry comes before a 09:00 one.
        String selectSQL = "SELECT   " +
                InterventiiModel.COL_DATA_INTERVENTIE +
                ", " +
                InterventiiModel.COL_SN_APARAT +
                ", " +
                InterventiiModel.COL_OBSERVATII +
                ", " +
                InterventiiModel.COL_ID +
                " FROM " +
                InterventiiModel.TABLE +
                " ORDER BY " +
                InterventiiModel.COL_DATA_INTERVENTIE +
                " DESC, " +
                InterventiiModel.COL_ORA_INTERVENTIE +
                " DESC;";


        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> interventia = new HashMap<String, String>();

                interventia.put("dataInterventie", c.getString(0));
                interventia.put("SNInterventie", c.getString(1));
                interventia.put("observatiiInterventie", c.getString(2));
                // The id is column 3 and becomes the constructor's last argument, matching the
                // SELECT order.
                interventia.put("IDInterventie", c.getString(3));

                interventiiEfectuate.add(new RaportInterventiiModel(interventia.get("dataInterventie"), interventia.get("SNInterventie"), interventia.get("observatiiInterventie"), interventia.get("IDInterventie")));

            } while (c.moveToNext());
        }

        // The cursor is closed before closeDatabase, pairing it with the openDatabase above.
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return interventiiEfectuate;
    }
}
