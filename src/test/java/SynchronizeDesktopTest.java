/*
 * End-to-end tests write a settings file, start the program through SynchronizeDesktopView.main,
 * and then drive its Swing window against an HttpServer from IxraVanServerStub that serves a
 * temporary folder. Private view fields are read by reflection through get. Every GUI action runs
 * on the event thread through onEdt, while waitFor and dialog poll for the results of background
 * work. startServer builds the server folder before each test, and stop stops the service,
 * disposes the window and shuts the server down after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixravan.okmsynchronize.model.LocalRepository;
import com.ixravan.okmsynchronize.model.StateSynchronizeObject;
import com.ixravan.okmsynchronize.model.SynchronizeDesktopModel;
import com.ixravan.okmsynchronize.model.SynchronizedObject;
import com.ixravan.okmsynchronize.view.SynchronizeDesktopView;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the program as its start joins it (the window on the model made from the settings, with the
 * controller) against the stand-in server of stubs/.
 */
public class SynchronizeDesktopTest {
	/**
	 * A fixed folder, so main finds okmsynchronize.properties through the okmsynchronize.home
	 * property that start sets.
	 */
	private static final File HOME = new File("target/test-home");
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private File serverFolder;
	private SynchronizeDesktopView view;
	private SynchronizeDesktopModel model;

	@Before
	public void startServer() throws IOException {
		serverFolder = tmp.newFolder("server");
		// root and templates are the two top-level folders, which the stub serves as two contexts.
		// A modified time of 0 keeps each file's write time, which the stub reports as its
		// version.
		change(new File(serverFolder, "root/doc.txt"), "doc", 0);
		change(new File(serverFolder, "root/a/inside.txt"), "inside", 0);
		change(new File(serverFolder, "root/a/both.txt"), "both", 0);
		change(new File(serverFolder, "root/a/b/deep.txt"), "deep", 0);
		change(new File(serverFolder, "templates/template.txt"), "template", 0);
		// Port 0 lets the system pick a free port; start(String) reads it back from the server's
		// address.
		server = IxraVanServerStub.start(0, serverFolder, "user", "secret");
	}

	@After
	public void stop() throws Exception {
		// view stays null when start never ran or never found the window, and then only the server
		// is stopped.
		if (view != null) {
			model.getSynchronizeService().stop();
			onEdt(view::dispose);
		}
		server.stop(0);
	}

	@Test
	public void startShowsFreshRepositoryAndDisconnectedServerTree() throws Exception {
		// Loopback port 1 is used instead of the stub's port, so the program cannot reach the stub
		// and the server tree stays disconnected.
		start("http://127.0.0.1:1", "secret");
		JTree repository = get("treeRepository");
		assertEquals("Local", repository.getModel().getRoot().toString());
		assertEquals("[Synchronized Documents, Synchronized folders]", children(repository, "Local"));
		assertTrue(((AbstractButton) get("buttonStartService")).isEnabled());
		assertFalse(((AbstractButton) get("buttonStopService")).isEnabled());
		assertDisconnected();
	}

	@Test
	public void browsesTwoLevelsAndAnotherContext() throws Exception {
		start("secret");
		JTree tree = get("treeServer");
		assertEquals("[a, doc.txt]", children(tree, "root"));
		// A left-button release on a folder lists its children from the server.
		click("treeServer", "a", MouseEvent.BUTTON1);
		assertEquals("[b, both.txt, inside.txt]", children(tree, "a"));
		// A document new on the server shows under the expanded folder when it is listed again.
		onEdt(() -> tree.expandPath(new TreePath(node(tree, "a").getPath())));
		change(new File(serverFolder, "root/a/new.txt"), "new", 0);
		click("treeServer", "a", MouseEvent.BUTTON1);
		// The 7 rows are root, a, b, both.txt, inside.txt, new.txt and doc.txt: the six shown
		// before plus new.txt.
		assertEquals(7, tree.getRowCount());
		JComboBox<?> contexts = get("comboBoxContextServer");
		// Selecting the templates context builds the tree on that top-level folder of the stub.
		onEdt(() -> contexts.setSelectedItem("templates"));
		assertEquals("[template.txt]", children(tree, "templates"));
	}

