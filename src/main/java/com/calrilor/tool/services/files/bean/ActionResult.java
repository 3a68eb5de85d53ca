package com.calrilor.tool.services.files.bean;

/**
 * Result of one file action: the file, whether it succeeded and, if not, why.
 */
public class ActionResult {

    private final FileBean file;
    private final boolean success;
    private final String message;

    public ActionResult(FileBean file, boolean success, String message) {
        this.file = file;
        this.success = success;
        this.message = message;
    }

    public FileBean getFile() {
        return file;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
