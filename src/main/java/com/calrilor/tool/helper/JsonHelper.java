package com.calrilor.tool.helper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The program's one JSON mapper; unknown properties are ignored.
 */
public class JsonHelper {

    private static final Logger logger = LogManager.getLogger("CalriLor");
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * @return the object as JSON, or null if it can't be written
     */
    public static String getObjectAsJson(Object object) {
        try {
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            return null;
        }
    }

    /**
     * @return the list read from a JSON array, or null if the JSON is blank or malformed
     */
    public static <T> List<T> getListFromJson(String json, Class<T> type) {
        if (StringUtils.isBlank(json)) {
            logger.error("No JSON given!");
            return null;
        }
        try {
            return objectMapper.readValue(json, objectMapper.getTypeFactory().constructCollectionType(List.class, type));
        } catch (JsonProcessingException e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            return null;
        }
    }
}
