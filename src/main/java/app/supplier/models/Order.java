package app.supplier.models;

/**
 * Plain holder for one order row. Amount, quantity, status, date and time are all kept as ints.
 */
public class Order {
    public String orderId;
    public String customerName;
    public int amount;
    public int quantity;
    public int status;
    public int date;
    public int time;

    public Order(String id, String name, int amount, int quantity, int status,int date, int time) {
        this.orderId = id;
        this.customerName = name;
        this.amount = amount;
        this.quantity = quantity;
        this.status = status;
        this.date = date;
        this.time = time;
    }
}
