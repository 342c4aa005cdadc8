/*
 * The four HTTP request methods, one enum constant for each verb.
 */
package com.alteria.restapi.core;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
