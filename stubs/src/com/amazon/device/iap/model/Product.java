/* Stand-in for the Amazon Appstore SDK's Product (see ../PurchasingService.java): a product's listing. */
package com.amazon.device.iap.model;

public class Product {
    private final String title;
    private final String description;
    private final String price;

    public Product(String title, String description, String price) {
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The price as the store shows it, with its currency, e.g. "£4.99". */
    public String getPrice() {
        return price;
    }
}
