package com.pelleza.android.services;

import android.util.Log;

import com.alteria.restapi.core.JsonParser;
import com.alteria.restapi.core.Result;

/**
 * The Class SimpleJsonParser.
 *
 * @param <R> the generic type
 */
public class SimpleJsonParser<R extends Result> extends JsonParser<R> {

	/** The Constant tag. */
	private static final String tag = SimpleJsonParser.class.getSimpleName();

	/**
	 * Instantiates a new simple json parser.
	 *
	 * @param model the model
	 */
	public SimpleJsonParser(Class<R> model) {
		// This adds no behavior beyond the base parser; each construction only writes a log line.
		super(model);
		Log.i(tag, "registro");
	}

}
