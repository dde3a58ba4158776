// Stand-in for ksoap2's SoapPrimitive: a text-only SOAP element.
package org.ksoap2.serialization;

/** A SOAP element that holds only text; toString() gives the text. */
public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
