/*
 * Exposes file reading and saving under /files and hands every request on to FilesApiService. The
 * two POST methods share one path; JAX-RS picks between them by the request's Content-Type.
 */
package com.calrilor.tool.server.rest;

import com.calrilor.tool.services.files.service.FilesApiService;

import java.util.Optional;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

/**
 * Reads and saves local files; the file list comes in the field "files".
 */
@Path("/files")
public class FilesResource {

    @GET
    public Response getFile(@QueryParam("path") String path) {
        return FilesApiService.getFilesResponse(path);
    }

    @GET
    @Path("/base64")
    public Response getFileAsBase64(@QueryParam("path") String path) {
        return FilesApiService.getBase64Response(path);
    }

    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response saveFiles(MultivaluedMap<String, String> formData) {
        // The whole form goes along so the service can look up each file's content in the field
        // its contentParameter names; a missing files field passes null.
        return FilesApiService.saveFilesFromFormData(formData.getFirst("files"), formData);
    }

    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    public Response saveFiles(FormDataMultiPart multiPart) {
        // getField returns null when no part is named files, so Optional turns that into a null
        // list rather than a NullPointerException.
        return FilesApiService.saveFilesFromMultiPartFormData(Optional.ofNullable(multiPart.getField("files")).map(FormDataBodyPart::getValue).orElse(null), multiPart);
    }
}
