/*
 * Loads settings from the bundled defaults and then from the home folder's file, whose keys
 * override them, and opens the repository and the server connection from them. Server access is
 * plain HTTP: list reads tab-separated child lines, download copies a response body to the local
 * path, and upload sends a PUT and reads back the new version. A static logging setup writes to a
 * file and raises a shared error flag on SEVERE records, which viewLog clears. open must run again
 * after settings change, because credentials and repository are built only there.
 */
package com.ixravan.okmsynchronize.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The program's state: the settings, the connection to the IxraVan server, the local repository,
 * the synchronize service and the alerts. Its folder is the system property okmsynchronize.home,
 * by default .okmsynchronize in the user's home.
 */
public class SynchronizeDesktopModel {
	/**
	 * Handlers on this package-root logger also receive the records of child loggers, such as
	 * those of the service and the controller.
	 */
	private static final Logger LOG = Logger.getLogger("com.ixravan");
	private static final String SETTINGS_FILE = "okmsynchronize.properties";
	/**
	 * Volatile because threads that log set it and the event thread reads it.
	 */
	private static volatile boolean newError;
	private static File logFile;
	private final File home = new File(System.getProperty("okmsynchronize.home", System.getProperty("user.home") + File.separator + ".okmsynchronize"));
	private final Properties settings = new Properties();
	private final AlertManagerModel alertManager = new AlertManagerModel();
	private final SynchronizeService synchronizeService = new SynchronizeService(this);
	private ContextIxraVanServer context = ContextIxraVanServer.ROOT;
	private Credentials credentials;
	private LocalRepository repository;
	private boolean connected;

	public SynchronizeDesktopModel() throws IOException {
		home.mkdirs();
		initLog(home);
		// Defaults come from the classpath first, so the user's file, loaded second, wins for any
		// key it sets.
		try (InputStream in = getClass().getResourceAsStream("/" + SETTINGS_FILE)) {
			settings.load(in);
		}
		File file = new File(home, SETTINGS_FILE);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			}
		}
		open();
	}

	/**
	 * Logs to a file in the program's folder; an error logged sets the flag of haveNewError.
	 */
	private static synchronized void initLog(File home) throws IOException {
		// The handlers go on a static logger, so they are added only once however many models are
		// made.
		if (logFile == null) {
			logFile = new File(home, "synchronize.log");
			FileHandler fileHandler = new FileHandler(logFile.getPath(), true);
			fileHandler.setFormatter(new SimpleFormatter());
			LOG.addHandler(fileHandler);
			LOG.addHandler(new Handler() {
				public void publish(LogRecord record) {
					// Records at SEVERE or above set the flag; warnings such as the not-connected
					// message don't.
					if (record.getLevel().intValue() >= Level.SEVERE.intValue()) {
						newError = true;
					}
				}

				public void flush() {
				}

				public void close() {
				}
			});
		}
	}

	public static boolean haveNewError() {
		return newError;
	}

	/**
	 * The log's text. The error flag is cleared, since the user sees it now.
	 */
	public static String viewLog() throws IOException {
		newError = false;
		return new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Connects to the server and opens the repository that the settings name.
	 */
	public void open() throws IOException {
		credentials = new Credentials(settings.getProperty("server.url"), settings.getProperty("user"), settings.getProperty("password"));
		File path = new File(settings.getProperty("repository.path"));
		// A relative repository path is resolved against the program's folder, for example repo
		// gives home/repo.
		repository = new LocalRepository(path.isAbsolute() ? path : new File(home, path.getPath()));
		try {
			// The test GETs the server root, since an empty path becomes /; any answer other than
			// 200, or an I/O failure, counts as offline.
			connected = connect("", "GET").getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException ex) {
			connected = false;
		}
		if (!connected) {
			LOG.warning("Not connected: " + credentials.getInfoConnection());
		}
	}

	public Properties getSettings() {
		return settings;
	}

	public void saveSettings() throws IOException {
		try (OutputStream out = new FileOutputStream(new File(home, SETTINGS_FILE))) {
			settings.store(out, "IxraVan Desktop Synchronize");
		}
	}

	public long getServiceInterval() {
		// Spaces around the number are allowed; a missing or non-numeric value throws.
		return Long.parseLong(settings.getProperty("service.interval").trim());
	}

	public LocalRepository getRepository() {
		return repository;
	}

	public boolean isConnectedToServer() {
		return connected;
	}

	public SynchronizeService getSynchronizeService() {
		return synchronizeService;
	}

	public Credentials getCredentials() {
		return credentials;
	}

	public AlertManagerModel getAlertManager() {
		return alertManager;
	}

	public void setContext(ContextIxraVanServer context) {
		this.context = context;
	}

	public String getNameContextRootServerNode() {
		return context.getContext();
	}

	public String getServerUrl(String serverPath) {
		try {
			// The multi-argument URI constructor percent-encodes the path, so a/b c becomes
			// /a/b%20c, which is appended to the server URL as given.
			return credentials.getServerUrl() + new URI(null, null, "/" + serverPath, null).toASCIIString();
		} catch (URISyntaxException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	private HttpURLConnection connect(String serverPath, String method) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(getServerUrl(serverPath)).openConnection();
		con.setRequestMethod(method);
		con.setRequestProperty("Authorization", credentials.getAuthorization());
		// Connecting gives up after 5 seconds and reading after 30.
		con.setConnectTimeout(5000);
		con.setReadTimeout(30000);
		return con;
	}

	/**
	 * The children of a server folder, one line each: uuid, name, folder flag and version.
	 */
	public List<SynchronizedObject> list(String serverPath) throws IOException {
		List<SynchronizedObject> childrens = new ArrayList<SynchronizedObject>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(connect(serverPath, "GET").getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] f = line.split("\t");
				// Each child's server path is the parent path plus a slash and its name;
				// parseBoolean treats anything but true as a document.
				childrens.add(new SynchronizedObject(f[0], f[1], serverPath + "/" + f[1], Boolean.parseBoolean(f[2]), Long.parseLong(f[3])));
			}
		}
		return childrens;
	}

	public List<SynchronizedObject> getChildrensServerNode(String path) {
		try {
			return list(path);
		} catch (IOException ex) {
			// Errors become an empty list, so tree listeners show no children instead of failing.
			LOG.log(Level.SEVERE, "Cannot list " + path, ex);
			return new ArrayList<SynchronizedObject>();
		}
	}

	public void download(SynchronizedObject sobj) throws IOException {
		File file = new File(sobj.getLocalPath());
		// Parent folders are made first; recording the file time after copying lets the next pass
		// see the file as unchanged locally.
		file.getParentFile().mkdirs();
		try (InputStream in = connect(sobj.getServerPath(), "GET").getInputStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		sobj.setLocalModified(file.lastModified());
	}

	/**
	 * Stores the local copy on the server, which answers the new version.
	 */
	public void upload(SynchronizedObject sobj) throws IOException {
		File file = new File(sobj.getLocalPath());
		HttpURLConnection con = connect(sobj.getServerPath(), "PUT");
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			Files.copy(file.toPath(), out);
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
			// The first answer line is the new version; storing it and the file time keeps the
			// next check from seeing either side as changed.
			sobj.setServerVersion(Long.parseLong(in.readLine().trim()));
		}
		sobj.setLocalModified(file.lastModified());
	}
}
