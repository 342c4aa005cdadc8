package com.alteria.restapi.multipartpost;

import java.io.IOException;

/**
 * A request that collects fields and files and sends them.
 */
public interface IHttpHelper {

    void addParameter(String name, String value);

    void addByteParameter(String name, String fileName, byte[] data) throws DataSizeException;

    void send() throws IOException;

    int getStatusCode();

    /**
     * A file too large to be sent.
     */
    class DataSizeException extends Exception {

        private static final long serialVersionUID = -3104593517311052847L;

        public DataSizeException(String message) {
            super(message);
        }
    }
}
