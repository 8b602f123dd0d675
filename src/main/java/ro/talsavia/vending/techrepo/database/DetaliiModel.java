/*
 * Carries one detalii row: the static constants give the table and column names that
 * DetaliiController builds its SQL and ContentValues from, and the instance fields hold one row's
 * values behind plain accessors.
 */
package ro.talsavia.vending.techrepo.database;

public class DetaliiModel {

    public static final String TABLE = "detalii";

    public static final String COL_ID = "_id";
    public static final String COL_ID_MENTENANTA = "id_mentenanta";
    public static final String COL_COD_OPERATIUNE = "cod_operatiune";
    public static final String COL_DESCRIERE = "descriere";

    /**
     * DetaliiController.insert puts this value straight into _id, so a value already in the table
     * gets the row rejected.
     */
    private int ID;
    private int id_mentenanta;
    private String cod_operatiune;
    private String descriere;


    /* Getters & Setters */

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getId_mentenanta() {
        return id_mentenanta;
    }

    public void setId_mentenanta(int id_mentenanta) {
        this.id_mentenanta = id_mentenanta;
    }

    public String getCod_operatiune() {
        return cod_operatiune;
    }

    public void setCod_operatiune(String cod_operatiune) {
        this.cod_operatiune = cod_operatiune;
    }

    public String getDescriere() {
        return descriere;
    }

    public void setDescriere(String descriere) {
        this.descriere = descriere;
    }

}
