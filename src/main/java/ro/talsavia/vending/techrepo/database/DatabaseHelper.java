/*
 * Opens the app's SQLite database through SQLiteOpenHelper, creating every table on first use and
 * turning foreign-key enforcement on for each connection. DatabaseManager receives an instance of
 * this helper and opens connections through it.
 */
package ro.talsavia.vending.techrepo.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ro.talsavia.vending.techrepo.MainApplication;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "TechRepo.db";
    /**
     * Raising this number makes existing installs run onUpgrade on next open, which discards all
     * local data.
     */
    private static final int DATABASE_VERSION = 5;

    public DatabaseHelper() {
        super(MainApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file is first created; later schema changes reach installed
     * copies only through a version bump.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ParametriiController.createTable());
        db.execSQL(OperatiuniController.createTable());
        db.execSQL(LocatiiController.createTable());
        db.execSQL(AparateController.createTable());
        db.execSQL(MentenanteController.createTable());
        db.execSQL(DetaliiController.createTable());
        db.execSQL(InterventiiController.createTable());
        db.execSQL(DetaliiInterventiiController.createTable());
    }

    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // SQLite leaves foreign keys unenforced unless switched on per connection; without this,
        // the cascades declared on aparate would not happen.
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Ignores both version numbers and drops every table before recreating it, so any upgrade
     * empties the database.
     */
    public void onUpgrade(SQLiteDatabase db, final int old_ver, final int crt_ver) {
        db.execSQL( "DROP TABLE IF EXISTS parametrii;" );
        db.execSQL( "DROP TABLE IF EXISTS operatiuni;" );
        db.execSQL( "DROP TABLE IF EXISTS locatii;" );
        db.execSQL( "DROP TABLE IF EXISTS " + AparateModel.TABLE + ";" );
        db.execSQL( "DROP TABLE IF EXISTS mentenante;" );
        db.execSQL( "DROP TABLE IF EXISTS detalii;" );
        db.execSQL( "DROP TABLE IF EXISTS interventii;" );
        db.execSQL( "DROP TABLE IF EXISTS detalii_interventii;" );
        onCreate(db);
    }
}
