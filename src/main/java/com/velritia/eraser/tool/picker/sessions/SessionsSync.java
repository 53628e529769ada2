/*
 * Runs a two-request exchange that reconciles local session folders and cutouts with a server.
 * sync describes each local session folder and cutout file by name and age, without contents, and
 * sends this through checkSessions. The binary reply names an action for each session and file.
 * update carries those actions out on disk and packs any requested file contents into a new
 * message, which updateRequest sends through updateSessions. Success is reported to the listener
 * saved by sync only from that second reply. Every name that comes from the server is checked with
 * isInside before it is used as a path.
 */
package com.velritia.eraser.tool.picker.sessions;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.velritia.eraser.tool.general.APIClient;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import us.quasatro.utils.L;

public class SessionsSync {

    /**
     * Ends in a slash so that sid values can be appended directly in updateSessionInfo; isInside
     * canonicalises the path, which removes the slash before comparing.
     */
    private String sessionsPath = QuasatroApplication.get().getSessionPath() + "/";
    private String cutsOutPath = QuasatroApplication.get().getCutsOutPath();
    private final SessionsUtils sessionsUtils = new SessionsUtils();

    /**
     * Set by sync and read by both reply handlers, so a new sync replaces the listener of any
     * exchange still in progress.
     */
    private SessionsSyncListener syncListener;

    private void checkRequest(byte[] bytes) {

        // Only onBinaryResult is used for this request; its reply arrives as bytes.
        QuasatroApplication.get().getApiClient().checkSessions(bytes, new APIClient.SyncSessionsListener() {
            @Override
            public void onResult(boolean status, int accountId) {

            }

            @Override
            public void onBinaryResult(boolean status, byte[] bytes) {
                try {
                    if (status) {
                        SessionFormat.SynchronizeMessage response = SessionFormat.SynchronizeMessage.parseFrom(bytes);
                        update(response);
                    } else {
                        // A failed request or an unparsable reply ends the exchange here with
                        // false.
                        syncListener.onFinished(false);
                    }
                } catch (InvalidProtocolBufferException e) {
                    L.e(e.getMessage());
                    syncListener.onFinished(false);
                }

            }
        });

    }

    private List<SessionFormat.SynchronizeMessage.FileInfo> getFileInfoList(String path, SessionFormat.SynchronizeMessage.Action action) {
        File[] files = sessionsUtils.scan(path);
        List<SessionFormat.SynchronizeMessage.FileInfo> list = new ArrayList<>();

        // scan returns null for a missing or unlistable directory, which gives an empty list.
        if (files != null) {
            for (File file : files) {
                SessionFormat.SynchronizeMessage.FileInfo.Builder fileInfo = SessionFormat.SynchronizeMessage.FileInfo.newBuilder();

                fileInfo.setActionField(action);
                fileInfo.setNameField(file.getName());

                // Only WRITE entries carry the file bytes; CHECK entries send just the name.
                if (action == SessionFormat.SynchronizeMessage.Action.WRITE) {
                    fileInfo.setContentField(ByteString.copyFrom(sessionsUtils.fileToBytes(file.getAbsolutePath())));
                }

                list.add(fileInfo.build());
            }
        }
        return list;
    }

    private void setSessionsParams(SessionFormat.SynchronizeMessage.Builder message) {

        // getElapsed returns -1 for a missing path, and then the field is left unset rather than
        // sent as -1.
        int elapsedSession = sessionsUtils.getElapsed(sessionsPath);
        if (elapsedSession != -1) {
            message.setElapsedSessionsField(elapsedSession);
        }

        int elapsedCuts = sessionsUtils.getElapsed(cutsOutPath);
        if (elapsedCuts != -1) {
            message.setElapsedCutoutsField(elapsedCuts);
        }
    }

