package service;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * The shop-level operations of the state web service that the FPS Status screens call on an
 * instance. Each returns the parsed response, or null when the call failed.
 */
public interface ShopService {

    /** The shop's status; its last property's text is "Active" for an active shop. */
    SoapObject validateShop(String shopNo);

    /** The shop's MDM report for this month. */
    SoapObject getMDMReportMobile(String shopCode);

    /** The shop's ICDS report for this month, in the MDM report's shape. */
    SoapObject getICDSReportMobile(String shopCode);

    /** Closing balances at the shop's MLS point; the last element carries message and mlspoint. */
    Vector<SoapObject> getMlspointCB(String districtCode, String shopCode);

    /** Entitlement of one ration card. */
    SoapObject getRationCardDetails(String rcNumber);
}
