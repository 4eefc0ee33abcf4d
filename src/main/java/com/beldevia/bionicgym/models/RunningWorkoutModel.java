/*
 * Mutable snapshot of a running workout: maximum, current and average intensity, the time
 * remaining in two units, an intensity state code and the TreatmentChildListModel being run.
 */
package com.beldevia.bionicgym.models;

public class RunningWorkoutModel {

    private double maxIntensityValue = 0;
    private double currentIntensityValue = 0;
    /**
     * The average is stored as given, not computed from the current or maximum value; all three
     * are doubles that start at zero.
     */
    private double averageIntensity = 0;
    /**
     * millisecondsLeft and secondsLeft are separate fields and setting one does not update the
     * other, so code that reads both has to keep them in step; both start at zero.
     */
    private long millisecondsLeft;
    /**
     * An int code with no range check that starts at zero.
     */
    private int intensityState;
    private int secondsLeft = 0;
    private TreatmentChildListModel treatmentChildListModel;

    public int getSecondsLeft() {
        return secondsLeft;
    }

    public void setSecondsLeft(int secondsLeft) {
        this.secondsLeft = secondsLeft;
    }

    public double getMaxIntensityValue() {
        return maxIntensityValue;
    }

    public void setMaxIntensityValue(double maxIntensityValue) {
        this.maxIntensityValue = maxIntensityValue;
    }

    public double getCurrentIntensityValue() {
        return currentIntensityValue;
    }

    public void setCurrentIntensityValue(double currentIntensityValue) {
        this.currentIntensityValue = currentIntensityValue;
    }

    public double getAverageIntensity() {
        return averageIntensity;
    }

    public void setAverageIntensity(double averageIntensity) {
        this.averageIntensity = averageIntensity;
    }

    public long getMillisecondsLeft() {
        return millisecondsLeft;
    }

    public void setMillisecondsLeft(long millisecondsLeft) {
        this.millisecondsLeft = millisecondsLeft;
    }

    public int getIntensityState() {
        return intensityState;
    }

    public void setIntensityState(int intensityState) {
        this.intensityState = intensityState;
    }

    public TreatmentChildListModel getTreatmentChildListModel() {
        return treatmentChildListModel;
    }

    public void setTreatmentChildListModel(TreatmentChildListModel treatmentChildListModel) {
        this.treatmentChildListModel = treatmentChildListModel;
    }
}