    private void update(SessionFormat.SynchronizeMessage message) {

        if (message != null) {

            SessionFormat.SynchronizeMessage.Builder newSync = SessionFormat.SynchronizeMessage.newBuilder();

            setSessionsParams(newSync);

            // Sessions whose handler returns null (WRITE, DELETE or a rejected path) are acted on
            // locally but left out of the reply.
            for (SessionFormat.SynchronizeMessage.SessionInfo session : message.getSessionsFieldList()) {
                SessionFormat.SynchronizeMessage.SessionInfo info = updateSessionInfo(session);

                if (info != null) {
                    newSync.addSessionsField(info);
                }
            }

            // Cutout entries follow the same per-file rules, resolved against the cutouts
            // directory.
            newSync.addAllCutoutsField(updateFileInfo(message.getCutoutsFieldList(), cutsOutPath));

            try {
                updateRequest(newSync.build().toByteArray());
            } catch (Exception e) {
                L.e(e.getMessage());
            }

        }
    }

    private List<SessionFormat.SynchronizeMessage.FileInfo> updateFileInfo(List<SessionFormat.SynchronizeMessage.FileInfo> files, String path) {

        List<SessionFormat.SynchronizeMessage.FileInfo> list = new ArrayList<>();

        for (SessionFormat.SynchronizeMessage.FileInfo file : files) {
            // Each name is resolved under path and skipped if it lands outside it; for example,
            // "../x" resolves beside the folder and is ignored.
            String fileName = path + "/" + file.getNameField();
            if (!isInside(path, new File(fileName))) {
                continue;
            }
            switch (file.getActionField()) {
                case WRITE:
                    File f = new File(fileName);

                    try {

                        InputStream inputStream = file.getContentField().newInput();
                        // copyInputStreamToFile creates missing parent folders and overwrites any
                        // existing file.
                        FileUtils.copyInputStreamToFile(inputStream, f);

                    } catch (IOException e) {
                        L.e(e.getMessage());
                    }

                    break;
                // A READ entry is answered with a WRITE entry that carries the local file's bytes;
                // WRITE and DELETE entries add nothing to the returned list.
                case READ:

                    SessionFormat.SynchronizeMessage.FileInfo.Builder builder = SessionFormat.SynchronizeMessage.FileInfo.newBuilder();

                    builder.setActionField(SessionFormat.SynchronizeMessage.Action.WRITE);
                    builder.setNameField(file.getNameField());
                    builder.setContentField(ByteString.copyFrom(sessionsUtils.fileToBytes(fileName)));

                    list.add(builder.build());

                    break;
                case DELETE:
                    sessionsUtils.deleteFile(fileName);
                    break;
            }
        }

        return list;
    }

    private void updateRequest(byte[] bytes) {

        QuasatroApplication.get().getApiClient().updateSessions(bytes, new APIClient.SyncSessionsListener() {
            @Override
            public void onResult(boolean status, int accountId) {
                // On success the returned account id is stored in the application before the
                // listener is told.
                if (status) {
                    QuasatroApplication.get().setAccountId(accountId);
                    if (syncListener != null) {
                        syncListener.onFinished(true);
                    }
                } else {
                    if (syncListener != null) {
                        syncListener.onFinished(false);
                    }
                }
            }

            @Override
            public void onBinaryResult(boolean status, byte[] bytes) {

            }
        });

    }

