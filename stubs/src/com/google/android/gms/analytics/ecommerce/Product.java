/*
 * Stand-in for play-services-analytics' ecommerce Product (see ../GoogleAnalytics.java): holds the
 * fields the app sets, shown in the logged hit.
 */
package com.google.android.gms.analytics.ecommerce;

/**
 * Each setter stores its value and returns this for chaining; unset fields print as null, and
 * quantity prints as 0.
 */
public class Product {
    private String id, name, category;
    private int quantity;
    private Double price;

    public Product setId(String id) {
        this.id = id;
        return this;
    }

    public Product setName(String name) {
        this.name = name;
        return this;
    }

    public Product setCategory(String category) {
        this.category = category;
        return this;
    }

    public Product setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public Product setPrice(double price) {
        this.price = price;
        return this;
    }

    @Override
    public String toString() {
        return "Product{id=" + id + ", name=" + name + ", category=" + category + ", quantity=" + quantity + ", price=" + price + "}";
    }
}
