/*
 * Wraps each remote operation as a one-line method that names the operation and lists its
 * parameters. Every method funnels through the private call helper, which builds the request,
 * sends it and unpacks the body. Most operations are static and are called directly. The five
 * ShopService operations are instance methods. The endpoint is read from the system property on
 * every call, so a change takes effect on the next request. Only getMlspointCB reshapes its
 * response, turning it into a vector of child elements.
 */
package webservice;

import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import service.ShopService;

/**
 * Client of the state's supply chain web service (SOAP 1.1). Every operation posts one request
 * to the endpoint in the system property {@code scm.service.url} and returns the response
 * element parsed into a SoapObject tree, or null when the call failed (network, HTTP, fault or
 * parse error); no method throws a checked exception.
 */
public class RationCardService implements ShopService {

    /**
     * Used for the request element, and as the SOAPAction prefix with the operation name appended
     * directly; the trailing slash is the only separator.
     */
    private static final String NAMESPACE = "http://webservice.scm/";
    /**
     * Used only when scm.service.url is not set.
     */
    private static final String DEFAULT_URL = "http://127.0.0.1:8642/scm";

    /** Calls one operation with its parameters given as name, value pairs. */
    private static SoapObject call(String operation, Object... parameters) {
        SoapObject request = new SoapObject(NAMESPACE, operation);
        // Parameters must alternate name and value. An odd count or a non-String name throws
        // before the try block, so that error reaches the caller instead of becoming null.
        for (int i = 0; i < parameters.length; i += 2) {
            // Properties are added in argument order, which is their order in the request.
            request.addProperty((String) parameters[i], parameters[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        try {
            // The property is read on each call, so setting it redirects every later request
            // without a new instance.
            new HttpTransportSE(System.getProperty("scm.service.url", DEFAULT_URL))
                    .call(NAMESPACE + operation, envelope);
            // Any exception from sending or from this cast is caught below, so callers see null
            // for every failure.
            return (SoapObject) envelope.bodyIn;
        } catch (Exception e) {
            // The trace is printed and the exception swallowed; callers learn only that the result
            // is null, not why.
            e.printStackTrace();
            return null;
        }
    }

    // Lookup lists

    public static SoapObject getDistricts() {
        // Operations without parameters still go through call, which then sends an empty request
        // element.
        return call("getDistricts");
    }

    public static SoapObject getMlsDepots(String districtCode) {
        return call("getMlsDepots", "districtCode", districtCode);
    }

    public static SoapObject getGodowns(String districtCode) {
        return call("getGodowns", "districtCode", districtCode);
    }

    public static SoapObject getCommodityList() {
        return call("getCommodityList");
    }

    // MLS point reports

    public static SoapObject getMlsStockRegister(String stockType, String mlsCode) {
        return call("getMlsStockRegister", "stockType", stockType, "mlsCode", mlsCode);
    }

    public static SoapObject getMlsStockSale(String mlsCode) {
        return call("getMlsStockSale", "mlsCode", mlsCode);
    }

    public static SoapObject getMlsOfftake(String mlsCode) {
        return call("getMlsOfftake", "mlsCode", mlsCode);
    }

    public static SoapObject getSupplierReceipts(String mlsCode) {
        return call("getSupplierReceipts", "mlsCode", mlsCode);
    }

    public static SoapObject getInternalReceipts(String mlsCode) {
        return call("getInternalReceipts", "mlsCode", mlsCode);
    }

    public static SoapObject getMlspointNgoData(String mlsCode) {
        return call("getMlspointNgoData", "mlsCode", mlsCode);
    }

    public static SoapObject getInchargeShops(String mlsCode) {
        return call("getInchargeShops", "mlsCode", mlsCode);
    }

    public static SoapObject getMlsPendingTruckChits(String mlsCode) {
        return call("getMlsPendingTruckChits", "mlsCode", mlsCode);
    }

    public static SoapObject getMlsProfile(String mlsCode) {
        return call("getMlsProfile", "mlsCode", mlsCode);
    }

    public static SoapObject getWelfareHostelReport(String mlsCode, String commCode) {
        return call("getWelfareHostelReport", "mlsCode", mlsCode, "commCode", commCode);
    }

    public static SoapObject getMlspointMDMData(String mlsCode, String commCode) {
        return call("getMlspointMDMData", "mlsCode", mlsCode, "commCode", commCode);
    }

    public static SoapObject getMlspointIcdsData(String mlsCode, String commCode) {
        return call("getMlspointIcdsData", "mlsCode", mlsCode, "commCode", commCode);
    }

    public static SoapObject getMlsLatLongs(String latitude, String longitude) {
        return call("getMlsLatLongs", "latitude", latitude, "longitude", longitude);
    }

    // Godown

    public static SoapObject getGodownStockRegister(String stockType, String godownCode) {
        return call("getGodownStockRegister", "stockType", stockType, "godownCode", godownCode);
    }

    public static SoapObject getGodownReceipts(String godownCode) {
        return call("getGodownReceipts", "godownCode", godownCode);
    }

    public static SoapObject getGodownOfftake(String godownCode) {
        return call("getGodownOfftake", "godownCode", godownCode);
    }

    /**
     * The credentials are sent as two ordinary request properties; nothing here checks the result.
     */
    public static SoapObject loginAuth(String godownCode, String password) {
        return call("loginAuth", "godownCode", godownCode, "password", password);
    }

    public static SoapObject setWagonStockMovement(String godownCode, String rrNo, String truckNo,
            String bags, String grossWeight, String netWeight, String password) {
        // All seven values go as strings in the order listed; bags and weights are not parsed or
        // range-checked here.
        return call("setWagonStockMovement", "godownCode", godownCode, "rrNo", rrNo,
                "truckNo", truckNo, "bags", bags, "grossWeight", grossWeight,
                "netWeight", netWeight, "password", password);
    }

    // Fair price shop

    public static SoapObject getShopDetails(String shopCode) {
        return call("getShopDetails", "shopCode", shopCode);
    }

    public static SoapObject getFpsales(String shopCode) {
        return call("getFpsales", "shopCode", shopCode);
    }

    public static SoapObject getFpsPaymentHistory(String shopCode) {
        return call("getFpsPaymentHistory", "shopCode", shopCode);
    }

    /** month is "1".."12". */
    public static SoapObject getFpStockReport(String shopCode, String month, String year) {
        // Nothing here checks month or year; out-of-range values reach the service unchanged.
        return call("getFpStockReport", "shopCode", shopCode, "month", month, "year", year);
    }

    public static SoapObject getPdsTruckchitDetails(String truckChitNo) {
        return call("getPdsTruckchitDetails", "truckChitNo", truckChitNo);
    }

    public static SoapObject getOtherTruckchitDetails(String truckChitNo, String roType) {
        return call("getOtherTruckchitDetails", "truckChitNo", truckChitNo, "roType", roType);
    }

    public static SoapObject resetPassword(String fpsId, String oldPassword, String newPassword) {
        return call("resetPassword", "fpsId", fpsId, "oldPassword", oldPassword,
                "newPassword", newPassword);
    }

    public static SoapObject getFpsLatLongs(String latitude, String longitude) {
        return call("getFpsLatLongs", "latitude", latitude, "longitude", longitude);
    }

    public static SoapObject setFpsGeoCoordinates(String fpsId, double latitude, double longitude,
            String photo) {
        // Latitude and longitude are passed as Double objects, the only parameters in this class
        // that are not strings.
        return call("setFpsGeoCoordinates", "fpsId", fpsId, "latitude", latitude,
                "longitude", longitude, "photo", photo);
    }

    // ShopService

    @Override
    public SoapObject validateShop(String shopNo) {
        // Returns the whole response; the caller reads the last property's text to tell whether
        // the shop is active.
        return call("validateShop", "shopNo", shopNo);
    }

    @Override
    public SoapObject getMDMReportMobile(String shopCode) {
        return call("getMDMReportMobile", "shopCode", shopCode);
    }

    @Override
    public SoapObject getICDSReportMobile(String shopCode) {
        return call("getICDSReportMobile", "shopCode", shopCode);
    }

    /** The response's elements in order; the last one carries message and mlspoint. */
    @Override
    public Vector<SoapObject> getMlspointCB(String districtCode, String shopCode) {
        // A failed call is passed on as null, while a response with no children gives an empty
        // vector, so callers must tell the two cases apart.
        SoapObject response = call("getMlspointCB", "districtCode", districtCode,
                "shopCode", shopCode);
        if (response == null) {
            return null;
        }
        Vector<SoapObject> elements = new Vector<>();
        // Children are copied in response order. Each one is cast to SoapObject outside call's
        // catch block, so a non-element child throws to the caller.
        for (int i = 0; i < response.getPropertyCount(); i++) {
            elements.add((SoapObject) response.getProperty(i));
        }
        return elements;
    }

    @Override
    public SoapObject getRationCardDetails(String rcNumber) {
        return call("getRationCardDetails", "rcNumber", rcNumber);
    }
}