	@Test
	public void synchronizesFolderListsItAndRaisesAlert() throws Exception {
		start("secret");
		synchronizeFromServerTree("a", "menuItemSynchronizeServerFolder");
		File local = new File(model.getRepository().getRepositoryFoldersPath(), "a");
		// The presence of b/deep.txt shows the folder was copied with its subfolder, two levels
		// down.
		assertEquals("deep", read(new File(local, "b/deep.txt")));
		click("treeRepository", "a", MouseEvent.BUTTON1);
		assertEquals("[b, both.txt, inside.txt]", children(get("treeRepository"), "a"));
		// There are 3 rows, one for each document of a and its subfolder: b/deep.txt, both.txt and
		// inside.txt.
		assertEquals(3, ((JTable) get("tableObjects")).getRowCount());
		// More local files than the pane's height: all are shown as rows and can be scrolled to.
		JTree tree = get("treeRepository");
		onEdt(() -> tree.expandPath(new TreePath(node(tree, "a").getPath())));
		for (int i = 0; i < 30; i++) {
			change(new File(local, "more" + i + ".txt"), "", 0);
		}
		click("treeRepository", "a", MouseEvent.BUTTON1);
		// The 37 rows are Local, Synchronized Documents, Synchronized folders, a, b, both.txt and
		// inside.txt (7), plus the 30 new files.
		assertEquals(37, tree.getRowCount());
		// The preferred height must reach the bottom of the last row, index 36, so a scroll pane
		// around the tree can scroll to it.
		assertTrue(tree.getPreferredSize().height >= tree.getRowBounds(36).getMaxY());

		JLabel alert = get("labelAlertInfo");
		waitFor(alert::isVisible);
		// invokeLater is used because the click opens a modal dialog, which would block an
		// invokeAndWait call until closed; dialog() then polls for it.
		EventQueue.invokeLater(((AbstractButton) get("buttonAlerts"))::doClick);
		JDialog dialog = dialog();
		assertTrue(find(dialog, JTextArea.class).get(0).getText().contains("Synchronized root/a"));
		onEdt(dialog::dispose);
		// Closing the alerts dialog must hide the alert label again.
		waitFor(() -> !alert.isVisible());
	}

	@Test
	public void synchronizesDocumentAndRemovesIt() throws Exception {
		start("secret");
		synchronizeFromServerTree("doc.txt", "menuItemSynchronizeServerDocument");
		File local = new File(model.getRepository().getRepositoryDocumentsPath(), "doc.txt");
		assertEquals("doc", read(local));
		JTree tree = get("treeRepository");
		onEdt(() -> {
			TreePath documents = new TreePath(node(tree, "Synchronized Documents").getPath());
			tree.expandPath(documents);
			tree.setSelectionPath(documents);
			view.refreshSynchronizedDocumentsTreeNode();
		});
		// Row 0 is Local and row 1 is Synchronized Documents, so row 2 must be its first child,
		// the new document.
		assertEquals(node(tree, "doc.txt"), tree.getPathForRow(2).getLastPathComponent());
		onEdt(() -> view.refreshSynchronizedDocumentsNode(false));
		// The right button opens the repository popup on the document node.
		click("treeRepository", "doc.txt", MouseEvent.BUTTON3);
		onEdt(((JMenuItem) get("menuItemRemoveFolder"))::doClick);
		assertNull(node(get("treeRepository"), "doc.txt"));
		assertFalse(local.exists());
		// A second LocalRepository on the same path is checked, so the removal must reach what a
		// new instance reads, not only the open model.
		assertTrue(new LocalRepository(new File(model.getRepository().getPath())).getSyncronizedDocuments().isEmpty());
	}

