/*
 * Tests FilesApiService, which writes the files described in a JSON list. It takes each file's
 * content from a form field or a multipart part, reports the files that fail, and serves saved
 * files back either raw or as Base64. In each entry, contentParameter names the field or part that
 * holds the data, and path, name and extension give the target file.
 */
package com.calrilor.tool.services.files;

import static org.junit.jupiter.api.Assertions.*;

import com.calrilor.tool.services.files.service.FilesApiService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesApiServiceTest {

    /**
     * A fresh directory for each test, so files written in one test never show up in another.
     */
    @TempDir
    Path dir;

    /**
     * Builds one entry per name with extension txt and a contentParameter equal to the name, so
     * form field "a" feeds a.txt.
     */
    private String json(String folder, String... names) {
        return Stream.of(names).map(n -> "{\"path\":\"" + folder + "\",\"name\":\"" + n
                + "\",\"extension\":\"txt\",\"contentParameter\":\"" + n + "\"}").collect(Collectors.joining(",", "[", "]"));
    }

    private String read(String name) throws Exception {
        return Files.readString(dir.resolve(name + ".txt"));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    @Test
    void savesFormDataFilesAndReadsThemBack() throws Exception {
        MultivaluedHashMap<String, String> form = new MultivaluedHashMap<>();
        form.add("a", b64("hello"));
        // MIME Base64 breaks lines after 76 characters, so 100 bytes become 136 characters with a
        // line break that decoding must accept.
        form.add("b", Base64.getMimeEncoder().encodeToString("x".repeat(100).getBytes()));
        // This path ends with a separator while the other tests pass none, so both forms are
        // expected to work.
        Response r = FilesApiService.saveFilesFromFormData(json(dir + File.separator, "a", "b"), form);
        assertEquals(200, r.getStatus());
        // Full success gives 200 with an empty failedActions list.
        assertEquals("{\"failedActions\":[]}", r.getEntity());
        assertEquals("hello", read("a"));
        assertEquals("x".repeat(100), read("b"));

        String path = dir.resolve("a.txt").toString();
        // The entity is the File itself, and the media type follows from the .txt extension.
        Response file = FilesApiService.getFilesResponse(path);
        assertEquals(new File(path), file.getEntity());
        assertEquals("text/plain", file.getMediaType().toString());
        // The Base64 variant returns the encoded bytes of the same file, here "hello".
        Response base64 = FilesApiService.getBase64Response(path);
        assertEquals(b64("hello"), base64.getEntity());
        assertEquals("text/plain", base64.getMediaType().toString());
    }

    @Test
    void savesMultiPartFiles() throws Exception {
        FormDataMultiPart multiPart = new FormDataMultiPart();
        multiPart.bodyPart(new StreamDataBodyPart("a", new ByteArrayInputStream("part".getBytes())));
        // In the multipart variant, part "a" carries raw bytes, not Base64.
        Response r = FilesApiService.saveFilesFromMultiPartFormData(json(dir.toString(), "a"), multiPart);
        assertEquals(200, r.getStatus());
        assertEquals("part", read("a"));
    }

    @Test
    void missingContentFailsOnlyThatFile() throws Exception {
        MultivaluedHashMap<String, String> form = new MultivaluedHashMap<>();
        form.add("a", b64("hello"));
        // Field "b" is absent, so only b fails and a is still written.
        Response r = FilesApiService.saveFilesFromFormData(json(dir.toString(), "a", "b"), form);
        // 409 signals a partial failure; the body lists only the failed entries, with a message
        // naming the missing field.
        assertEquals(409, r.getStatus());
        String body = (String) r.getEntity();
        assertTrue(body.contains("\"name\":\"b\"") && body.contains("No content in 'b'"), body);
        assertFalse(body.contains("\"name\":\"a\""), body);
        assertEquals("hello", read("a"));
        assertFalse(Files.exists(dir.resolve("b.txt")));
    }

    @Test
    void malformedFileListIsBadRequest() {
        // Truncated JSON cannot be parsed, so nothing is saved and 400 is returned.
        assertEquals(400, FilesApiService.saveFilesFromFormData("[{\"path\":", new MultivaluedHashMap<>()).getStatus());
    }
}
