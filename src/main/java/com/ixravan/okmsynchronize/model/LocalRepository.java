package com.ixravan.okmsynchronize.model;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The local repository folder: synchronized documents under its documents path, synchronized
 * folders under its folders path, and the file that keeps what was synchronized.
 */
public class LocalRepository {
	private static final String SYNCHRONIZED_FILE = "synchronized.txt";
	private final File path;
	private final List<SynchronizedObject> documents = new ArrayList<SynchronizedObject>();
	private final List<SynchronizedFolder> folders = new ArrayList<SynchronizedFolder>();

	public LocalRepository(File path) throws IOException {
		this.path = path.getAbsoluteFile();
		new File(getRepositoryDocumentsPath()).mkdirs();
		new File(getRepositoryFoldersPath()).mkdirs();
		File file = new File(this.path, SYNCHRONIZED_FILE);
		if (!file.exists()) {
			return;
		}
		// Each line: kind (D document, F folder, O object of the last folder), uuid, name, server
		// path, server version, local path, local modification time, state.
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			SynchronizedObject sobj = "F".equals(f[0]) ? new SynchronizedFolder(f[1], f[2], f[3]) : new SynchronizedObject(f[1], f[2], f[3], false, Long.parseLong(f[4]));
			sobj.setLocalPath(f[5]);
			sobj.setLocalModified(Long.parseLong(f[6]));
			sobj.setState(StateSynchronizeObject.valueOf(f[7]));
			if (sobj instanceof SynchronizedFolder) {
				folders.add((SynchronizedFolder) sobj);
			} else if ("D".equals(f[0])) {
				documents.add(sobj);
			} else {
				folders.get(folders.size() - 1).getObjects().add(sobj);
			}
		}
	}

	public void save() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (SynchronizedObject document : documents) {
			appendLine(sb, "D", document);
		}
		for (SynchronizedFolder folder : folders) {
			appendLine(sb, "F", folder);
			for (SynchronizedObject sobj : folder.getObjects()) {
				appendLine(sb, "O", sobj);
			}
		}
		Files.write(new File(path, SYNCHRONIZED_FILE).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void appendLine(StringBuilder sb, String kind, SynchronizedObject sobj) {
		sb.append(kind).append('\t').append(sobj.getUuid()).append('\t').append(sobj.getName()).append('\t').append(sobj.getServerPath())
				.append('\t').append(sobj.getServerVersion()).append('\t').append(sobj.getLocalPath()).append('\t').append(sobj.getLocalModified())
				.append('\t').append(sobj.getState().name()).append('\n');
	}

	public String getPath() {
		return path.getPath();
	}

	public String getRepositoryDocumentsPath() {
		return new File(path, "documents").getPath();
	}

	public String getRepositoryFoldersPath() {
		return new File(path, "folders").getPath();
	}

	public List<SynchronizedObject> getSyncronizedDocuments() {
		return documents;
	}

	public List<SynchronizedFolder> getSynchronizedFolders() {
		return folders;
	}

	/**
	 * The synchronized documents, of folders too, whose local copy is at localPath or below it.
	 */
	public List<SynchronizedObject> getObjects(String localPath) {
		List<SynchronizedObject> all = new ArrayList<SynchronizedObject>(documents);
		for (SynchronizedFolder folder : folders) {
			all.addAll(folder.getObjects());
		}
		List<SynchronizedObject> list = new ArrayList<SynchronizedObject>();
		for (SynchronizedObject sobj : all) {
			if ((sobj.getLocalPath() + File.separator).startsWith(localPath + File.separator)) {
				list.add(sobj);
			}
		}
		return list;
	}

	/**
	 * The synchronized folder or document with this uuid, or null.
	 */
	public SynchronizedObject find(String uuid) {
		List<SynchronizedObject> all = new ArrayList<SynchronizedObject>(documents);
		all.addAll(folders);
		return find(all, uuid);
	}

	static SynchronizedObject find(List<SynchronizedObject> objects, String uuid) {
		for (SynchronizedObject sobj : objects) {
			if (sobj.getUuid().equals(uuid)) {
				return sobj;
			}
		}
		return null;
	}

	/**
	 * Stops synchronizing a folder or document and deletes its local copy.
	 */
	public void remove(SynchronizedObject sobj) throws IOException {
		documents.remove(sobj);
		folders.remove(sobj);
		save();
		try (Stream<Path> files = Files.walk(new File(sobj.getLocalPath()).toPath())) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
