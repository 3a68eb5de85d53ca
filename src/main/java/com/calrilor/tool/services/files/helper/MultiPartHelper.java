package com.calrilor.tool.services.files.helper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.glassfish.jersey.media.multipart.BodyPartEntity;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

public class MultiPartHelper {

    /**
     * @return a map from part name to the part's stream; missing parts are left out
     */
    public static Map<String, InputStream> getFileContentInputStreamsFromMultiPartFormData(FormDataMultiPart multiPart, List<String> parameters) {
        Map<String, InputStream> streams = new HashMap<>();
        for (String parameter : parameters) {
            FormDataBodyPart part = multiPart.getField(parameter);
            if (part == null) {
                continue;
            }
            // A received part holds a BodyPartEntity, a part built in code its InputStream
            Object entity = part.getEntity();
            streams.put(parameter, entity instanceof BodyPartEntity ? ((BodyPartEntity) entity).getInputStream() : (InputStream) entity);
        }
        return streams;
    }
}
