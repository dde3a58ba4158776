// Stand-in for ksoap2's SoapEnvelope: the SOAP version constant and the bodies sent and received.
package org.ksoap2;

/** A SOAP envelope; only SOAP 1.1 is spoken here. */
public class SoapEnvelope {

    public static final int VER11 = 110;

    /** Namespace of the SOAP 1.1 envelope. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The body's element from the response, once a transport call has read it. */
    public Object bodyIn;

    /** The body's element to send. */
    public Object bodyOut;

    /**
     * Ignores the version, unlike ksoap2, which picks namespaces by it.
     */
    public SoapEnvelope(int version) {
    }
}
