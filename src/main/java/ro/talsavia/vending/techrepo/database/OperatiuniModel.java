package ro.talsavia.vending.techrepo.database;

/**
 * Holds one row of the operatiuni table, as OperatiuniController.insert reads it.
 */
public class OperatiuniModel {

    private String cod;
    private String nume;

    public String getCod() {
        return cod;
    }

    public String getNume() {
        return nume;
    }
}
