package com.calrilor.tool.services.files.helper;

import java.io.File;

import javax.ws.rs.NotFoundException;

public class FileHelper {

    /**
     * @return the file at the path
     * @throws NotFoundException when there is no file, answered with 404
     */
    public static File getFileFromFilePath(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new NotFoundException(filePath);
        }
        return file;
    }
}
