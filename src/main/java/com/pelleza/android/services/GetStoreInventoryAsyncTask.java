package com.pelleza.android.services;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelleza.android.services.responses.GetStoreInventoryResult;
import com.pelleza.android.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * The Class GetStoreInventoryAsyncTask.
 */
public class GetStoreInventoryAsyncTask extends AsyncTask<String, Void, Void>{

    /** The Constant API_CALL. */
    private static final String API_CALL = "inventory?";
	
	/** The tag. */
	private final String tag = getClass().getSimpleName();

    /** The m context. */
    private Context mContext;

    /** The url. */
    private String mUrl;
  
    /** The m dialog. */
    private AlertDialog mDialog;

    /** The callback. */
    private ResultCallback mCallback;
    
    /** The results. */
    private ArrayList<GetStoreInventoryResult> results;

    /** The store_ids. */
    private String store_ids;
    
    /** The start_param. */
    private String start_param;
    
    /** The end_param. */
    private String end_param;
    
    /** The response code. */
    private int responseCode;
    
    /** The response message. */
    private String responseMessage;
	
    /**
     * Instantiates a new gets the store inventory async task.
     *
     * @param context the context
     * @param dialog the dialog
     */
    public GetStoreInventoryAsyncTask (Context context, AlertDialog dialog){
        // The dialog is optional; a null dialog is simply not stored, and onPostExecute then has
        // nothing to dismiss.
        this.mContext = context; 
        mUrl ="";
        
        if(dialog !=null){
	        this.mDialog = dialog;
	    }
        
        mCallback = null;
        results = new ArrayList<GetStoreInventoryResult>();
        // Each query fragment starts with its own key, so the URL always carries store_ids, start
        // and end even when no setter ran. The setters only append values to these strings.
        store_ids= "store_ids=";
        start_param = "&start=";
        end_param = "&end=";
        // This starts at 0, so a request that fails before a real code is recorded is reported
        // to fail.
        responseCode = 0;
        responseMessage = "";
    }
    	
    /**
     * Do url.
     */
    private void doUrl() {
        // The URL is rebuilt on every run from the setter state. Example: with ids "7" and "9",
        // start 100 and no end, the tail is "inventory?store_ids=7,9,&start=100&end=".
        mUrl =  AppUtils.getServerUrl(mContext) + API_CALL + store_ids + start_param + end_param;
    }
    
    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(String... params) {

    	try{
    		
	        doUrl();
	        
        	Log.d(tag,"GET "+mUrl);
        	URL url = new URL(mUrl);
        	
        	HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        	// The socket factory must be set before getInputStream connects. Its construction is
        	// what can throw NoSuchAlgorithmException or KeyManagementException.
        	connection.setSSLSocketFactory(new TLSSocketFactory());
        	
        	BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
        	
        	Log.i(tag, (connection.getResponseCode()+ " : "+connection.getResponseMessage()));
        	// HttpURLConnection throws from getInputStream for error statuses, so these fields are
        	// only updated for responses whose body could be opened.
        	responseCode = connection.getResponseCode(); 
        	responseMessage = connection.getResponseMessage();
        	
			// We are ready to parse data to Model object
        	ObjectMapper mapper = new ObjectMapper();
        	
        	// The body is read as a JSON array. A mapping or parse failure leaves results as the
        	// empty list created in the constructor and is reported to fail.
        	results = mapper.readValue(in, mapper.getTypeFactory().constructCollectionType(
            		List.class, GetStoreInventoryResult.class));
        	
        	Log.i(tag,"Results: "+ results);
        	
        	
        	
    	} catch (MalformedURLException e) {
    		e.printStackTrace();
    	} catch (JsonMappingException e) {
    		e.printStackTrace();
    		responseCode = 0;
    	} catch (JsonParseException e) {
    		e.printStackTrace();
    		responseCode = 0;
    	} catch (ConnectException e){
   		     e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
    	
    	
    	// Every failure above is only printed. The task still completes, and onPostExecute acts on
    	// whatever responseCode and results were reached.
    	return null;
    }
    

    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // This runs on the UI thread, so dismissing the dialog and calling back into the UI is
        // done here rather than in doInBackground.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if (mCallback != null) {
        	// Only HTTP 200 counts as success; any other recorded code passes the server's message
        	// to fail.
        	if ( responseCode == HttpsURLConnection.HTTP_OK){
        		mCallback.success(mContext, results);
        	} else {
        		mCallback.fail(mContext, responseMessage);
        	}
        }
    }

    /**
     * Sets the callback.
     *
     * @param callback the new callback
     */
    public void setCallback(ResultCallback callback) {
        this.mCallback = callback;
    }

    /**
     * The Interface ResultCallback.
     */
    public interface ResultCallback {
        
        /**
         * Success.
         *
         * @param context the context
         * @param results the results
         */
        public void success(Context context, ArrayList<GetStoreInventoryResult> results);
        
        /**
         * Fail.
         *
         * @param context the context
         * @param msg the msg
         */
        public void fail(Context context, String msg);
    }

	/**
	 * Set store_id filter
	 * @param store_ids store_id[]
	 */
    public void setStoreIds(String... store_ids){
        // A null array is ignored. Each id is followed by a comma, including the last: "7","9"
        // gives "store_ids=7,9,". Repeated calls append rather than replace.
        if (store_ids!=null) {
			for (String element: store_ids){
				this.store_ids= this.store_ids+ element+",";
			}
		}
    }
    
	/**
	 * Set end period param
	 * @param end_period end time filter
	 */
    public void setEndPeriodParam(long end_period){
		// Zero or negative values leave "&end=" without a value. A second call appends more
		// digits: two calls with 5 give "&end=55".
		if (end_period > 0){
			this.end_param = end_param + String.valueOf(end_period);
		}
    }
    
	/**
	 * Set start period param
	 * @param start_period start time filter
	 */
    public void setStartPeriodParam(long start_period){
    	// Same rule as the end parameter: non-positive values are ignored, and repeated calls
    	// concatenate.
    	if (start_period > 0){
    		this.start_param = start_param+ String.valueOf(start_period);
    	}
    }

}
