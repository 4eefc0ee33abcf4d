/*
 * Small working replacement for ksoap2 (not served here): an element that holds only text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String name;
    private final String value;

    public SoapPrimitive(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
