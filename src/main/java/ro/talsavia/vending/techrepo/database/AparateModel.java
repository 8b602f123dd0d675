/*
 * Plain holder for one machine row, together with the table and column names that
 * AparateController uses both in its SQL and as keys in the server and sample JSON. The column
 * constants must match the JSON keys exactly, or the getString calls that read them throw.
 */
package ro.talsavia.vending.techrepo.database;

public class AparateModel {
    public static final String TABLE = "aparate";
    //columns
    public static final String COL_SN = "sn";
    public static final String COL_COD = "cod";
    public static final String COL_ID_LOCATIE = "id_locatie";
    public static final String COL_ALOCAT = "alocat";
    public static final String COL_CONTOR_FILLER = "contor_filler";

    private int SN;
    private int cod;
    private int id_locatie;
    private int alocat;
    /**
     * insert() never writes this field, so a row inserted from a model starts with the column
     * default 0.
     */
    private int contor_filler;

    public int getSN() {
        return SN;
    }

    public void setSN(int SN) {
        this.SN = SN;
    }

    public int getCod() {
        return cod;
    }

    public void setCod(int cod) {
        this.cod = cod;
    }

    public int getId_locatie() {
        return id_locatie;
    }

    public void setId_locatie(int id_locatie) {
        this.id_locatie = id_locatie;
    }

    public int getAlocat() {
        return alocat;
    }

    public int getContor_filler() {
        return contor_filler;
    }

    public void setContor_filler(int contor_filler) {
        this.contor_filler = contor_filler;
    }

    public void setAlocat(int alocat) {
        this.alocat = alocat;
    }
}
