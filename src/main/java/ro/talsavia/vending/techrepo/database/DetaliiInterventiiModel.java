/*
 * Carries one detalii_interventii row between code and database: the static constants name the
 * table and its columns for the controller's SQL, and the instance fields hold a row's values
 * behind plain getters and setters.
 */
package ro.talsavia.vending.techrepo.database;

public class DetaliiInterventiiModel {

    public static final String TABLE = "detalii_interventii";

    public static final String COL_ID = "_id";
    public static final String COL_ID_INTERVENTIE = "id_interventie";
    public static final String COL_COD_OPERATIUNE = "cod_operatiune";
    public static final String COL_DESCRIERE = "descriere";

    /**
     * The controller's insert writes this value into _id as given, so it must be set to an id not
     * yet in the table.
     */
    private int ID;
    private int id_interventie;
    private String cod_operatiune;
    private String descriere;


    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getId_interventie() {
        return id_interventie;
    }

    public void setId_interventie(int id_interventie) {
        this.id_interventie = id_interventie;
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