	@Test
	public void servicePassSynchronizesChangesAndConflictIsResolved() throws Exception {
		start("secret");
		synchronizeFromServerTree("a", "menuItemSynchronizeServerFolder");
		File local = new File(model.getRepository().getRepositoryFoldersPath(), "a");
		// Ten seconds ahead, so both sides look changed since the synchronization that just ran.
		long later = System.currentTimeMillis() + 10000;
		// inside.txt changes only on the server, b/deep.txt only locally, and both.txt on both
		// sides, which should give one download, one upload and one conflict.
		change(new File(serverFolder, "root/a/inside.txt"), "server change", later);
		change(new File(local, "b/deep.txt"), "local change", later);
		change(new File(serverFolder, "root/a/both.txt"), "server both", later);
		change(new File(local, "both.txt"), "local both", later);

		onEdt(((AbstractButton) get("buttonStartService"))::doClick);
		assertTrue(((AbstractButton) get("buttonStopService")).isEnabled());
		waitFor(() -> "[UPLOADED, CONFLICT, DOWNLOADED]".equals(states()));
		onEdt(((AbstractButton) get("buttonStopService"))::doClick);
		assertTrue(((AbstractButton) get("buttonStartService")).isEnabled());
		assertEquals("server change", read(new File(local, "inside.txt")));
		assertEquals("local change", read(new File(serverFolder, "root/a/b/deep.txt")));
		// A conflict overwrites neither copy, so the local text of both.txt is kept.
		assertEquals("local both", read(new File(local, "both.txt")));

		click("treeRepository", "a", MouseEvent.BUTTON1);
		JTable table = get("tableObjects");
		// Table order is not assumed: both.txt is taken as row 0 or 1, and 1 - row is the other of
		// those two rows.
		int row = "both.txt".equals(table.getValueAt(0, 0)) ? 0 : 1;
		assertEquals(StateSynchronizeObject.CONFLICT.getDescription(), table.getValueAt(row, 5));
		// Only the conflict row's state cell renders bold.
		assertTrue(table.prepareRenderer(table.getCellRenderer(row, 5), row, 5).getFont().isBold());
		assertFalse(table.prepareRenderer(table.getCellRenderer(1 - row, 5), 1 - row, 5).getFont().isBold());
		onEdt(() -> table.setRowSelectionInterval(row, row));
		EventQueue.invokeLater(((AbstractButton) get("menuItemTableResolve"))::doClick);
		// Keeping the server copy must bring both.txt down and set the state back to SYNCHRONIZED.
		press(dialog(), "Keep server copy");
		waitFor(() -> "[UPLOADED, SYNCHRONIZED, DOWNLOADED]".equals(states()));
		assertEquals("server both", read(new File(local, "both.txt")));
		assertEquals(StateSynchronizeObject.SYNCHRONIZED.getDescription(), table.getValueAt(row, 5));
	}

	@Test
	public void wrongPasswordDisconnectsAndRightOneConnectsAgain() throws Exception {
		start("secret");
		options("wrong");
		assertFalse(model.isConnectedToServer());
		assertDisconnected();
		options("secret");
		JTree tree = get("treeServer");
		assertTrue(model.isConnectedToServer() && tree.isEnabled());
		assertEquals("[a, doc.txt]", children(tree, "root"));
		// The repository popup keeps its listener after the repository tree is built again.
		assertEquals(1, ((JMenuItem) get("menuItemRemoveFolder")).getActionListeners().length);
	}

	@Test
	public void errorShowsAndViewLogClearsIt() throws Exception {
		start("secret");
		// After the rename, the stub answers 404 for root/a, so the next listing of a fails and
		// logs an error.
		new File(serverFolder, "root/a").renameTo(new File(serverFolder, "root/gone"));
		click("treeServer", "a", MouseEvent.BUTTON1);
		JLabel error = get("labelErrorInfo");
		waitFor(error::isVisible);
		EventQueue.invokeLater(((AbstractButton) get("buttonLog"))::doClick);
		JDialog dialog = dialog();
		assertTrue(find(dialog, JTextArea.class).get(0).getText().contains("Cannot list root/a"));
		onEdt(dialog::dispose);
		waitFor(() -> !error.isVisible());
	}

	private void start(String password) throws Exception {
		start("http://127.0.0.1:" + server.getAddress().getPort(), password);
	}

