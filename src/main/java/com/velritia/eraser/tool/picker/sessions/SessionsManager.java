/*
 * Reads and changes session folders on disk. It lists them as SessionsItem records for the
 * adapter, renames one by rewriting the name inside its structure.json, and deletes a whole folder
 * with its contents. All file work goes through one shared SessionsUtils instance. The list is
 * delivered through a listener that is called before getSessionsList returns.
 */
package com.velritia.eraser.tool.picker.sessions;

import com.google.gson.JsonObject;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import us.quasatro.utils.L;

/**
 * Static helpers over the session folders under QuasatroApplication's session path.
 */
public class SessionsManager {

    private static SessionsUtils sessionsUtils = new SessionsUtils();

    public static void deleteSession(String id) {
        sessionsUtils.deleteFile(QuasatroApplication.get().getSessionPath() + "/" + id);
    }

    public static void getSessionsList(SessinsListListener listener) {

        File[] folders = sessionsUtils.scan(QuasatroApplication.get().getSessionPath());

        List<SessionsAdapter.SessionsItem> list = new ArrayList<>();

        for (File folder : folders) {
            // Only directories whose names start with "20" count as sessions; other entries are
            // skipped.
            if (folder.isDirectory() && folder.getName().substring(0, 2).equals("20")) {

                File structure = new File(folder.getAbsolutePath() + "/structure.json");
                // A folder without structure.json is not listed.
                if (structure.isFile()) {

                    // The date shown is the structure file's modification time, so renaming a
                    // session, which rewrites that file, also changes its displayed date.
                    Date lastModified = new Date(structure.lastModified());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    String date = dateFormat.format(lastModified);

                    // A folder whose structure cannot be parsed or has no name is logged and left
                    // out, and the rest of the scan continues.
                    try {
                        JsonObject jsonStructure = sessionsUtils.getStructure(folder.getAbsolutePath());
                        String name = jsonStructure.get("name").getAsString();

                        list.add(new SessionsAdapter.SessionsItem(folder.getName(), name, date));
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
        }

        listener.onResult(list);
    }



    public static void renameSession(String id, String newName) {

        // Reads, edits and writes back the whole structure.json, so every other key in it is kept.
        JsonObject jsonStructure = sessionsUtils.getStructure(QuasatroApplication.get().getSessionPath() + "/" + id);
        jsonStructure.addProperty("name", newName);
        sessionsUtils.saveStructure(QuasatroApplication.get().getSessionPath() + "/" + id, jsonStructure);

    }

    public interface SessinsListListener {
        void onResult(List<SessionsAdapter.SessionsItem> results);
    }

}
