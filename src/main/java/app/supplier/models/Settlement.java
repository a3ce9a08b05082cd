/*
 * Holds one settlement's id, count, bank, account number and total, each copied from the
 * constructor argument of the same name.
 */
package app.supplier.models;

public class Settlement {
    public int settlementId;
    public int count;
    public String bank;
    public String accountNumber;
    public double total;

    public Settlement(int settlementId, int count, int value, String bank, String accountNumber, double total) {
        this.settlementId = settlementId;
        this.count = count;
        this.bank = bank;
        this.accountNumber = accountNumber;
        this.total = total;
    }
}
