package com.calrilor.tool.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tika.Tika;
import org.apache.tika.mime.MimeTypeException;
import org.apache.tika.mime.MimeTypes;

public class MimeTypeHelper {

    /**
     * guess mime type from file
     * @param file the file to inspect
     * @return mime type, or null if the file could not be read
     */
    public static String guessMimeType(File file) {
        // Only the stream is passed, so Tika detects the type from the file's content, not its
        // name. An unreadable or missing file prints the stack trace and yields null.
        try (InputStream stream = new FileInputStream(file)) {
            Tika tika = new Tika();
            return tika.detect(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * guess mime type from file
     * @param file path of the file to inspect
     * @return mime type, or null if the file could not be read
     */
    public static String guessMimeType(String file) {
        return guessMimeType(new File(file));
    }

    /**
     * delivers the file extension to a given mimetype
     *
     * @param mimeType the mime type
     *
     * @return the file ending, or null if the mime type is invalid
     */
    public static String getExtensionFromMimeType(String mimeType) {
        try {
            MimeTypes allTypes = MimeTypes.getDefaultMimeTypes();
            // A malformed type name throws MimeTypeException and leads to null. The returned
            // extension includes the leading dot, e.g. "image/png" gives ".png".
            return allTypes.forName(mimeType).getExtension();
        } catch (MimeTypeException e) {
            e.printStackTrace();
        }

        return null;
    }
}
