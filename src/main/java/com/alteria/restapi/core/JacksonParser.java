package com.alteria.restapi.core;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 *	JSON result parser based on Jackson<br/>
 *  the result class is read as a specialization of the base class
 */
public class JacksonParser<R extends Result> implements Parser<R>{

    private static final String tag = "JacksonParser";

    private R mResultObject;
    private GsonBuilder gsonb = new GsonBuilder();
    private final Class<R> mResultClass;
    private final String mPattern;
    private final ExclusionStrategy[] mExclusionStrategy;
    private Gson gson;

    /**
     * Set only by the constructor that takes a base class; the other two constructors leave it
     * null, and the result class is then read as itself.
     */
    private Class<? extends Result> baseClass;


    public JacksonParser(Class<R> resultClass){
        this.mResultClass=resultClass;
        this.mPattern = null;
        this.mExclusionStrategy=null;
        init();
    }

    /**
     * @param resultClass
     * @param baseOrInstanceClass base type that the result class specializes
     * @param pattern
     */
    public JacksonParser(Class<R> resultClass, Class<? extends Result> baseOrInstanceClass, String pattern){
        this.mResultClass=resultClass;
        this.baseClass = baseOrInstanceClass;
        this.mPattern = pattern;
        this.mExclusionStrategy=null;
        init();
    }

    public JacksonParser(Class<R> resultClass, String pattern, ExclusionStrategy... exclusions){
        this.mResultClass = resultClass;
        this.mPattern = pattern;
        this.mExclusionStrategy=exclusions;
        init();
    }

    public void init() {

    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public R parse(InputStream in, Charset responseCharset)
            throws ParseResultException {
        try {
            // A new mapper is built on every call, so no settings carry over between parses.
            ObjectMapper objectMapper = new ObjectMapper();
            //Allow unknown values in JSON which aren't in your POJO
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);

            Log.i(tag, "parsing result for "+mResultClass);

            Log.i(tag, "The base class type is "+baseClass);

            JavaType type =  TypeFactory.defaultInstance().constructType(baseClass != null ? baseClass : mResultClass);
            // The result class must be a subtype of the base class, or Jackson refuses to build
            // the type and the parse fails.
            JavaType realType = objectMapper.getTypeFactory().constructSpecializedType(type, mResultClass);

            Log.v(tag, "The java type is "+realType);

            // The whole body is buffered as one string, decoded with the platform default charset.
            String result = convertStreamToString(in);
            //Convert JSON to POJO using Jackson.
            return objectMapper.readValue(result,realType);
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(tag, "Caught exception when parsing");
            // Any failure, from reading the stream through type building and mapping, reaches
            // callers only as a ParseResultException with the original as cause.
            throw new ParseResultException(e.getMessage(), e);
        }

    }


    public String convertStreamToString(InputStream is) {
        try {
            // "\A" matches only at the start of input, so the single token is the entire stream;
            // an empty stream has no token and yields "".
            return new Scanner(is).useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    public void registerTypeAdapter(Type clazz, Object adapter){
    }

}
