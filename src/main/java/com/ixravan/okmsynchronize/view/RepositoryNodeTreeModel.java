package com.ixravan.okmsynchronize.view;

import com.ixravan.okmsynchronize.model.LocalTreeModel;

/**
 * A file or folder of the local repository shown under a synchronized node. It is a folder node
 * ("F") or a document node ("D") of the repository tree.
 */
public class RepositoryNodeTreeModel extends LocalTreeModel {

	public RepositoryNodeTreeModel(String name, String virtualName, String path, String localPath, String uuid, Boolean expanded, Boolean leaf, Boolean folder) {
		super(localPath, virtualName, uuid, folder ? "F" : "D");
		setExpanded(expanded);
	}
}
