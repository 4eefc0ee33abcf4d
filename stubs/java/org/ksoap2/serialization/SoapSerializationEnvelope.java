/*
 * Small working replacement for ksoap2 (not served here): holds the outgoing request and, after
 * HttpTransportSE.call, the parsed result.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes the parameters in the method's namespace, as .NET services read them. */
    public boolean dotNet;
    public SoapObject bodyOut;
    public Object bodyIn;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The result element inside the method's response element. */
    public Object getResponse() {
        return bodyIn;
    }
}
