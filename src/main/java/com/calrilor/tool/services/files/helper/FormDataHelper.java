package com.calrilor.tool.services.files.helper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FormDataHelper {

    private static final Logger logger = LogManager.getLogger("CalriLor");

    /**
     * Decodes the Base64 text of each named field; missing or undecodable fields are left out.
     *
     * @return a map from field name to the decoded content
     */
    public static Map<String, InputStream> getFileContentInputStreamsFromFormData(MultivaluedMap<String, String> formData, List<String> parameters) {
        Map<String, InputStream> streams = new HashMap<>();
        for (String parameter : parameters) {
            String content = formData.getFirst(parameter);
            if (content == null) {
                continue;
            }
            try {
                streams.put(parameter, new ByteArrayInputStream(Base64.getMimeDecoder().decode(content)));
            } catch (IllegalArgumentException e) {
                logger.error(ExceptionUtils.getStackTrace(e));
            }
        }
        return streams;
    }
}
