package com.ixravan.okmsynchronize.model;

import java.util.Objects;

/**
 * A node of the repository tree. type is "R" for the root, "RD" and "RF" for the two container
 * nodes, "D" for a document and "F" for a folder.
 */
public class LocalTreeModel {
	private final String path;
	private final String name;
	private final String uuid;
	private final String type;
	private boolean expanded;

	public LocalTreeModel(String path, String name, String uuid, String type) {
		this.path = path;
		this.name = name;
		this.uuid = uuid;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public String getUuid() {
		return uuid;
	}

	public String getType() {
		return type;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LocalTreeModel)) {
			return false;
		}
		LocalTreeModel other = (LocalTreeModel) o;
		return Objects.equals(path, other.path) && Objects.equals(name, other.name) && Objects.equals(type, other.type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(path, name, type);
	}

	@Override
	public String toString() {
		return name;
	}
}
