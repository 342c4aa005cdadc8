/*
 * Offers Jackson a Deserializers provider that supplies no deserializer for any type. Each find
 * method returns null, which Jackson reads as "none here", so lookup moves on to other registered
 * providers or Jackson's defaults. Separately, deserialize reads the current JSON value as a tree,
 * picks a concrete class from it and binds the tree to that class.
 */
package com.alteria.restapi.core;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.deser.Deserializers;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.type.ArrayType;
import com.fasterxml.jackson.databind.type.CollectionLikeType;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapLikeType;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.IOException;

public class IdDeserializer implements Deserializers {
    /**
     * Reads the entire current value into a tree first so its fields can be inspected before the
     * target class is chosen. The value must be a JSON object, or the cast throws
     * ClassCastException. Binding then goes through the codec attached to the parser.
     */
    public JsonTypeInfo.Id deserialize(com.fasterxml.jackson.core.JsonParser jp, DeserializationContext ctxt) throws IOException
    {
        ObjectNode root = (ObjectNode) jp.readValueAsTree();
        Class<? extends JsonTypeInfo.Id> decoderClass = determineConcreteType(root);
        return jp.getCodec().treeToValue(root, decoderClass);
    }

    private Class<? extends JsonTypeInfo.Id> determineConcreteType(ObjectNode root) {
        return null;
    }

    /**
     * Returning null here and in every other find method declines the type. Registering this
     * provider therefore changes no bean, array, collection, enum, tree or map handling.
     */
    @Override
    public JsonDeserializer<?> findBeanDeserializer(JavaType javaType, DeserializationConfig deserializationConfig, BeanDescription beanDescription) throws JsonMappingException {
        return null;
    }

    /**
     * The element type deserializer and element deserializer passed in are not used; arrays are
     * left to Jackson.
     */
    @Override
    public JsonDeserializer<?> findArrayDeserializer(ArrayType arrayType, DeserializationConfig deserializationConfig, BeanDescription beanDescription, TypeDeserializer typeDeserializer, JsonDeserializer<?> jsonDeserializer) throws JsonMappingException {
        return null;
    }

    @Override
    public JsonDeserializer<?> findCollectionDeserializer(CollectionType collectionType, DeserializationConfig deserializationConfig, BeanDescription beanDescription, TypeDeserializer typeDeserializer, JsonDeserializer<?> jsonDeserializer) throws JsonMappingException {
        return null;
    }

    @Override
    public JsonDeserializer<?> findCollectionLikeDeserializer(CollectionLikeType collectionLikeType, DeserializationConfig deserializationConfig, BeanDescription beanDescription, TypeDeserializer typeDeserializer, JsonDeserializer<?> jsonDeserializer) throws JsonMappingException {
        return null;
    }

    @Override
    public JsonDeserializer<?> findEnumDeserializer(Class<?> aClass, DeserializationConfig deserializationConfig, BeanDescription beanDescription) throws JsonMappingException {
        return null;
    }

    @Override
    public JsonDeserializer<?> findTreeNodeDeserializer(Class<? extends JsonNode> aClass, DeserializationConfig deserializationConfig, BeanDescription beanDescription) throws JsonMappingException {
        return null;
    }

    /**
     * The key and value deserializers passed in are ignored, so map types fall through to
     * Jackson's own handling.
     */
    @Override
    public JsonDeserializer<?> findMapDeserializer(MapType mapType, DeserializationConfig deserializationConfig, BeanDescription beanDescription, KeyDeserializer keyDeserializer, TypeDeserializer typeDeserializer, JsonDeserializer<?> jsonDeserializer) throws JsonMappingException {
        return null;
    }

    @Override
    public JsonDeserializer<?> findMapLikeDeserializer(MapLikeType mapLikeType, DeserializationConfig deserializationConfig, BeanDescription beanDescription, KeyDeserializer keyDeserializer, TypeDeserializer typeDeserializer, JsonDeserializer<?> jsonDeserializer) throws JsonMappingException {
        return null;
    }
}
