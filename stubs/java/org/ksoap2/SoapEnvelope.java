/*
 * Small working replacement for ksoap2 (not served here): the SOAP 1.1 envelope version constant.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
}
