/*
 * Holds one intervention row in memory and names the interventii table and its columns.
 * InterventiiController uses the static names for its DDL, its queries and its ContentValues keys,
 * so changing one changes the column everywhere. The instance fields mirror those columns through
 * plain getters and setters.
 */
package ro.talsavia.vending.techrepo.database;

public class InterventiiModel {

    public static final String TABLE = "interventii";
    public static final String COL_ID = "_id";
    public static final String COL_SN_APARAT = "sn_aparat";
    public static final String COL_DATA_INTERVENTIE = "data_interventie";
    public static final String COL_ORA_INTERVENTIE = "ora_interventie";
    public static final String COL_CONTOR_GENERAL = "contor_general";
    public static final String COL_LATITUDINE = "latitudine";
    public static final String COL_LONGITUDINE = "longitudine";
    public static final String COL_OBSERVATII = "observatii";

    /**
     * ID is 0 until setID is called, and insert writes it as _id exactly as it stands.
     */
    private int ID;
    private String sn_aparat;
    private String data_interventie;
    private String ora_interventie;
    private int contor_general;
    private String latitudine;
    /**
     * Longitude is held as logitudine, with getLogitudine and setLogitudine, while its column
     * constant is COL_LONGITUDINE. Code reading it must use these names as spelled.
     */
    private String logitudine;
    private String observatii;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getSn_aparat() {
        return sn_aparat;
    }

    public void setSn_aparat(String sn_aparat) {
        this.sn_aparat = sn_aparat;
    }

    public String getData_interventie() {
        return data_interventie;
    }

    public void setData_interventie(String data_interventie) {
        this.data_interventie = data_interventie;
    }

    public String getOra_interventie() {
        return ora_interventie;
    }

    public void setOra_interventie(String ora_interventie) {
        this.ora_interventie = ora_interventie;
    }

    public int getContor_general() {
        return contor_general;
    }

    public void setContor_general(int contor_general) {
        this.contor_general = contor_general;
    }

    public String getObservatii() {
        return observatii;
    }

    public void setObservatii(String observatii) {
        this.observatii = observatii;
    }

    public String getLatitudine() {
        return latitudine;
    }

    public void setLatitudine(String latitudine) {
        this.latitudine = latitudine;
    }

    public String getLogitudine() {
        return logitudine;
    }

    public void setLogitudine(String logitudine) {
        this.logitudine = logitudine;
    }
}