	/**
	 * Starts the program as its main does, on settings saved in its folder.
	 */
	private void start(String url, String password) throws Exception {
		HOME.mkdirs();
		Properties settings = new Properties();
		settings.setProperty("server.url", url);
		settings.setProperty("user", "user");
		settings.setProperty("password", password);
		// Each start gets a new empty folder as its repository.
		settings.setProperty("repository.path", tmp.newFolder().getPath());
		settings.setProperty("service.interval", "1");
		try (OutputStream out = new FileOutputStream(new File(HOME, "okmsynchronize.properties"))) {
			settings.store(out, null);
		}
		System.setProperty("okmsynchronize.home", HOME.getPath());
		SynchronizeDesktopView.main(new String[0]);
		// An empty task run with invokeAndWait returns only after everything main queued before it
		// on the event thread has run, so the window exists when the frames are scanned.
		onEdt(() -> {
		});
		// Frames from earlier starts may still be listed. Only a displayable
		// SynchronizeDesktopView is taken, and the last one found wins.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof SynchronizeDesktopView && frame.isDisplayable()) {
				view = (SynchronizeDesktopView) frame;
			}
		}
		model = get("model");
	}

	private void assertDisconnected() throws Exception {
		JTree tree = get("treeServer");
		assertEquals("Not connected to IxraVan", tree.getModel().getRoot().toString());
		assertFalse(tree.isEnabled());
		// The label must show the credentials' connection info followed by one space.
		assertEquals(model.getCredentials().getInfoConnection() + " ", ((JLabel) get("labelConnectionInfo")).getText());
	}

	private void synchronizeFromServerTree(String name, String menuItem) throws Exception {
		click("treeServer", name, MouseEvent.BUTTON3);
		onEdt(((JMenuItem) get(menuItem))::doClick);
		// Polls until the synchronized node appears in the repository tree.
		waitFor(() -> node(get("treeRepository"), name) != null);
	}

	private void options(String password) throws Exception {
		EventQueue.invokeLater(((AbstractButton) get("buttonOptions"))::doClick);
		JDialog dialog = dialog();
		onEdt(() -> find(dialog, JPasswordField.class).get(0).setText(password));
		press(dialog, "OK");
		// An empty task flushes events queued by the OK click before the test checks the
		// connection.
		onEdt(() -> {
		});
	}

	private String states() {
		List<StateSynchronizeObject> states = new ArrayList<StateSynchronizeObject>();
		// Reads only the first synchronized folder; the tests that call this have synchronized
		// just one folder, a.
		for (SynchronizedObject sobj : model.getRepository().getSynchronizedFolders().get(0).getObjects()) {
			states.add(sobj.getState());
		}
		return states.toString();
	}

	private void click(String treeName, String name, int button) throws Exception {
		JTree tree = get(treeName);
		onEdt(() -> {
			TreePath path = new TreePath(node(tree, name).getPath());
			tree.makeVisible(path);
			Rectangle bounds = tree.getPathBounds(path);
			// Only a release event is dispatched, two pixels inside the node's bounds, with the
			// given button and a click count of 1.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, bounds.x + 2, bounds.y + 2, 1, false, button));
		});
	}

	private static DefaultMutableTreeNode node(JTree tree, String name) {
		// The search is breadth-first, so the match nearest the root wins; it returns null when no
		// label matches.
		for (Object node : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration())) {
			if (name.equals(node.toString())) {
				return (DefaultMutableTreeNode) node;
			}
		}
		return null;
	}

	private static String children(JTree tree, String name) {
		// A missing name makes node return null, and this line then throws NullPointerException.
		return Collections.list(node(tree, name).children()).toString();
	}

	private static JDialog dialog() throws Exception {
		// Polls every 100 ms, up to 100 times (about ten seconds), for any showing JDialog, and
		// fails if none appears.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					return (JDialog) window;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	private static void press(Container container, String text) throws Exception {
		// Clicks every button with that exact text, found by a recursive search of the container.
		for (AbstractButton button : find(container, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				onEdt(button::doClick);
			}
		}
	}

	/**
	 * Depth-first over all nested components, so buttons and fields deep inside panels are found
	 * too.
	 */
	private static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String name) {
		try {
			// Only fields declared by SynchronizeDesktopView itself are found; an unknown name
			// fails the test with an AssertionError.
			Field field = SynchronizeDesktopView.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(view);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	private static void onEdt(Runnable runnable) throws Exception {
		EventQueue.invokeAndWait(runnable);
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Same polling as dialog(); the final assert checks the condition once more, so a timeout
		// fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void change(File file, String text, long modified) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// A value of 0 or less keeps the modification time of the write itself.
		if (modified > 0) {
			file.setLastModified(modified);
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
