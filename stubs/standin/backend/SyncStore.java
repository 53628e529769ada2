// Stand-in backend's storage: avatars, each account's synced session folders and cutouts (synchronize/check, update).
package standin.backend;

import com.google.protobuf.ByteString;
import com.velritia.eraser.tool.picker.sessions.SessionFormat.SynchronizeMessage;
import com.velritia.eraser.tool.picker.sessions.SessionFormat.SynchronizeMessage.Action;
import com.velritia.eraser.tool.picker.sessions.SessionFormat.SynchronizeMessage.FileInfo;
import com.velritia.eraser.tool.picker.sessions.SessionFormat.SynchronizeMessage.SessionInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class SyncStore {

	/** A stored session: structure.json text and when the device last changed it (server clock). */
	static class Sess {
		final String hash;
		final long mtime;
		Sess(String hash, long mtime) { this.hash = hash; this.mtime = mtime; }
	}

	static class Acc {
		final Map<String, Sess> sessions = new TreeMap<>();
		final Set<String> deletedSessions = new HashSet<>(), deletedCutouts = new HashSet<>();
	}

	/** One login (cookie): what it held after its last check (sid to hash), and what that check asked it for. */
	static class Device {
		Map<String, String> sessions = new HashMap<>();
		Set<String> cutouts = new HashSet<>();
		final Map<String, Sess> full = new HashMap<>();
		final Set<String> partial = new HashSet<>(), cutoutReads = new HashSet<>();
	}

	private final File dir;
	private final Map<Integer, Acc> accs = new HashMap<>();
	private final Map<String, Device> devices = new HashMap<>();

	SyncStore(File dir) { this.dir = dir; }

	byte[] avatar(int id) throws IOException {
		File f = new File(dir, id + "/avatar");
		return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
	}

	void setAvatar(int id, byte[] image) throws IOException {
		write(new File(dir, id + "/avatar"), image);
	}

	void deleteAccount(int id) {
		accs.remove(id);
		devices.keySet().removeIf(k -> k.startsWith(id + " "));
		delete(new File(dir, String.valueOf(id)));
	}

	/** Compares the device's list with the account's and answers what each side must read, write or delete. */
	byte[] check(int id, String cookie, byte[] body) throws IOException {
		Acc a = acc(id);
		Device d = device(id, cookie);
		d.full.clear();
		d.partial.clear();
		d.cutoutReads.clear();
		SynchronizeMessage m = SynchronizeMessage.parseFrom(body);
		SynchronizeMessage.Builder r = SynchronizeMessage.newBuilder();
		long now = System.currentTimeMillis();
		Set<String> seen = new HashSet<>();
		for (SessionInfo s : m.getSessionsFieldList()) {
			String sid = s.getSidField();
			if (!safe(sid) || !seen.add(sid)) continue;
			long mtime = now - (s.getElapsedField() & 0xffffffffL) * 1000;
			Set<String> names = new TreeSet<>();
			for (FileInfo f : s.getFilesFieldList()) if (safe(f.getNameField())) names.add(f.getNameField());
			Sess srv = a.sessions.get(sid);
			File sd = sessionDir(id, sid);
			Set<String> have = list(sd);
			String hash = s.getHashField(), base = d.sessions.get(sid);
			// When both sides changed since this device's last sync, the later change wins.
			boolean deviceNewer = srv != null && !hash.equals(base) && (srv.hash.equals(base) || mtime > srv.mtime);
			if (srv == null && base != null && a.deletedSessions.contains(sid)) {
				r.addSessionsField(session(sid, Action.DELETE));
			} else if (srv == null || !srv.hash.equals(hash) && deviceNewer) {
				r.addSessionsField(session(sid, Action.READ));
				d.full.put(sid, new Sess(hash, mtime));
			} else if (!srv.hash.equals(hash)) {
				SessionInfo.Builder b = session(sid, Action.WRITE);
				for (String n : have) b.addFilesField(file(n, Action.WRITE, new File(sd, n)));
				for (String n : names) if (!have.contains(n)) b.addFilesField(file(n, Action.DELETE, null));
				r.addSessionsField(b);
			} else if (!have.equals(names)) {
				SessionInfo.Builder b = session(sid, Action.CHECK);
				for (String n : names) if (!have.contains(n)) b.addFilesField(file(n, Action.READ, null));
				for (String n : have) if (!names.contains(n)) b.addFilesField(file(n, Action.WRITE, new File(sd, n)));
				r.addSessionsField(b);
				d.partial.add(sid);
			}
		}
		for (String sid : new ArrayList<>(a.sessions.keySet())) {
			if (seen.contains(sid)) continue;
			File sd = sessionDir(id, sid);
			if (d.sessions.containsKey(sid)) {
				a.sessions.remove(sid);
				a.deletedSessions.add(sid);
				delete(sd);
			} else {
				SessionInfo.Builder b = session(sid, Action.WRITE);
				for (String n : list(sd)) b.addFilesField(file(n, Action.WRITE, new File(sd, n)));
				r.addSessionsField(b);
			}
		}
		d.sessions = new HashMap<>();
		for (Map.Entry<String, Sess> e : a.sessions.entrySet()) d.sessions.put(e.getKey(), e.getValue().hash);
		for (Map.Entry<String, Sess> e : d.full.entrySet()) d.sessions.put(e.getKey(), e.getValue().hash);

		File cd = new File(dir, id + "/cutouts");
		Set<String> have = list(cd), cseen = new HashSet<>();
		for (FileInfo c : m.getCutoutsFieldList()) {
			String n = c.getNameField();
			if (!safe(n) || !cseen.add(n) || have.contains(n)) continue;
			if (d.cutouts.contains(n) && a.deletedCutouts.contains(n)) {
				r.addCutoutsField(file(n, Action.DELETE, null));
			} else {
				r.addCutoutsField(file(n, Action.READ, null));
				d.cutoutReads.add(n);
			}
		}
		for (String n : have) {
			if (cseen.contains(n)) continue;
			if (d.cutouts.contains(n)) {
				a.deletedCutouts.add(n);
				new File(cd, n).delete();
			} else r.addCutoutsField(file(n, Action.WRITE, new File(cd, n)));
		}
		d.cutouts = list(cd);
		d.cutouts.addAll(d.cutoutReads);
		return r.build().toByteArray();
	}

	/** Stores the files the device sends back for what the last check asked it to send. */
	void update(int id, String cookie, byte[] body) throws IOException {
		Acc a = acc(id);
		Device d = device(id, cookie);
		SynchronizeMessage m = SynchronizeMessage.parseFrom(body);
		for (SessionInfo s : m.getSessionsFieldList()) {
			String sid = s.getSidField();
			Sess full = d.full.remove(sid);
			if (full == null && !d.partial.remove(sid)) continue;
			File sd = sessionDir(id, sid);
			if (full != null) {
				delete(sd);
				a.sessions.put(sid, full);
				a.deletedSessions.remove(sid);
			}
			sd.mkdirs();
			for (FileInfo f : s.getFilesFieldList())
				if (f.getActionField() == Action.WRITE && safe(f.getNameField()))
					write(new File(sd, f.getNameField()), f.getContentField().toByteArray());
		}
		for (FileInfo f : m.getCutoutsFieldList()) {
			if (f.getActionField() != Action.WRITE || !d.cutoutReads.remove(f.getNameField())) continue;
			write(new File(dir, id + "/cutouts/" + f.getNameField()), f.getContentField().toByteArray());
			a.deletedCutouts.remove(f.getNameField());
		}
	}

	private Acc acc(int id) {
		Acc a = accs.get(id);
		if (a == null) accs.put(id, a = new Acc());
		return a;
	}

	private Device device(int id, String cookie) {
		Device d = devices.get(id + " " + cookie);
		if (d == null) devices.put(id + " " + cookie, d = new Device());
		return d;
	}

	private File sessionDir(int id, String sid) {
		return new File(dir, id + "/sessions/" + sid);
	}

	private static boolean safe(String name) {
		return !name.isEmpty() && !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	private static SessionInfo.Builder session(String sid, Action action) {
		return SessionInfo.newBuilder().setSidField(sid).setActionField(action);
	}

	private static FileInfo file(String name, Action action, File content) throws IOException {
		FileInfo.Builder b = FileInfo.newBuilder().setNameField(name).setActionField(action);
		if (content != null) b.setContentField(ByteString.copyFrom(Files.readAllBytes(content.toPath())));
		return b.build();
	}

	private static Set<String> list(File d) {
		String[] names = d.list();
		return names == null ? new TreeSet<String>() : new TreeSet<>(Arrays.asList(names));
	}

	private static void write(File f, byte[] bytes) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}
}
