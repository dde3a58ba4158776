package mls.scm;

import android.os.Bundle;

import org.ksoap2.serialization.SoapObject;

import webservice.RationCardService;

/**
 * Pending truck chits of the chosen MLS point (chit number and the shop it is for), listed the way
 * Incharge_Shops_MLS lists its shop pairs.
 */
public class PendingTruckChits_MLS extends Incharge_Shops_MLS {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("MLS Pending Truck Chits");
	}

	/**
	 * Same listing as Incharge_Shops_MLS; only the service call and the title differ.
	 */
	@Override
	protected SoapObject fetch(String mlsCode) {
		return RationCardService.getMlsPendingTruckChits(mlsCode);
	}
}
