/*
 * Serializable node holding a treatment subgroup's IDs, name, type and creation time, an expand
 * flag, and the TreatmentChildListModel entries beneath it. Equality and hashing use only sltID.
 */
package com.beldevia.bionicgym.models;

import java.io.Serializable;
import java.util.ArrayList;

public class TreatmentChildModel implements Serializable {

    private String sltID;

    private String sltName;

    private String ttID;

    private String ttType;

    private String createdOn;

    /**
     * Defaults to false and plays no part in equals or hashCode.
     */
    private boolean isChildExpand;

    private ArrayList<TreatmentChildListModel> treatmentChildListArrayList = new ArrayList<>();

    public ArrayList<TreatmentChildListModel> getTreatmentChildListArrayList() {
        return treatmentChildListArrayList;
    }

    /**
     * Keeps the caller's list rather than a copy.
     */
    public void setTreatmentChildListArrayList(ArrayList<TreatmentChildListModel> treatmentChildListArrayList) {
        this.treatmentChildListArrayList = treatmentChildListArrayList;
    }

    public boolean isChildExpand() {
        return isChildExpand;
    }

    public void setChildExpand(boolean childExpand) {
        isChildExpand = childExpand;
    }

    public String getSltID() {
        return sltID;
    }

    public void setSltID(String sltID) {
        this.sltID = sltID;
    }

    public String getSltName() {
        return sltName;
    }

    public void setSltName(String sltName) {
        this.sltName = sltName;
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

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    @Override
    public boolean equals(Object object)
    {
        // Two instances are equal when their sltID values match, and two null IDs also count as a
        // match; for example, sltID "7" with names "A" and "B" compares equal, while any object
        // that is not a TreatmentChildModel gives false.
        boolean sameSame = false;

        if (object != null && object instanceof TreatmentChildModel)
        {
            String otherSltID = ((TreatmentChildModel) object).sltID;
            if(this.sltID == null ? otherSltID == null : this.sltID.equals(otherSltID)) {
                sameSame = true;
            }else{
                sameSame = false;
            }
        }

        return sameSame;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal objects share a hash; changing
        // sltID while the object is in a HashSet or is a HashMap key leaves it in the wrong
        // bucket.
        return sltID == null ? 0 : sltID.hashCode();
    }
}
