package com.calrilor.tool.services.files.bean;

/**
 * A file already on disk: a FileBean without content.
 */
public class FileReferenceBean extends FileBean {

    public FileReferenceBean() {
    }

    public FileReferenceBean(String path, String name, String extension) {
        super(path, name, extension);
    }
}
