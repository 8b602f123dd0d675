/*
 * Manages the local detalii_interventii table, where each row pairs an operation code with an
 * intervention id and an optional description. Each database method opens the shared connection
 * through DatabaseManager, runs its statement and calls closeDatabase. Inserts, updates and keyed
 * deletes run inside a transaction and turn a thrown SQLException into an Error. existDetaliu,
 * deleteOperatiunea and updateOperatiunea find rows by the intervention id and operation code
 * together, while addOperatiunea numbers new rows itself.
 */
package ro.talsavia.vending.techrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class DetaliiInterventiiController {

    private DetaliiInterventiiModel detalii = new DetaliiInterventiiModel();


    /**
     * Returns the DDL for the caller to execute. The foreign keys tie id_interventie to
     * interventii._id and cod_operatiune to operatiuni.cod, and cascade updates and deletes from
     * those tables once SQLite foreign-key enforcement is enabled.
     */
    public static String createTable() {
        return
                "CREATE TABLE IF NOT EXISTS `" + DetaliiInterventiiModel.TABLE + "`(" +
                        "`" + DetaliiInterventiiModel.COL_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`" + DetaliiInterventiiModel.COL_ID_INTERVENTIE + "` INTEGER NOT NULL, " +
                        "`" + DetaliiInterventiiModel.COL_COD_OPERATIUNE + "` TEXT NOT NULL, " +
                        "`" + DetaliiInterventiiModel.COL_DESCRIERE + "` TEXT, " +

                        "FOREIGN KEY (`"+DetaliiInterventiiModel.COL_ID_INTERVENTIE+"`) REFERENCES " +
                        "`interventii`(`_id`)"+
                        " ON UPDATE CASCADE ON DELETE CASCADE," +

                        "FOREIGN KEY (`"+DetaliiInterventiiModel.COL_COD_OPERATIUNE+"`) REFERENCES " +
                        "`operatiuni`(`cod`)"+
                        " ON UPDATE CASCADE ON DELETE CASCADE" +

                        ");";
    }


    /**
     * Functia ce sterge toate datele din tabela detalii_interventii.
     */
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(DetaliiInterventiiModel.TABLE, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Functia ce insereaza un nou detaliu in tabela detalii_interventii.
     *
     * @param detalii - Modelul de tip Detalii
     * @return - id-ul insert-ului in db
     */
    public int insert(DetaliiInterventiiModel detalii) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();

        // The model's ID is written into _id, so the caller chooses the row id, and an ID already
        // present gets the row rejected.
        values.put(DetaliiInterventiiModel.COL_ID, detalii.getID());
        values.put(DetaliiInterventiiModel.COL_ID_INTERVENTIE, detalii.getId_interventie());
        values.put(DetaliiInterventiiModel.COL_COD_OPERATIUNE, detalii.getCod_operatiune());
        values.put(DetaliiInterventiiModel.COL_DESCRIERE, detalii.getDescriere());

        int detaliiID;
        db.beginTransaction();
        try {
            // insert returns -1 rather than throwing when the row is rejected, and that -1 is what
            // the method returns.
            detaliiID = (int) db.insert(DetaliiInterventiiModel.TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela detalii intervenții !");
        } finally {
            db.endTransaction();
        }
        // Runs after the finally block, so it is skipped when the Error above is thrown.
        DatabaseManager.getInstance().closeDatabase();
        return detaliiID;
    }


    /**
     * Returns true when some row holds this code for this intervention; LIMIT 1 stops at the first
     * match. Because of String.valueOf, a null code is searched for as the text "null".
     */
    public boolean existDetaliu(String codOp, int idInterventie){

        Boolean exist = false;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String selectSQL = "SELECT DISTINCT "+ DetaliiInterventiiModel.COL_ID+" FROM " + DetaliiInterventiiModel.TABLE +
                " WHERE "+DetaliiInterventiiModel.COL_COD_OPERATIUNE+"=? AND "+
                DetaliiInterventiiModel.COL_ID_INTERVENTIE+"="+idInterventie+" LIMIT 1";

        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(codOp)});

        if(c.moveToFirst()) exist = true;

        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return exist;
    }


    /**
     * Gives the new row _id MAX(_id)+1 over the whole table, not per intervention: with ids 3 and
     * 4 present, the row gets 5 whatever its intervention, and an empty table yields 1. codOp and
     * descriere must be non-null, because bindString rejects null.
     */
    public void addOperatiunea(int idInterventie, String codOp, String descriere){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // functia rawQuery() poate fi apelata doar dupa ce baza de date a fost deschisa
        int lastId = 0;
        String sqlLastId = "SELECT MAX(" + DetaliiInterventiiModel.COL_ID + ") FROM "
                + DetaliiInterventiiModel.TABLE + ";";
        Cursor c = db.rawQuery(sqlLastId, null);
        if (c != null && c.moveToFirst()) {
            lastId = c.getInt(0); //The 0 is the column index, we only have 1 column, so the index is 0
        }
        c.close();

        String sqlInsert =
                "INSERT INTO " + DetaliiInterventiiModel.TABLE +
                        " VALUES (?,?,?,?);";

        SQLiteStatement statement = db.compileStatement(sqlInsert);
        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1, String.valueOf(lastId+1));
            statement.bindString(2, String.valueOf(idInterventie));
            statement.bindString(3, codOp);
            statement.bindString(4, descriere);
            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut adăuga operațiunea în tabela detalii intervenții !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }


    /**
     * Deletes the rows for one operation code within one intervention; the int id is spliced into
     * the SQL while the code is bound, so a pair with no row deletes nothing.
     */
    public void deleteOperatiunea(String codOP, int idInterventie){

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlDelete =
                "DELETE FROM "+ DetaliiInterventiiModel.TABLE + " " +
                        "WHERE "+ DetaliiInterventiiModel.COL_ID_INTERVENTIE+"=" + idInterventie + " AND " +
                        DetaliiInterventiiModel.COL_COD_OPERATIUNE+"=?;";

        db.beginTransaction();
        try
        {
            db.execSQL(sqlDelete, new Object[]{String.valueOf(codOP)});
            db.setTransactionSuccessful();
        }catch (SQLException e) {
            throw new Error("Nu am putut șterge operațiunea din detalii intervenții!");
        }finally
        {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Sets a new description on the rows that match both the intervention id and the code; bind
     * slots 1 to 3 follow the placeholders from left to right: description, id, code.
     */
    public void updateOperatiunea(int idInterventie, String codOp, String descriere){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlUpdate =
                "UPDATE " + DetaliiInterventiiModel.TABLE +
                        " SET  " + DetaliiInterventiiModel.COL_DESCRIERE + "=? " +
                        "WHERE " + DetaliiInterventiiModel.COL_ID_INTERVENTIE + "=? AND " +
                        DetaliiInterventiiModel.COL_COD_OPERATIUNE + "=? ;";

        SQLiteStatement statement = db.compileStatement(sqlUpdate);
        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1, descriere);
            statement.bindString(2, String.valueOf(idInterventie));
            statement.bindString(3, codOp);
            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut actaualiza operațiunea în tabela detalii intervenții!");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }


    private String detaliiJSONAsString;

}
