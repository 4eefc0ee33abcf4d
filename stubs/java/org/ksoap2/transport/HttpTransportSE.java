/*
 * Small working replacement for ksoap2's HTTP transport (ksoap2 is not served here). call() writes
 * the SOAP 1.1 request, POSTs it with the SOAPAction header and reads the reply into the
 * envelope: the result element becomes a SoapPrimitive when it holds only text, else a SoapObject
 * of its child elements. A SOAP fault or an HTTP error throws an IOException.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = writeRequest(envelope).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        Element body = null;
        try {
            if (in != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Document document = factory.newDocumentBuilder().parse(in);
                body = firstChild(document.getDocumentElement(), "Body");
            }
        } catch (Exception e) {
            if (status < 400) {
                throw new IOException("Unreadable SOAP reply", e);
            }
        } finally {
            connection.disconnect();
        }
        Element reply = body == null ? null : firstChild(body, null);
        if (reply != null && "Fault".equals(reply.getLocalName())) {
            Element faultString = firstChild(reply, "faultstring");
            // A fault ends call with a plain IOException that carries only the faultstring text.
            // ksoap2 represents faults with its own SoapFault class, a subclass of IOException
            // that holds faultcode and faultstring.
            throw new IOException("SOAP fault: " + (faultString == null ? "" : faultString.getTextContent()));
        }
        if (status >= 400 || reply == null) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        Element result = firstChild(reply, null);
        // bodyIn is set to the result element itself, which this stub's getResponse returns as it
        // is. In ksoap2, bodyIn holds the whole response element and getResponse takes its first
        // property.
        envelope.bodyIn = result == null ? null
                : childElements(result).isEmpty() && !result.getTextContent().isEmpty()
                ? new SoapPrimitive(result.getTextContent()) : toSoapObject(result);
    }

    private static String writeRequest(SoapSerializationEnvelope envelope) {
        SoapObject method = envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(SOAP_NS).append("\"><v:Body>");
        String childNamespace = envelope.dotNet ? " xmlns=\"" + escape(method.getNamespace()) + "\"" : "";
        xml.append("<n0:").append(method.getName()).append(" xmlns:n0=\"").append(escape(method.getNamespace())).append("\">");
        for (int i = 0; i < method.getPropertyCount(); i++) {
            Object value = method.getProperty(i);
            String name = method.getPropertyName(i);
            xml.append('<').append(name).append(childNamespace).append('>')
                    .append(value == null ? "" : escape(value.toString()))
                    .append("</").append(name).append('>');
        }
        xml.append("</n0:").append(method.getName()).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    private static SoapObject toSoapObject(Element element) {
        SoapObject soapObject = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child : childElements(element)) {
            soapObject.addProperty(child.getLocalName(), childElements(child).isEmpty()
                    ? new SoapPrimitive(child.getTextContent()) : toSoapObject(child));
        }
        return soapObject;
    }

    private static List<Element> childElements(Element parent) {
        List<Element> children = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Element child : childElements(parent)) {
            if (localName == null || localName.equals(child.getLocalName())) {
                return child;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
