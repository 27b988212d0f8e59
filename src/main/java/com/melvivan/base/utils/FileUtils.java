/*
 * Static helpers with no shared state. Paths are built and edited as plain text with '/' as the
 * separator. Files are read and written whole as UTF-8, and deletes can walk down through folders.
 * Read and write failures are logged with this class's tag and turned into null or false, while
 * getFileMd5 throws its errors to the caller.
 */
package com.melvivan.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Path and file helpers.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /** Joins the parts with single slashes between them. */
    public static String joinPath(String... parts) {
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            // A slash goes in only between parts, and only when the text so far doesn't already
            // end with one.
            if (path.length() > 0 && path.charAt(path.length() - 1) != '/') {
                path.append('/');
            }
            // A leading slash is dropped from every part after the first, so joinPath("a/", "/b")
            // gives "a/b"; on the first part it is kept, so a path that starts with a slash still
            // does.
            path.append(path.length() > 0 && part.startsWith("/") ? part.substring(1) : part);
        }
        return path.toString();
    }

    /** The file's text, or null when it can't be read. */
    public static String readContent(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized by the length seen at open time; the loop stops when the buffer
            // is full or the stream ends early.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int read;
            while (off < data.length && (read = in.read(data, off, data.length - off)) != -1) {
                off += read;
            }
            // Only the off bytes actually read are decoded, so a file that shrank while being read
            // gives just the text that was read.
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(TAG, "readContent " + path, e);
            return null;
        }
    }

    /** Writes or appends the text, making the folder; false on an I/O error. */
    public static boolean writeFile(String path, String content, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder can't be made, the FileOutputStream
        // below throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // With append true the text goes after the existing content; with false the file is
        // emptied first.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "writeFile " + path, e);
            return false;
        }
    }

    /** Deletes a file, or a folder: with recursive its contents too, else only when empty. */
    public static boolean deleteFile(File file, boolean recursive) {
        if (recursive) {
            // listFiles returns null for a plain file or a folder that can't be listed, so the
            // walk stops there and only the delete below runs.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // A child's result is ignored; if any child stays, the folder is not empty and
                    // the final delete returns false.
                    deleteFile(child, true);
                }
            }
        }
        return file.delete();
    }

    public static String removeChar(String s, char c) {
        // String.replace removes every match, not only the first; null gives null.
        return s == null ? null : s.replace(String.valueOf(c), "");
    }

    /** "dataImgA.bin" with version "1.2" gives "dataImgA1.2.bin". */
    public static String appendToFileName(String name, String version) {
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" with "2" gives "a.tar2.gz", and a name with no dot
        // gets the version at its end.
        return dot < 0 ? name + version : name.substring(0, dot) + version + name.substring(dot);
    }

    /** The same as appendToFileName, on the last part of a path. */
    public static String appendVersion(String path, String version) {
        int slash = path.lastIndexOf('/');
        // With no slash, lastIndexOf gives -1, so the prefix is empty and the whole path is taken
        // as the name; a dot in a folder name is never used.
        return path.substring(0, slash + 1) + appendToFileName(path.substring(slash + 1), version);
    }

    public static String getFileMd5(String path) throws NoSuchAlgorithmException, IOException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            // b & 0xff makes each byte 0 to 255 so a negative byte still prints as two hex digits,
            // e.g. -1 as "ff"; the result is 32 lowercase characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
