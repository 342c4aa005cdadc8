/*
 * The delivery variant of DeliveryBaseFragment: it supplies the delivery layout, the delivery
 * service type, a title and an analytics name, and the base class does the rest.
 */
package com.pelleza.android.fragments;

import com.pelleza.android.R;
import com.pelleza.android.fragments.base.DeliveryBaseFragment;
import com.pelleza.android.model.Service;

public class DeliveryFragment extends DeliveryBaseFragment {

	/**
	 * Returned as the base type so callers can treat it like any other delivery-style fragment.
	 */
	public static DeliveryBaseFragment newInstance() {
		return new DeliveryFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fgmt_delivery;
	}

	@Override
	public Service.ServiceType getServiceType() {
		return Service.ServiceType.delivery;
	}

	@Override
	protected String getActionBarTitle() {
		return "Delivery";
	}

	@Override
	protected String getAnalyticsName() {
		return "Delivery Screen";
	}
}
