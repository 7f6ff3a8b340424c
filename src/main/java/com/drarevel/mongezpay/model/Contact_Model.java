package com.drarevel.mongezpay.model;

/**
 * One phone contact for the contact picker. Photo is the path of the contact's picture cached
 * by the picker, or a placeholder value when the contact has none.
 */
public class Contact_Model {
    private String contactId;
    private String contactName;
    private String contactNumber;
    private String contactEmail;
    private String contactPhoto;
    private String contactOtherDetails;

    public Contact_Model(String contactId, String contactName, String contactNumber,
                         String contactEmail, String contactPhoto, String contactOtherDetails) {
        this.contactId = contactId;
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactEmail = contactEmail;
        this.contactPhoto = contactPhoto;
        this.contactOtherDetails = contactOtherDetails;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactPhoto() {
        return contactPhoto;
    }
}
