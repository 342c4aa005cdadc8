/*
 * Turns a JSON response into an instance of the result class using Gson. Constructors fix the date
 * pattern and exclusion strategies and apply them to one GsonBuilder. Type adapters registered
 * later are added to that same builder, and each parse builds a fresh Gson from it.
 */
package com.alteria.restapi.core;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 *	JSON result parser
 */
public class JsonParser<R extends Result> implements Parser<R>{

	private static final String tag = "RestApi";

	private GsonBuilder gsonb = new GsonBuilder();
	private final Class<R> mResultClass;
	private final String mPattern;
	private final ExclusionStrategy[] mExclusionStrategy;
	private Gson gson;


	public JsonParser(Class<R> result){
		this.mResultClass=result;
		this.mPattern = null;
		this.mExclusionStrategy=null;
		init();
	}
	
	public JsonParser(Class<R> result, String pattern){
		this.mResultClass=result;
		this.mPattern = pattern;
		this.mExclusionStrategy=null;
		init();
	}
	
	public JsonParser(Class<R> result, String pattern, ExclusionStrategy... exclusions){
		this.mResultClass = result;
		this.mPattern = pattern;
		this.mExclusionStrategy=exclusions;
		init();
	}
	
	/**
	 * Called last in each constructor because it reads the final fields set just before it; a null
	 * pattern keeps Gson's default date handling.
	 */
	public void init(){
		if(mPattern!=null)gsonb.setDateFormat(mPattern);
		// The given strategies are applied besides Gson's default exclusion of transient and static fields.
		if(mExclusionStrategy!=null)
			gsonb.setExclusionStrategies(mExclusionStrategy);
	}

	@Override
	public R parse(InputStream in, Charset responseCharset)
			throws ParseResultException {
		InputStreamReader reader = new InputStreamReader(in);
		try {
			 // Building Gson here, rather than once in init, lets adapters registered after
			 // construction take effect.
			 gson = gsonb.create();
			Log.i(tag, "parsing result for "+mResultClass);
			return gson.fromJson(reader, mResultClass);
		} catch (Exception e) {
			// Any failure, including malformed JSON or a type mismatch, reaches callers only as
			// ParseResultException, with the original cause kept.
			throw new ParseResultException(e.getMessage(),e);
		}
				
	}
	
	public String onFixData(String data){ return data;}

	public String convertStreamToString(InputStream is) {
	    // "\\A" matches only at the start of input, so the whole stream becomes one token; an
	    // empty stream has no token and yields "".
	    try {
	        return new Scanner(is).useDelimiter("\\A").next();
	    } catch (NoSuchElementException e) {
	        return "";
	    }
	}

	public void registerTypeAdapter(Type clazz, Object adapter){
		gsonb.registerTypeAdapter(clazz, adapter);
	}

}
