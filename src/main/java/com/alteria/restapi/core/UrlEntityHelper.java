/*
 * Turns the parameter map into an application/x-www-form-urlencoded request body by copying each
 * entry into a name-value pair and letting UrlEncodedFormEntity encode the list.
 */
package com.alteria.restapi.core;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The parameters as a form-encoded body, the default entity.
 */
public class UrlEntityHelper implements EntityHelper {

    @Override
    public AbstractHttpEntity createEntity(Map<String, String> params, String encoding) throws ServiceException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Fields follow the map's iteration order; for example {a=1, b=x y} encodes as a=1&b=x+y.
        for (Map.Entry<String, String> param : params.entrySet()) {
            pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        try {
            return new UrlEncodedFormEntity(pairs, encoding);
        } catch (UnsupportedEncodingException e) {
            // An encoding name the platform does not support is rethrown wrapped in
            // ServiceException, the only checked exception the interface declares.
            throw new ServiceException(e);
        }
    }
}
