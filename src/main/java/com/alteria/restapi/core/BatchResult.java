package com.alteria.restapi.core;

import java.util.List;

/**
 * The results of a BatchTask's actions, in their order.
 */
public class BatchResult implements Result {

    @SuppressWarnings("rawtypes")
    private final List mResults;

    @SuppressWarnings("rawtypes")
    public BatchResult(List results) {
        mResults = results;
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public String getMessage() {
        return null;
    }
}
