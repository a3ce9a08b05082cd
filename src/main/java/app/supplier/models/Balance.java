/*
 * Holds one balance record: an id, an integer value and a currency string, all set by the
 * constructor.
 */
package app.supplier.models;

public class Balance {
    public int balanceId;
    public int balanceValue;
    public String currency;

    public Balance(int balanceId, int balanceValue, String currency) {
        this.balanceId = balanceId;
        this.balanceValue = balanceValue;
        this.currency = currency;
    }
}
