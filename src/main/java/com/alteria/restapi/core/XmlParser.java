/*
 * Turns an XML response body into an instance of the given result class using Simple XML's
 * Persister. parse reads the whole stream as text in the given charset, passes it through the
 * onFixData hook, then deserializes it. A matcher routes every Date field through a transform that
 * parses and formats with the supplied SimpleDateFormat. setDateTransform swaps in a transform
 * that rewrites each date string with a regex before parsing, and it takes effect on the next
 * parse because the matcher reads the current transform on every lookup.
 */
package com.alteria.restapi.core;

import android.util.Log;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

/**
 * Parses XML responses into the given result class, reading dates with the
 * given date format.
 *
 * @param <R>
 */
public class XmlParser<R extends Result> implements Parser<R> {

    private final static String tag = "RestApi";
    private final SimpleDateFormat mSdf;
    private final Class<R> mResultClass;
    /**
     * Replaced by setDateTransform; MyMatcher reads this field each time it is asked about a type.
     */
    private XmlParser<R>.MyDateTransform mDateTransform;

    public XmlParser(Class<R> resultClass, SimpleDateFormat simpleDateFormat) {
        this.mResultClass = resultClass;
        this.mSdf = simpleDateFormat;

        mDateTransform = new MyDateTransform();
    }

    @Override
    public R parse(InputStream inputStream, Charset encoding) throws ParseResultException {
        // A new Persister per call picks up whichever date transform is current.
        Serializer serializer = new Persister(new MyMatcher());

        R result;
        String text = null;
        try {

            text = InputStreamUtils.toString(inputStream, encoding);

            text = onFixData(text);

            if (ServiceAction.DEBUG) Log.d(tag, text);

            result = serializer.read(mResultClass, text);

        } catch (Exception e) {
            // Failures while reading, in the hook or in mapping all surface as
            // ParseResultException, with the cause kept.
            throw new ParseResultException(e);
        }
        return result;
    }

    /**
     * Only reading changes. For example, regex "Z$" with replacement "" strips a trailing Z before
     * mSdf parses the value, while writing still uses mSdf.format. Returns this for chaining.
     */
    public XmlParser<R> setDateTransform(final String regularExpresion, final String replacement) {
        mDateTransform = new MyDateTransform() {
            public Date read(String value) throws Exception {
                value = value.replaceAll(regularExpresion, replacement);
                return mSdf.parse(value);
            }
        };
        return this;
    }

    /**
     * An empty stream makes next() throw NoSuchElementException, which yields "".
     */
    public String convertStreamToString(InputStream stream) {
        Scanner scanner;
        String text = "";
        try {
            scanner = new Scanner(stream).useDelimiter("\\A");
            text = scanner.next();
        } catch (NoSuchElementException e) {
            return "";
        }
        return text;
    }

    /**
     * Override to alter the raw XML before deserialization; the default returns it unchanged.
     */
    public String onFixData(String xmlString) {
        return xmlString;
    }

    /**
     * Inner, non-static class so that it uses the outer parser's mSdf.
     */
    private class MyDateTransform implements Transform<Date> {
        public Date read(String value) throws Exception {
            return mSdf.parse(value);
        }

        public String write(Date value) throws Exception {
            return mSdf.format(value);
        }
    }

    public class MyMatcher implements Matcher {

        @SuppressWarnings("unchecked")
        @Override
        public Transform match(Class type) throws Exception {
            if (Date.class.equals(type)) {
                return mDateTransform;
            }
            // Returning null makes the Persister use its own handling for types other than Date.
            return null;
        }
    }
}
