package com.alteria.restapi.core;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Turns a response body into a result.
 */
public interface Parser<R extends Result> {

    R parse(InputStream in, Charset responseCharset) throws ParseResultException;
}
