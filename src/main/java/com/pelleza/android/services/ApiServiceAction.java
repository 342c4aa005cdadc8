package com.pelleza.android.services;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alteria.restapi.core.HttpMethod;
import com.alteria.restapi.core.JacksonParser;
import com.alteria.restapi.core.JsonEntityHelper;
import com.alteria.restapi.core.JsonParser;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceAction;
import com.alteria.restapi.core.ServiceParam;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.utils.AppUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * Implementation of a ServiceAction used to connect to the api.
 * This class generally implements the common Http code that the API will use. 
 * 
 * 
 */

public abstract class ApiServiceAction<R extends Result> extends ServiceAction<R> 
{
	private static final String tag = "ApiServiceAction";
	/**
	 * Date pattern given to the response parser. It has seconds precision and no fraction or
	 * offset part.
	 */
	private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ss";
	private Context context;
	
	/**
	 * 50,000 ms, which is 50 seconds.
	 */
	private static final int HTTP_TIMEOUT = 1000 * 50; 

	public ApiServiceAction(Context context, final Class<R> clazz,	ServiceParam ... params)	
	{
		super(new JacksonParser<R>(clazz, ApiResponse.class, datePattern){}, params);
		this.context = context;
		init();
	}
	
	public ApiServiceAction(Context context, final Class<R> clazz, boolean hasResponse,	ServiceParam ... params) 
	{
		super(new JacksonParser<R>(clazz, ApiResponse.class, datePattern){}, params);
		this.context = context;
		init();
	}
	
	public ApiServiceAction(Context context, JsonParser<R> jsonParser, ServiceParam ... params) 
	{
		super(jsonParser, params);
		this.context = context;
		init();
	}
	
	/**
	 * Runs from every constructor after super(). Overrides of these protected init methods in a
	 * subclass run before that subclass's own fields are initialised.
	 */
	private void init()
	{
		initHttpMethod();
		initContentType();
		initAcept();
		initTimeout();
		initEntity();
		initUserAgent();		
		
		DEBUG = true;
	}
	
	/**
	 * reports the useragent along with other device details 
	 */
	private void initUserAgent() {
		// Produces, for example, "com.pelleza/42 (Android OS: <kernel>, device: <name>, model:
		// <name>)". The 42 is the app version code.
		String appVer = "com.pelleza/" + AppUtils.getAppVersionCode(context);
		
		String osVer = System.getProperty("os.version"); 
		osVer = "(Android OS: "+osVer;

		String appDetails = appVer + " " + osVer;
				
		String device = Build.DEVICE;
		device = "device: " + device;

		String model = Build.MODEL;
		model = "model: " + model;
		
		setUserAgent(appDetails + ", " + device + ", " + model + ")");		
	}

	protected void initHttpMethod()
	{
		setHttpMethod(HttpMethod.GET);
	}
	
	@Override
	protected String getBaseURL()
	{
		return AppUtils.getServerUrl(context);
	}
	
	protected void initTimeout()
	{
		setTimeout(HTTP_TIMEOUT);
	}
	
	protected void initContentType()
	{
		setContentType("application/json; charset=utf-8");
	}
	
	protected void initAcept() 
	{
		setAccept("application/json; charset=utf-8");
	}
		
	private void initEntity()
	{
		setEntityHelper(new JsonEntityHelper());
	}
		
	/**
	 * Answers code 200 with an empty message without reading the body. The cast is unchecked, so
	 * callers get an ApiResponse whatever R is.
	 */
	@Override
	protected R returnSuccesfullResult()
	{
		/*
		 * Methods that need to return a success WITHOUT parsing over the response, use this method to control the result
		 * to be returned
		 */
		ApiResponse response = new ApiResponse();
		response.setCode(200);
		response.setMessage("");
		
		return (R) response;
	}
	
	/**
	 * This methods checks if the ServiceResponse refers to an Api Error or not
	 * The logic of http error codes belongs to the web application
	 * 
	 * @throws HttpResponseException iff the ServiceResponse refers to an Api Error
	 */
	@Override
	protected void checkServerError(HttpResponse response)
			throws HttpResponseException 
	{
		int responseCode = response.getStatusLine().getStatusCode();			
		Log.w(tag, "ServiceResponse " + responseCode);						
		
		// Only exactly 200 passes. Any other status, including 201 and 204, throws.
		switch (responseCode) 
		{
			case 200:
			{				
				
			} break;
			
			default: 
			{
				// read the custom HTTP headers
				Header[] headers = response.getHeaders("Code");
				String service_code = "";
				if (headers.length > 0) {
					service_code = headers[0].getValue();
				}
				headers = response.getHeaders("Description");
				String service_desc = "";
				if (headers.length > 0) {
					service_desc = headers[0].getValue();
				}								
				Log.i(tag, "Service code " + service_code);
				Log.w(tag, "Service desc " + service_desc);
							
				throw new HttpResponseException(responseCode, response.getStatusLine().toString());
			}
		}
	}
	
}
