/*
 * Describes one file handled by the files service; ActionResult pairs it with a success flag and
 * message.
 */
package com.calrilor.tool.services.files.bean;

/**
 * A file: its folder, name and extension, and the form field or part that carries its content.
 */
public class FileBean {

    private String path;
    private String name;
    private String extension;
    private String contentParameter;

    /**
     * The empty constructor with the setters lets a bean mapper such as Jackson build instances
     * from JSON.
     */
    public FileBean() {
    }

    /**
     * Leaves contentParameter null; that field is only set through its setter.
     */
    public FileBean(String path, String name, String extension) {
        this.path = path;
        this.name = name;
        this.extension = extension;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getContentParameter() {
        return contentParameter;
    }

    public void setContentParameter(String contentParameter) {
        this.contentParameter = contentParameter;
    }
}
