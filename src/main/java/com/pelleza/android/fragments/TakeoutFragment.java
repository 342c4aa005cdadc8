/*
 * Supplies the takeout variant of the delivery screen. The base class inflates the layout named by
 * getLayoutId, and this class keeps a reference to the radius field inside it. It then reports the
 * takeout service type and a radius parsed from that field.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelleza.android.R;
import com.pelleza.android.fragments.base.DeliveryBaseFragment;
import com.pelleza.android.model.Service;

public class TakeoutFragment extends DeliveryBaseFragment implements View.OnClickListener{

	private String tag = getClass().getSimpleName();
	
	private EditText vTakoutRadius;

	public static TakeoutFragment newInstance(){
		return new TakeoutFragment();
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		vTakoutRadius = (EditText)v.findViewById(R.id.takeoutRadius);
		
		return v;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fgmt_takeout;
	}

	@Override
	public Service.ServiceType getServiceType() {
		return Service.ServiceType.takeout;
	}

	@Override
	public double getRadius() {
		// 5.0 is returned whenever parsing fails: empty text makes parseDouble throw, the
		// exception is logged and 5.0 remains, while "12.5" gives 12.5. The broad catch also
		// covers a call made before onCreateView, when the field is still null.
		double r = 5.0;
		try{
			Log.i(tag, "Trying to parse the radius text");
			r = Double.parseDouble(vTakoutRadius.getText().toString());
		}catch(Exception e){
			Log.w(tag, "Caught an exception while trying to parse" + e.getMessage());
		}
		return r;
	}

	@Override
	protected String getActionBarTitle() {
		return "TakeOut";
	}

	@Override
	protected String getAnalyticsName() {
		return "Takeout Screen";
	}

}
