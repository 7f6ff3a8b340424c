package com.drarevel.mongezpay.model;

/**
 * A product the agent can order. ImgUrl is relative to the shop's address; Code is what an order
 * request sends.
 */
public class Product {
    private String Code;
    private String Name;
    private String Description;
    private String Price;
    private String ImgUrl;

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String Price) {
        this.Price = Price;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String ImgUrl) {
        this.ImgUrl = ImgUrl;
    }
}
