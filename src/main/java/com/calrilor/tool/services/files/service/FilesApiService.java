/*
 * Builds JAX-RS responses for downloading a file and for saving uploaded files. Downloads resolve
 * a path to a File, guess its MIME type, and return either the file itself or its Base64 text,
 * marked as an attachment named after the file. Saves parse a JSON list of file beans and collect
 * the content parameter names those beans reference. They then pull the matching input streams
 * from URL-encoded form data or from multipart form data, save each file, and pass the per-file
 * results to getSaveFilesResponse.
 */
package com.calrilor.tool.services.files.service;

import com.calrilor.tool.helper.Base64Helper;
import com.calrilor.tool.helper.JsonHelper;
import com.calrilor.tool.helper.MimeTypeHelper;
import com.calrilor.tool.services.files.bean.ActionResult;
import com.calrilor.tool.services.files.bean.FileBean;
import com.calrilor.tool.services.files.bean.SaveFilesResponse;
import com.calrilor.tool.services.files.helper.ActionResultHelper;
import com.calrilor.tool.services.files.helper.FileBeanHelper;
import com.calrilor.tool.services.files.helper.FileBeansJsonHelper;
import com.calrilor.tool.services.files.helper.FileHelper;
import com.calrilor.tool.services.files.helper.FormDataHelper;
import com.calrilor.tool.services.files.helper.MultiPartHelper;
import com.calrilor.tool.services.files.helper.SaveFileBeanHelper;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;

public class FilesApiService {

    /**
     * Returns the File as the entity so the JAX-RS runtime streams its bytes, and the attachment
     * header tells clients to save it under file.getName().
     */
    public static Response getFilesResponse(String filePath) {
        File file = FileHelper.getFileFromFilePath(filePath);
        String mimeType = MimeTypeHelper.guessMimeType(file);

        return Response.ok(file, mimeType)
                .header("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"")
                .build();
    }

    public static Response getBase64Response(String filePath) {
        File file = FileHelper.getFileFromFilePath(filePath);
        String mimeType = MimeTypeHelper.guessMimeType(file);
        // Encodes from the path string rather than the resolved File, so the body is Base64 text
        // while the content type stays the one guessed for the original file.
        String base64String = Base64Helper.encodeFileToBase64Binary(filePath);

        return Response.ok(base64String, mimeType)
                .header("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"")
                .build();
    }


    public static Response saveFilesFromFormData(String fileListJson, MultivaluedMap<String, String> formData) {
        List<FileBean> files = FileBeansJsonHelper.getFileList(fileListJson, null);
        // A null list ends the request with 400 and an empty body before any form data is read or
        // any file is written.
        if (files == null) {
            return Response.status(Response.Status.BAD_REQUEST).entity("").build();
        }

        // These parameter names say which form fields hold file bodies, and the map built from
        // them, keyed by name, is what saveFiles looks up per bean.
        List<String> fileContentParameters = FileBeanHelper.getListOfFileContentParametersFromFiles(files);
        Map<String, InputStream> fileInputStreamMap = FormDataHelper.getFileContentInputStreamsFromFormData(formData, fileContentParameters);

        List<ActionResult> fileSaveResults = SaveFileBeanHelper.saveFiles(files, fileInputStreamMap);

        return getSaveFilesResponse(fileSaveResults);
    }

    /**
     * Same flow as saveFilesFromFormData; only the source of the content streams differs, here the
     * parts of a multipart request.
     */
    public static Response saveFilesFromMultiPartFormData(String fileListJson, FormDataMultiPart multiPartFormData) {
        List<FileBean> files = FileBeansJsonHelper.getFileList(fileListJson, null);
        if (files == null) {
            return Response.status(Response.Status.BAD_REQUEST).entity("").build();
        }

        List<String> fileContentParameters = FileBeanHelper.getListOfFileContentParametersFromFiles(files);
        Map<String, InputStream> fileInputStreamMap = MultiPartHelper.getFileContentInputStreamsFromMultiPartFormData(multiPartFormData, fileContentParameters);

        List<ActionResult> fileSaveResults = SaveFileBeanHelper.saveFiles(files, fileInputStreamMap);

        return getSaveFilesResponse(fileSaveResults);
    }

    public static Response getSaveFilesResponse(List<ActionResult> actionResults) {
        List<ActionResult> failedFileSaveResponses = ActionResultHelper.getFailedActions(actionResults);
        SaveFilesResponse saveFilesResponse = new SaveFilesResponse(failedFileSaveResponses);
        String responseJson = JsonHelper.getObjectAsJson(saveFilesResponse);

        // A null or empty failure list gives 200; for example, three files with one failure give
        // 409 with a JSON body listing that single failed result.
        boolean haveOneOrMoreFilesFailedToSave = failedFileSaveResponses != null && failedFileSaveResponses.size() > 0;
        if (haveOneOrMoreFilesFailedToSave) {
            return Response.status(Response.Status.CONFLICT).entity(responseJson).build();
        } else {
            return Response.ok().entity(responseJson).build();
        }
    }
}
