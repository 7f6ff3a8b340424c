package com.drarevel.mongezpay.model;

/**
 * An offer to the agents. Image is the full picture address, already joined to the photo path.
 */
public class OffersModel {
    private String Title;
    private String Details;
    private String Image;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String Details) {
        this.Details = Details;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String Image) {
        this.Image = Image;
    }
}
