/*
 * Serializable record for one treatment entry, holding its description, duration, file names,
 * creation time, active flag, ID and type fields, and current and maximum intensity values. Every
 * field is a String, boolean or int, so the whole object can go through Java serialization,
 * including when it sits inside a TreatmentChildModel list.
 */
package com.beldevia.bionicgym.models;

import java.io.Serializable;

public class TreatmentChildListModel implements Serializable {

    private String trtDesc;

    /**
     * Duration is kept as text; nothing here parses or checks it, so any numeric use needs a
     * conversion by the caller.
     */
    private String trtDuration;

    private String trtID;

    private String trtFile_Int;

    /**
     * Stored as a string in whatever format it was given, with no parsing.
     */
    private String createdOn;

    private String trtFileName;

    /**
     * The field keeps a capitalized name while its accessors are isActive and setActive; it
     * defaults to false.
     */
    private boolean IsActive;

    private String ttID;

    private String ttType;

    private String ttType_Sub;

    private String sltName;

    private String sltID;

    private String utID;

    private String usrID;

    private String utStatus;

    /**
     * Both intensities are ints that start at zero, and no bound ties them together, so nothing
     * here keeps current at or below max; RunningWorkoutModel holds its intensities as doubles
     * instead.
     */
    private int intensityMaxValue;
    private int intenxityCurrentVal;

    public String getTrtFileName() {
        return trtFileName;
    }

    public void setTrtFileName(String trtFileName) {
        this.trtFileName = trtFileName;
    }

    public String getSltName() {
        return sltName;
    }

    public void setSltName(String sltName) {
        this.sltName = sltName;
    }

    public String getSltID() {
        return sltID;
    }

    public void setSltID(String sltID) {
        this.sltID = sltID;
    }

    public String getUtID() {
        return utID;
    }

    public void setUtID(String utID) {
        this.utID = utID;
    }

    public String getUsrID() {
        return usrID;
    }

    public void setUsrID(String usrID) {
        this.usrID = usrID;
    }

    public String getUtStatus() {
        return utStatus;
    }

    public void setUtStatus(String utStatus) {
        this.utStatus = utStatus;
    }

    public String getTrtID() {
        return trtID;
    }

    public void setTrtID(String trtID) {
        this.trtID = trtID;
    }

    public String getTtID() {
        return ttID;
    }

    public void setTtID(String ttID) {
        this.ttID = ttID;
    }

    public String getTtType() {
        return ttType;
    }

    public void setTtType(String ttType) {
        this.ttType = ttType;
    }

    public String getTtType_Sub() {
        return ttType_Sub;
    }

    public void setTtType_Sub(String ttType_Sub) {
        this.ttType_Sub = ttType_Sub;
    }

    public String getTrtDesc() {
        return trtDesc;
    }

    public void setTrtDesc(String trtDesc) {
        this.trtDesc = trtDesc;
    }

    public String getTrtDuration() {
        return trtDuration;
    }

    public void setTrtDuration(String trtDuration) {
        this.trtDuration = trtDuration;
    }

    public String getTrtFile_Int() {
        return trtFile_Int;
    }

    public void setTrtFile_Int(String trtFile_Int) {
        this.trtFile_Int = trtFile_Int;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public int getIntensityMaxValue() {
        return intensityMaxValue;
    }

    public void setIntensityMaxValue(int intensityMaxValue) {
        this.intensityMaxValue = intensityMaxValue;
    }

    public int getIntenxityCurrentVal() {
        return intenxityCurrentVal;
    }

    public void setIntenxityCurrentVal(int intenxityCurrentVal) {
        this.intenxityCurrentVal = intenxityCurrentVal;
    }
}