    private SessionFormat.SynchronizeMessage.SessionInfo updateSessionInfo(SessionFormat.SynchronizeMessage.SessionInfo sessionInfo) {

        SessionFormat.SynchronizeMessage.SessionInfo.Builder newSessionInfo =
                SessionFormat.SynchronizeMessage.SessionInfo.newBuilder();

        String sessionPath = sessionsPath + sessionInfo.getSidField();

        // A sid that resolves outside the sessions folder, or to the folder itself, is dropped.
        if (!isInside(sessionsPath, new File(sessionPath))) {
            return null;
        }

        switch (sessionInfo.getActionField()) {
            // CHECK applies the server's per-file actions and replies with a WRITE session that
            // holds any files the server asked to read.
            case CHECK:

                newSessionInfo.setActionField(SessionFormat.SynchronizeMessage.Action.WRITE);
                newSessionInfo.setSidField(sessionInfo.getSidField());

                newSessionInfo.addAllFilesField(updateFileInfo(sessionInfo.getFilesFieldList(), sessionPath));

                return newSessionInfo.build();

            // READ sends the whole session back: every entry in the folder, with its contents.
            case READ:
                newSessionInfo.setActionField(SessionFormat.SynchronizeMessage.Action.WRITE);
                newSessionInfo.setSidField(sessionInfo.getSidField());

                newSessionInfo.addAllFilesField(getFileInfoList(sessionPath, SessionFormat.SynchronizeMessage.Action.WRITE));

                return newSessionInfo.build();
            case WRITE:

                // WRITE only applies the incoming files; any READ answers built here are discarded
                // because the result is not used.
                updateFileInfo(sessionInfo.getFilesFieldList(), sessionPath);

                break;
            case DELETE:
                sessionsUtils.deleteFile(sessionPath);
                break;
        }

        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix check, and the appended
     * separator keeps a sibling such as sessions2 from matching sessions. For base /a/sessions,
     * /a/sessions/x passes, while /a/sessions/../y and /a/sessions2/x fail. An IOException counts
     * as outside.
     */
    private static boolean isInside(String base, File target) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            L.e(e.getMessage());
            return false;
        }
    }

    public void sync(SessionsSyncListener listener) {

        syncListener = listener;

        File[] folders = sessionsUtils.scan(sessionsPath);
        List<SessionFormat.SynchronizeMessage.SessionInfo> sessions = new ArrayList<>();

        if (folders != null) {
            for (File folder : folders) {
                SessionFormat.SynchronizeMessage.SessionInfo.Builder sessionInfo = SessionFormat.SynchronizeMessage.SessionInfo.newBuilder();

                if (folder.isDirectory()) {

                    sessionInfo.setActionField(SessionFormat.SynchronizeMessage.Action.CHECK);
                    // The second call replaces CHECK, so every local session is announced as
                    // WRITE.
                    sessionInfo.setActionField(SessionFormat.SynchronizeMessage.Action.WRITE);

                    String structure = folder.getAbsolutePath() + "/structure.json";
                    // Seconds since structure.json changed, or -1 if the folder has none.
                    int elapsedStructure = sessionsUtils.getElapsed(structure);
                    sessionInfo.setElapsedField(elapsedStructure);

                    File structureFile = new File(structure);

                    try {
                        // The hash field carries the whole structure.json text, read in the
                        // platform default charset; if reading fails, the error is logged and the
                        // field stays unset.
                        sessionInfo.setHashField(FileUtils.readFileToString(structureFile, (Charset) null));
                    } catch (IOException e) {
                        L.e(e.getMessage());
                    }
                    sessionInfo.setSidField(folder.getName());

                    // The session's files are listed by name only, as CHECK entries.
                    sessionInfo.addAllFilesField(getFileInfoList(folder.getAbsolutePath(), SessionFormat.SynchronizeMessage.Action.CHECK));
                    sessions.add(sessionInfo.build());
                }
            }
        }

        SessionFormat.SynchronizeMessage.Builder sync = SessionFormat.SynchronizeMessage.newBuilder();

        setSessionsParams(sync);


        // Empty lists are left out, but the request is still sent even with no sessions or
        // cutouts.
        if (sessions.size() != 0) {
            sync.addAllSessionsField(sessions);
        }

        List<SessionFormat.SynchronizeMessage.FileInfo> cutsOutFiles = getFileInfoList(cutsOutPath, SessionFormat.SynchronizeMessage.Action.CHECK);

        if (cutsOutFiles.size() != 0) {
            sync.addAllCutoutsField(cutsOutFiles);
        }

        // Everything after this send happens in the reply callbacks.
        checkRequest(sync.build().toByteArray());

    }

    public interface SessionsSyncListener {
        void onFinished(boolean status);
    }

}
