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

    public Order(String productName, String alternativeName, int productPrice, int alternativePrice,
            int productCount, int queryStatus, int productId) {
        this.productName = productName;
        this.alternativeName = alternativeName;
        this.productPrice = productPrice;
        this.alternativePrice = alternativePrice;
        this.productCount = productCount;
        this.queryStatus = queryStatus;
        this.productId = productId;
    }
}
