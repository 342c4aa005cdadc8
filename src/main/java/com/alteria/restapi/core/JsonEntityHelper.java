/*
 * Serializes the parameter map into a single JSON object and wraps it as a request body whose
 * content type carries the requested charset.
 */
package com.alteria.restapi.core;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The parameters as one JSON object of string values.
 */
public class JsonEntityHelper implements EntityHelper {

    @Override
    public AbstractHttpEntity createEntity(Map<String, String> params, String encoding) throws ServiceException {
        // Each entry becomes a JSON string member, for example {name=Bob} gives {"name":"Bob"}.
        String json = new JSONObject(params).toString();
        return new StringEntity(json, ContentType.create("application/json", Charset.forName(encoding)));
    }
}
