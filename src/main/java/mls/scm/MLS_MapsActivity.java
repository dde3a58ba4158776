package mls.scm;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import nic.fps.scm.MapsActivity;
import nic.fps.scm.R;

import org.ksoap2.serialization.SoapObject;

import webservice.RationCardService;

/**
 * MLS points near the device on a map, found and marked the way MapsActivity marks FP shops.
 */
public class MLS_MapsActivity extends MapsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar can be found only after super.onCreate has set the content view.
        super.onCreate(savedInstanceState);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("Find your nearest MLS Point");
    }

    /**
     * Only the lookup differs. The coordinates arrive as strings, just as MapsActivity passes
     * them.
     */
    @Override
    protected SoapObject fetchNearby(String latitude, String longitude) {
        return RationCardService.getMlsLatLongs(latitude, longitude);
    }
}
