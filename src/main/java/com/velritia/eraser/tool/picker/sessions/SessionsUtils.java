/*
 * Thin file helpers over commons-io and Gson, shared by SessionsManager and SessionsSync. Each I/O
 * method logs its error and returns normally. Callers therefore get null from fileToBytes and
 * getStructure on failure, no signal from deleteFile and saveStructure, and null from scan when a
 * directory cannot be listed.
 */
package com.velritia.eraser.tool.picker.sessions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

import us.quasatro.utils.L;

public class SessionsUtils {

    public void deleteFile(String path) {

        try {
            File file = new File(path);
            // forceDelete removes a directory together with its contents; a missing path raises an
            // IOException that is only logged.
            FileUtils.forceDelete(file);

        } catch (IOException e) {
            L.e(e.getMessage());
        }
    }

    public byte[] fileToBytes(String path) {

        byte[] bytes = null;
        File f = new File(path);
        try {
            bytes = FileUtils.readFileToByteArray(f);
        } catch (IOException e) {
            L.e(e.getMessage());
        }
        return bytes;
    }

    // Seconds since the file or folder was last modified, or -1 if it does not exist
    public int getElapsed(String path) {
        int elapsed = -1;

        File file = new File(path);

        if (file.isFile() || file.isDirectory()) {

            long lastModifiedTime = file.lastModified();

            long currentTime = System.currentTimeMillis();

            long diff = currentTime - lastModifiedTime;

            // Whole seconds; a file modified 90 500 ms ago gives 90.
            elapsed = (int) (diff / 1000);

        }

        return elapsed;
    }

    public JsonObject getStructure(String path) {

        JsonObject jsonStructure = null;
        JsonParser parser = new JsonParser();

        try {
            // Any failure, including a top-level JSON value that is not an object and fails the
            // cast, is logged and gives null.
            jsonStructure = (JsonObject) parser.parse(new FileReader(path + "/structure.json"));
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return jsonStructure;
    }

    public void saveStructure(String path, JsonObject jsonStructure) {

        File file = new File(path + "/structure.json");

        try {
            // Replaces the file's contents (append is false), written in the platform default
            // charset.
            FileUtils.writeStringToFile(file, jsonStructure.toString(), (Charset) null, false);
        } catch (IOException e) {
            L.e(e.getMessage());
        }

    }

    public File[] scan(String path) {
        // listFiles returns null when the path is not a readable directory, and its entries come
        // in no guaranteed order.
        return new File(path).listFiles();
    }

}
