/*
 * Pairs one FAQ question and its ID with a list of FAQChildModel entries.
 */
package com.beldevia.bionicgym.models;

import java.util.ArrayList;

public class FAQGroupModel {

    private String faqID;

    private String faqQuestion;

    private ArrayList<FAQChildModel> childArrayList = new ArrayList<>();

    public ArrayList<FAQChildModel> getChildArrayList() {
        return childArrayList;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits to it show up here; the
     * initializer guarantees a non-null empty list only until this is called.
     */
    public void setChildArrayList(ArrayList<FAQChildModel> childArrayList) {
        this.childArrayList = childArrayList;
    }

    public String getFaqID() {
        return faqID;
    }

    public void setFaqID(String faqID) {
        this.faqID = faqID;
    }

    public String getFaqQuestion() {
        return faqQuestion;
    }

    public void setFaqQuestion(String faqQuestion) {
        this.faqQuestion = faqQuestion;
    }
}
