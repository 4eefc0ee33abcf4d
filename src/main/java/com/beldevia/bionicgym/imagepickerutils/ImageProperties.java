/*
 * Holds metadata for a picked image (path, URI string, display name, MIME type, dates, size,
 * orientation) plus a list of selected image strings, and carries it between Android components as
 * a Parcelable. Getters are public and setters are protected, so values are filled in from this
 * package or a subclass and only read elsewhere. writeToParcel and the private Parcel constructor
 * must handle the fields in exactly the same order. CREATOR is what Android calls to rebuild an
 * instance from a Parcel.
 */
package com.beldevia.bionicgym.imagepickerutils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ImageProperties implements Parcelable {

    /**
     * Every field starts at zero or an empty string, so each getter on a freshly built instance
     * returns an empty value rather than null until a setter runs.
     */
    private int orientation = 0;
    private double size = 0.0;
    private String title = "";
    private String mimeType = "";
    private String displayName = "";
    private String dateTaken = "";
    private String dateModified = "";
    private String dateAdded = "";
    private String imagePath = "";
    private String uriString = "";
    private ArrayList<String> selectedImages = new ArrayList<>();

    public ImageProperties() {
    }

    public String getPath() {
        return this.imagePath;
    }

    public String getTitle() {
        return this.title;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getFileName() {
        return this.displayName;
    }

    public String getModifiedDate() {
        return this.dateModified;
    }

    public String getDateTaken() {
        return this.dateTaken;
    }

    public String getDateAdded() {
        return this.dateAdded;
    }

    public double getSizeInMB() {
        return this.size;
    }

    public int getOrientationInDegrees() {
        return this.orientation;
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change this object and what
     * writeToParcel later writes.
     */
    public ArrayList<String> getSelectedImages() {
        return this.selectedImages;
    }

    public String getImageUriString() {
        return this.uriString;
    }

    protected void setPath(String value) {
        this.imagePath = value;
    }

    protected void setTitle(String value) {
        this.title = value;
    }

    protected void setMimeType(String value) {
        this.mimeType = value;
    }

    protected void setFileName(String value) {
        this.displayName = value;
    }

    protected void setModifiedDate(String value) {
        this.dateModified = value;
    }

    protected void setDateTaken(String value) {
        this.dateTaken = value;
    }

    protected void setDateAdded(String value) {
        this.dateAdded = value;
    }

    protected void setSizeInMB(double value) {
        this.size = value;
    }

    protected void setOrientationInDegrees(int value) {
        this.orientation = value;
    }

    /**
     * Copies the given list, so later edits to the caller's list do not reach this object; passing
     * null throws a NullPointerException from the ArrayList constructor.
     */
    protected void setSelectedImages(ArrayList<String> value) {
        this.selectedImages = new ArrayList<>(value);
    }

    protected void setImageUriString(String value) {
        this.uriString = value;
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor below; adding,
        // removing or reordering a field on only one side shifts every later value into the wrong
        // field.
        dest.writeInt(this.orientation);
        dest.writeDouble(this.size);
        dest.writeString(this.dateAdded);
        dest.writeString(this.dateModified);
        dest.writeString(this.dateTaken);
        dest.writeString(this.displayName);
        dest.writeString(this.imagePath);
        dest.writeString(this.mimeType);
        dest.writeString(this.title);
        dest.writeString(this.uriString);
        dest.writeStringList(this.selectedImages);
    }

    private ImageProperties(Parcel source) {
        this.orientation = source.readInt();
        this.size = source.readDouble();
        this.dateAdded = source.readString();
        this.dateModified = source.readString();
        this.dateTaken = source.readString();
        this.displayName = source.readString();
        this.imagePath = source.readString();
        this.mimeType = source.readString();
        this.title = source.readString();
        this.uriString = source.readString();
        // readStringList appends to the existing list, so this relies on the field initializer
        // having already created it empty before this constructor body runs.
        source.readStringList(this.selectedImages);
    }

    public static Parcelable.Creator<ImageProperties>
            CREATOR = new Parcelable.Creator<ImageProperties>() {
        @Override
        public ImageProperties[] newArray(int size) {
            return new ImageProperties[size];
        }

        @Override
        public ImageProperties createFromParcel(Parcel source) {

            return new ImageProperties(source);
        }
    };
}
