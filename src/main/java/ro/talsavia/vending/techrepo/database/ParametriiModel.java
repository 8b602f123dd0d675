/*
 * Names the parametrii table and its three columns for the SQL that ParametriiController builds,
 * and carries one setting's cod, valoare and descriere, which insert reads to fill a row.
 */
package ro.talsavia.vending.techrepo.database;

public class ParametriiModel {

    public static final String TABLE = "parametrii";

    public static final String COL_COD = "cod";
    public static final String COL_VALOARE = "valoare";
    public static final String COL_DESCRIERE = "descriere";

    /**
     * Unset fields stay null, and insert passes them on as NULL, which the cod and valoare columns
     * refuse.
     */
    private String cod;
    private String valoare;
    private String descriere;


    public ParametriiModel() {
    }

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public String getValoare() {
        return valoare;
    }

    public void setValoare(String valoare) {
        this.valoare = valoare;
    }

    public String getDescriere() {
        return descriere;
    }

    public void setDescriere(String descriere) {
        this.descriere = descriere;
    }


}
