/*
 * Holds one product's id, quantity, price, stock, name, category and image URL; the constructor's
 * id and shown arguments land in productId and quantity.
 */
package app.supplier.models;

public class Product {

    public int productId;
    public int quantity;
    public int price;
    public int stock;
    public String name;
    public String category;
    public String imageUrl;

    public Product(int id, int shown, int price, int stock, String name, String category, String imageUrl) {
        this.productId = id;
        this.quantity = shown;
        this.price = price;
        this.stock = stock;
        this.name = name;
        this.category = category;
        this.imageUrl = imageUrl;
    }
}
