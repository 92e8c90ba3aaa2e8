package com.ixravan.okmsynchronize.model;

/**
 * What the last synchronization did with an object. The objects table shows the description.
 */
public enum StateSynchronizeObject {
	SYNCHRONIZED("Synchronized"),
	DOWNLOADED("Downloaded from server"),
	UPLOADED("Uploaded to server"),
	CONFLICT("Conflict");

	private final String description;

	StateSynchronizeObject(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
