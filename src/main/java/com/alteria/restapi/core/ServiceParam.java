package com.alteria.restapi.core;

import java.io.Serializable;

/**
 * One named request parameter; the value is sent as its toString.
 */
public class ServiceParam implements Serializable {

    private final String name;
    private final Object value;

    public ServiceParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
