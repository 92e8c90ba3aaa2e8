/*
 * Holds a server object's fixed identity (uuid, name, server path, folder flag, all set once in
 * the constructor) beside mutable bookkeeping: the local path, the server version, the local
 * modification time and a synchronization state. The objects table reads all of these for its
 * columns.
 */
package com.ixravan.okmsynchronize.model;

/**
 * A document or folder of the IxraVan server, with what its last synchronization left: the server
 * version and the local modification time at that moment.
 */
public class SynchronizedObject {
	private final String uuid;
	private final String name;
	private final String serverPath;
	private final boolean folder;
	/**
	 * Stays null until setLocalPath is called, because the constructor does not set it.
	 */
	private String localPath;
	private long serverVersion;
	/**
	 * Zero until set; the objects table formats it with new Date, so an unset value shows as the
	 * epoch.
	 */
	private long localModified;
	/**
	 * A new object reads as SYNCHRONIZED until setState is called.
	 */
	private StateSynchronizeObject state = StateSynchronizeObject.SYNCHRONIZED;

	public SynchronizedObject(String uuid, String name, String serverPath, boolean folder, long serverVersion) {
		this.uuid = uuid;
		this.name = name;
		this.serverPath = serverPath;
		this.folder = folder;
		this.serverVersion = serverVersion;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getServerPath() {
		return serverPath;
	}

	public boolean isFolder() {
		return folder;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public long getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(long serverVersion) {
		this.serverVersion = serverVersion;
	}

	public long getLocalModified() {
		return localModified;
	}

	public void setLocalModified(long localModified) {
		this.localModified = localModified;
	}

	public StateSynchronizeObject getState() {
		return state;
	}

	public void setState(StateSynchronizeObject state) {
		this.state = state;
	}
}
