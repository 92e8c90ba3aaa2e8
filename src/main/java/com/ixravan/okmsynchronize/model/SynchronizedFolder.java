package com.ixravan.okmsynchronize.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A server folder kept in the repository, with the documents of it and of its subfolders.
 */
public class SynchronizedFolder extends SynchronizedObject {
	private final List<SynchronizedObject> objects = new ArrayList<SynchronizedObject>();

	public SynchronizedFolder(String uuid, String name, String serverPath) {
		super(uuid, name, serverPath, true, 0);
	}

	public String getFolderLocalPath() {
		return getLocalPath();
	}

	public String getVirtualName() {
		return getName();
	}

	public String getFolderUUID() {
		return getUuid();
	}

	public List<SynchronizedObject> getObjects() {
		return objects;
	}
}
