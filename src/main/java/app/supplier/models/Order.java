package app.supplier.models;

/**
 * One item of a reply to a query: the requested name and the supplier's price, the alternative's
 * name and price, the requested count, whether the alternative is chosen (1) and the item's id.
 */
public class Order {
    public String productName;
    public String alternativeName;
    public int productPrice;
    public int alternativePrice;
    public int productCount;
    public int queryStatus;
    public int productId;

    public Order(String id, String name, int amount, int quantity, int status,int date, int time) {
        this.productName = id;
        this.alternativeName = name;
        this.productPrice = amount;
        this.alternativePrice = quantity;
        this.productCount = status;
        this.queryStatus = date;
        this.productId = time;
    }
}
