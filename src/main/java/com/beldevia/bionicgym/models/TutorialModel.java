/*
 * Plain mutable record for one tutorial: ID, description, image reference, URL, and created and
 * modified timestamps, all strings with no parsing or validation. Unlike the treatment models it
 * does not implement Serializable, so it cannot be passed where Java serialization is required.
 */
package com.beldevia.bionicgym.models;

public class TutorialModel {

    private String tutID;

    private String tutDescr;

    private String tutImage;

    private String tutURL;

    private String createdOn;

    private String modifiedOn;

    public String getTutImage() {
        return tutImage;
    }

    public void setTutImage(String tutImage) {
        this.tutImage = tutImage;
    }

    public String getTutID() {
        return tutID;
    }

    public void setTutID(String tutID) {
        this.tutID = tutID;
    }

    public String getTutDescr() {
        return tutDescr;
    }

    public void setTutDescr(String tutDescr) {
        this.tutDescr = tutDescr;
    }

    public String getTutURL() {
        return tutURL;
    }

    public void setTutURL(String tutURL) {
        this.tutURL = tutURL;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }
}
