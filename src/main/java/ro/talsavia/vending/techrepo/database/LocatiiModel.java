package ro.talsavia.vending.techrepo.database;

/**
 * Holds one row of the locatii table, as LocatiiController.insert reads it.
 */
public class LocatiiModel {

    private String nume;
    private String localitate;
    private String latitudine;
    private String longitudine;

    public String getNume() {
        return nume;
    }

    public String getLocaliate() {
        return localitate;
    }

    public String getLatitudine() {
        return latitudine;
    }

    public String getLongitudine() {
        return longitudine;
    }
}
