package com.ixravan.okmsynchronize.model;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the repository in step with the server: one pass every interval of the settings while it
 * runs, and the synchronizing that the user asks for.
 */
public class SynchronizeService {
	private static final Logger LOG = Logger.getLogger(SynchronizeService.class.getName());
	private final SynchronizeDesktopModel model;
	private volatile ScheduledExecutorService executor;

	public SynchronizeService(SynchronizeDesktopModel model) {
		this.model = model;
	}

	public boolean isRunning() {
		return executor != null;
	}

	public void start() {
		executor = Executors.newSingleThreadScheduledExecutor();
		executor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				try {
					synchronize();
				} catch (IOException | RuntimeException ex) {
					LOG.log(Level.SEVERE, "Synchronize pass failed", ex);
				}
			}
		}, 0, model.getServiceInterval(), TimeUnit.SECONDS);
	}

	public void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * One pass: what changed only on the server is downloaded, what changed only locally is
	 * uploaded, what changed on both sides is a conflict; new documents of a folder are downloaded.
	 */
	public synchronized void synchronize() throws IOException {
		LocalRepository repository = model.getRepository();
		for (SynchronizedFolder folder : repository.getSynchronizedFolders()) {
			synchronizeFolder(folder.getServerPath(), folder.getLocalPath(), folder.getObjects());
		}
		for (SynchronizedObject document : repository.getSyncronizedDocuments()) {
			SynchronizedObject server = findOnServer(document.getServerPath(), document.getUuid());
			if (server != null) {
				check(document, server.getServerVersion());
			}
		}
		repository.save();
	}

	private void synchronizeFolder(String serverPath, String localPath, List<SynchronizedObject> objects) throws IOException {
		for (SynchronizedObject child : model.list(serverPath)) {
			String childPath = localPath + File.separator + child.getName();
			if (child.isFolder()) {
				synchronizeFolder(child.getServerPath(), childPath, objects);
			} else {
				SynchronizedObject sobj = LocalRepository.find(objects, child.getUuid());
				if (sobj == null) {
					child.setLocalPath(childPath);
					model.download(child);
					objects.add(child);
				} else {
					check(sobj, child.getServerVersion());
				}
			}
		}
	}

	private void check(SynchronizedObject sobj, long serverVersion) throws IOException {
		// A conflict stays until the user resolves it.
		if (sobj.getState() == StateSynchronizeObject.CONFLICT) {
			return;
		}
		boolean serverChanged = serverVersion != sobj.getServerVersion();
		boolean localChanged = new File(sobj.getLocalPath()).lastModified() != sobj.getLocalModified();
		if (serverChanged && localChanged) {
			sobj.setState(StateSynchronizeObject.CONFLICT);
			model.getAlertManager().addAlert("Conflict: " + sobj.getServerPath() + " changed on the server and in the repository");
		} else if (serverChanged) {
			sobj.setServerVersion(serverVersion);
			model.download(sobj);
			sobj.setState(StateSynchronizeObject.DOWNLOADED);
		} else if (localChanged) {
			model.upload(sobj);
			sobj.setState(StateSynchronizeObject.UPLOADED);
		}
	}

	/**
	 * Adds a server folder, or document, to the repository and downloads it, unless it is there
	 * already.
	 */
	public synchronized void synchronizeServerObject(String serverPath, String uuid) throws IOException {
		LocalRepository repository = model.getRepository();
		SynchronizedObject server = findOnServer(serverPath, uuid);
		if (server == null || repository.find(uuid) != null) {
			return;
		}
		AlertManagerModel alerts = model.getAlertManager();
		alerts.setCheckAlert(AlertManagerModel.KeyChecks.KEY_FODER_SYNCHRONIZE_RUNNING, true);
		try {
			if (server.isFolder()) {
				SynchronizedFolder folder = new SynchronizedFolder(uuid, server.getName(), serverPath);
				folder.setLocalPath(repository.getRepositoryFoldersPath() + File.separator + server.getName());
				synchronizeFolder(serverPath, folder.getLocalPath(), folder.getObjects());
				repository.getSynchronizedFolders().add(folder);
			} else {
				server.setLocalPath(repository.getRepositoryDocumentsPath() + File.separator + server.getName());
				model.download(server);
				repository.getSyncronizedDocuments().add(server);
			}
			repository.save();
			alerts.addAlert("Synchronized " + serverPath);
		} finally {
			alerts.setCheckAlert(AlertManagerModel.KeyChecks.KEY_FODER_SYNCHRONIZE_RUNNING, false);
		}
	}

	/**
	 * Keeps the local or the server copy of an object and takes it out of conflict.
	 */
	public synchronized void resolveConflict(SynchronizedObject sobj, boolean keepLocal) throws IOException {
		if (keepLocal) {
			model.upload(sobj);
		} else {
			sobj.setServerVersion(findOnServer(sobj.getServerPath(), sobj.getUuid()).getServerVersion());
			model.download(sobj);
		}
		sobj.setState(StateSynchronizeObject.SYNCHRONIZED);
		model.getRepository().save();
	}

	/**
	 * The object at serverPath as its server folder lists it now, or null when it is gone.
	 */
	private SynchronizedObject findOnServer(String serverPath, String uuid) throws IOException {
		return LocalRepository.find(model.list(serverPath.substring(0, serverPath.lastIndexOf('/'))), uuid);
	}
}
