package nic.fps.scm;

import android.os.Bundle;

import org.ksoap2.serialization.SoapObject;

/**
 * ICDS report of the shop, shown the way MDMActivity shows the MDM report.
 */
public class ICDSActivity extends MDMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("FPS ICDS Details");
    }

    /**
     * Only the service call differs from MDMActivity, so this response must have the MDM report's
     * shape for that screen's display to work.
     */
    @Override
    protected SoapObject fetchReport(String shopCode) {
        return shopService.getICDSReportMobile(shopCode);
    }
}
