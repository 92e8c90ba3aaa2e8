/*
 * Describes one node of the server tree by name, path, uuid and two flags. Identity for equals and
 * hashCode is the uuid and path pair, and toString gives the name, which a JTree shows as the
 * node's label.
 */
package com.ixravan.okmsynchronize.view;

import java.util.Objects;

/**
 * A node of the server tree: a folder or document of the IxraVan server, or the context root.
 */
public class ServerNodeTreeModel {
	private final String name;
	private final String path;
	private final String uuid;
	private final Boolean folder;
	private final Boolean root;

	public ServerNodeTreeModel(String name, String path, String uuid, Boolean folder, Boolean root) {
		this.name = name;
		this.path = path;
		this.uuid = uuid;
		this.folder = folder;
		this.root = root;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Unboxes the Boolean field, so a node built with a null folder flag throws
	 * NullPointerException here; isRoot behaves the same way.
	 */
	public boolean isFolder() {
		return folder;
	}

	public boolean isRoot() {
		return root;
	}

	@Override
	public boolean equals(Object o) {
		// Name and flags are ignored, so two nodes with equal uuid and path are equal; hashCode
		// hashes the same pair to stay consistent.
		return o instanceof ServerNodeTreeModel && Objects.equals(uuid, ((ServerNodeTreeModel) o).uuid) && Objects.equals(path, ((ServerNodeTreeModel) o).path);
	}

	@Override
	public int hashCode() {
		return Objects.hash(uuid, path);
	}

	@Override
	public String toString() {
		return name;
	}
}
