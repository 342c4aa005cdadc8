package com.alteria.restapi.core;

/**
 * What every parsed response gives: the service's code and message.
 */
public interface Result {

    int getCode();

    String getMessage();
}
