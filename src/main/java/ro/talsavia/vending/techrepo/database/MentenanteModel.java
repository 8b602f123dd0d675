/*
 * Describes one row of the mentenante table. The constants give the table and column names that
 * MentenanteController uses in SQL and as JSON keys. The fields, with their getters and setters,
 * carry a single record into MentenanteController.insert.
 */
package ro.talsavia.vending.techrepo.database;

public class MentenanteModel
{
    //_id INTEGER PRIMARY KEY AUTOINCREMENT,
    //sn_aparat INTEGER NOT NULL UNIQUE,
    //data_mentenanta TEXT,
    //ora_mentenanta TEXT,
    //contor_general INTEGER NOT NULL,
    //interventie INTEGER NOT NULL DEFAULT 0 CHECK(0 OR 1),
    //observatii TEXT
    public static final String TABLE = "mentenante";
    /**
     * These names are also the JSON keys the controller reads from the sample asset and from the
     * server reply, so renaming one changes both the schema and the JSON that is expected.
     */
    public static final String COL_ID = "_id";
    public static final String COL_SN_APARAT = "sn_aparat";
    public static final String COL_DATA_MENTENANTA = "data_mentenanta";
    public static final String COL_ORA_MENTENANTA = "ora_mentenanta";
    public static final String COL_CONTOR_GENERAL = "contor_general";
    public static final String COL_INTERVENTIE = "interventie";
    public static final String COL_OBSERVATII = "observatii";

    /**
     * insert writes every field as it stands, ID included. Fields never set go in as 0 or null:
     * the TEXT columns accept null, and the NOT NULL number columns receive 0.
     */
    private int ID;
    private int sn_aparat;
    private String data_mentenanta;
    private String ora_mentenanta;
    private int contor_general;
    private int interventie;
    private String observatii;

    public int getInterventie()
    {
        return interventie;
    }

    public void setInterventie(int interventie)
    {
        this.interventie = interventie;
    }

    public String getObservatii()
    {
        return observatii;
    }

    public void setObservatii(String observatii)
    {
        this.observatii = observatii;
    }

    public int getID()
    {
        return ID;
    }

    public void setID(int ID)
    {
        this.ID = ID;
    }

    public int getSn_aparat()
    {
        return sn_aparat;
    }

    public void setSn_aparat(int sn_aparat)
    {
        this.sn_aparat = sn_aparat;
    }

    public String getData_mentenanta()
    {
        return data_mentenanta;
    }

    public void setData_mentenanta(String data_mentenanta)
    {
        this.data_mentenanta = data_mentenanta;
    }

    public String getOra_mentenanta()
    {
        return ora_mentenanta;
    }

    public void setOra_mentenanta(String ora_mentenanta)
    {
        this.ora_mentenanta = ora_mentenanta;
    }

    public int getContor_general()
    {
        return contor_general;
    }

    public void setContor_general(int contor_general)
    {
        this.contor_general = contor_general;
    }
}
