/*
 * Builds a ServiceAction whose responses are parsed by a Gson-based JsonParser into resultClass,
 * optionally with a date pattern.
 */
package com.alteria.restapi.core;

public abstract class JsonAction<R extends Result> extends ServiceAction<R> {

    public JsonAction(Class<R> resultClass, String pattern) {
        super(new JsonParser<R>(resultClass, pattern));
    }

    public JsonAction(Class<R> resultClass) {
        super(new JsonParser<R>(resultClass));
    }
}
