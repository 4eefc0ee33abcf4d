/*
 * Top of a three-level treatment hierarchy: each group holds TreatmentChildModel entries, which in
 * turn hold TreatmentChildListModel entries. Because every level and ArrayList are Serializable,
 * serializing one group carries its whole subtree.
 */
package com.beldevia.bionicgym.models;

import java.io.Serializable;
import java.util.ArrayList;

public class TreatmentGroupModel implements Serializable {

    private String ttID;

    private String ttType;

    private String ttDescription;

    private String createdOn;

    private String treatmentGroupName;

    /**
     * Starts as an empty list, so the getter returns non-null unless a setter passes null; the
     * setter stores the given list without copying it.
     */
    private ArrayList<TreatmentChildModel> treatmentChildArrayList = new ArrayList<>();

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

    public String getTtDescription() {
        return ttDescription;
    }

    public void setTtDescription(String ttDescription) {
        this.ttDescription = ttDescription;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getTreatmentGroupName() {
        return treatmentGroupName;
    }

    public void setTreatmentGroupName(String treatmentGroupName) {
        this.treatmentGroupName = treatmentGroupName;
    }

    public ArrayList<TreatmentChildModel> getTreatmentChildArrayList() {
        return treatmentChildArrayList;
    }

    public void setTreatmentChildArrayList(ArrayList<TreatmentChildModel> treatmentChildArrayList) {
        this.treatmentChildArrayList = treatmentChildArrayList;
    }
}
