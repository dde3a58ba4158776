package godown.nic;

import android.os.Bundle;

import org.ksoap2.serialization.SoapObject;

import webservice.RationCardService;

/**
 * This month's offtake of the chosen godown, listed the way Receipts_Godown lists its receipts.
 */
public class Offtake_Godown extends Receipts_Godown {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("Godown Offtake");
	}

	/**
	 * Only the service call and the title differ from Receipts_Godown.
	 */
	@Override
	protected SoapObject fetch(String godownCode) {
		return RationCardService.getGodownOfftake(godownCode);
	}
}
