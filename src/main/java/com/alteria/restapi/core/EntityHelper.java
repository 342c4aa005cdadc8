package com.alteria.restapi.core;

import java.util.Map;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * Makes the request body of a POST or PUT from its parameters.
 */
public interface EntityHelper {

    AbstractHttpEntity createEntity(Map<String, String> params, String encoding) throws ServiceException;
}
