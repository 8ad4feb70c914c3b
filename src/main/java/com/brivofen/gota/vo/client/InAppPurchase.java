package com.brivofen.gota.vo.client;

/**
 * One store item. amount is what it gives (crystals or gold), price is in dollars for the
 * crystal packs and in crystals for the internal items.
 */
public class InAppPurchase {
    private String id;
    private String title;
    private String description;
    private int amount;
    private int image;
    private double price;

    public InAppPurchase(String id, String title, String description, int amount, int image, double price) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.amount = amount;
        this.image = image;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getAmount() {
        return amount;
    }

    public int getImage() {
        return image;
    }

    public double getPrice() {
        return price;
    }
}
