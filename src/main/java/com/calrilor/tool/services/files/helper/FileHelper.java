package com.calrilor.tool.services.files.helper;

import java.io.File;

import javax.ws.rs.NotFoundException;

public class FileHelper {

    /**
     * @return the file at the path
     * @throws NotFoundException when there is no path or no file, answered with 404
     */
    public static File getFileFromFilePath(String filePath) {
        if (filePath == null || !new File(filePath).isFile()) {
            throw new NotFoundException(filePath);
        }
        return new File(filePath);
    }
}
