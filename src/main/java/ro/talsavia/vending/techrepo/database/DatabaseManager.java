/*
 * Shares one SQLite connection across the app with reference counting. Every openDatabase must be
 * matched by one closeDatabase, and the connection is closed only when the last holder releases
 * it.
 */
package ro.talsavia.vending.techrepo.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper dbHelper;

    private SQLiteDatabase db;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase.
     */
    private Integer openCounter = 0;

    //initialize
    public static synchronized void initializeInstance(SQLiteOpenHelper sqliteHelper) {
        // Later calls are ignored, so the helper passed first is the one used for the life of the
        // process.
        if (instance == null) {
            instance = new DatabaseManager();
            dbHelper = sqliteHelper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " Clasă neinițializată, apalează întâi metoda initializeInstance().");
        }
        return instance;
    }

    /**
     * Only the first open fetches the writable database, and later opens share it. For example,
     * two nested opens raise the count to 2, and the connection survives the inner close.
     */
    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        if(openCounter == 1) {
            // Opening new database
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    /**
     * Closes the connection only when the count returns to 0.
     */
    public synchronized void closeDatabase() {
        openCounter--;
        if(openCounter == 0) {
            // Closing database
            db.close();
        }
    }
}
