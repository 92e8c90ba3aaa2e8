/*
 * Wires the main window's buttons, trees, menus and window events to the model and its synchronize
 * service, so that each user action reads or changes model state and then asks the view to redraw
 * the part it touched. The constructor registers every listener once and starts a one-second Swing
 * timer that keeps the notify area current. Private helpers build the options, conflict and text
 * dialogs and open paths in the browser or the file manager. Listener code runs on the Swing event
 * thread, except the server-tree synchronize action, which downloads on its own thread and posts
 * the tree refresh back with invokeLater.
 */
package com.ixravan.okmsynchronize.controller;

import com.ixravan.okmsynchronize.model.AlertManagerModel;
import com.ixravan.okmsynchronize.model.LocalTreeModel;
import com.ixravan.okmsynchronize.model.SynchronizeDesktopModel;
import com.ixravan.okmsynchronize.model.SynchronizeService;
import com.ixravan.okmsynchronize.model.SynchronizedObject;
import com.ixravan.okmsynchronize.view.RepositoryNodeTreeModel;
import com.ixravan.okmsynchronize.view.ServerNodeTreeModel;
import com.ixravan.okmsynchronize.view.SynchronizeDesktopView;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

/**
 * Attaches the behaviour of the main window through its add...Listener methods.
 */
public class SynchronizeDesktopController {
	private static final Logger LOG = Logger.getLogger(SynchronizeDesktopController.class.getName());
	// Setting key and label of each field of the options dialog.
	private static final String[][] OPTIONS = {{"server.url", "Server URL"}, {"user", "User"}, {"password", "Password"},
			{"repository.path", "Repository folder"}, {"service.interval", "Service interval (seconds)"}};
	private final SynchronizeDesktopModel model;
	private final SynchronizeDesktopView view;

	/**
	 * Only registers listeners and starts the timer; nothing is synchronized until the user acts.
	 * Taking the service once is enough because the model returns the same final service object
	 * every time.
	 */
	public SynchronizeDesktopController(final SynchronizeDesktopModel model, final SynchronizeDesktopView view) {
		this.model = model;
		this.view = view;
		final SynchronizeService service = model.getSynchronizeService();
		view.addButtonOptionsListener(e -> options());
		// viewLog also clears the model's new-error flag, so opening the log acknowledges logged
		// errors; if the log can't be read, the failure is only logged and no dialog appears.
		view.addButtonLogListener(e -> {
			try {
				showText("Log", SynchronizeDesktopModel.viewLog());
			} catch (IOException ex) {
				LOG.log(Level.SEVERE, "Cannot read the log", ex);
			}
		});
		view.addButtonAlertListener(e -> {
			// The new-alert check is cleared before showText, because showText refreshes the
			// notify area first and should already see the alerts as read.
			model.getAlertManager().setCheckAlert(AlertManagerModel.KeyChecks.KEY_NEW_ALERT, false);
			showText("Alerts", String.join("\n", model.getAlertManager().getAlerts()));
		});
		view.addButtonStartServiceListener(e -> {
			// Each start makes a new scheduled executor in the service, so start stays disabled
			// until stop has shut that executor down.
			service.start();
			view.setEnabledButtonStartService(false);
			view.setEnabledButtonStopService(true);
		});
		view.addButtonStopServiceListener(e -> {
			service.stop();
			view.setEnabledButtonStartService(true);
			view.setEnabledButtonStopService(false);
		});
		view.addComboBoxContextServerListener(e -> {
			// The context is always stored, but the tree reloads only when connected; offline, the
			// new context is used only by later root lookups such as Open in browser.
			model.setContext(view.getcontextIxraVanServer());
			if (model.isConnectedToServer()) {
				view.refreshServerTree();
			}
		});
		view.addTreeServeryListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// Selecting the node under the pointer first makes the view's selected node the
				// clicked one; a click on empty space gives null and, like an offline model, ends
				// the handler.
				ServerNodeTreeModel node = selectNodeAt(e) ? view.getSelectedServerTreNode() : null;
				if (node == null || !model.isConnectedToServer()) {
					return;
				}
				if (SwingUtilities.isRightMouseButton(e)) {
					// The popup kind is checked root first, then folder, so the root never gets
					// the plain folder menu.
					view.showPopupMenuServerTree(node.isRoot() ? "root" : node.isFolder() ? "folder" : "document", e.getX(), e.getY());
				} else if (node.isFolder()) {
					List<ServerNodeTreeModel> childrens = new ArrayList<ServerNodeTreeModel>();
					// The root is listed by its context name and other folders by their server
					// path; a failed listing is logged by the model and gives an empty list, so
					// the node just gets no children.
					for (SynchronizedObject sobj : model.getChildrensServerNode(node.isRoot() ? node.getName() : node.getPath())) {
						childrens.add(new ServerNodeTreeModel(sobj.getName(), sobj.getServerPath(), sobj.getUuid(), sobj.isFolder(), Boolean.FALSE));
					}
					view.refreshSelectedServerTreNode(childrens);
				}
			}
		});
		view.addTreeRepositoryListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				LocalTreeModel node = selectNodeAt(e) ? view.getSelectedLocalNode() : null;
				if (node == null) {
					return;
				}
				if (SwingUtilities.isRightMouseButton(e)) {
					// A right click only opens the popup; any other button fills the table with
					// the synchronized documents at or below the node's path.
					view.showPopupMenuRepositoryTree(e.getX(), e.getY());
					return;
				}
				view.refreshTableObjects(model.getRepository().getObjects(node.getPath()));
				// A folder node also shows its local contents as its children.
				File[] files = "F".equals(node.getType()) ? new File(node.getPath()).listFiles() : null;
				// files is null both for nodes that aren't folders and for folders that can't be
				// listed, and either way the child refresh is skipped.
				if (files != null) {
					// File ordering compares path names, so the children appear in a stable
					// alphabetical order.
					Arrays.sort(files);
					List<RepositoryNodeTreeModel> childrens = new ArrayList<RepositoryNodeTreeModel>();
					for (File file : files) {
						childrens.add(new RepositoryNodeTreeModel(file.getName(), file.getName(), file.getPath(), file.getPath(), null, Boolean.FALSE, !file.isDirectory(), file.isDirectory()));
					}
					view.refreshSelectedRepositoryTreNode(childrens, false);
				}
			}
		});
		view.addMenuItemServerTreeListener(e -> {
			final ServerNodeTreeModel node = view.getSelectedServerTreNode();
			if ("Open in browser".equals(e.getActionCommand())) {
				// For the root, the context name serves as the server path.
				browse(node.isRoot() ? model.getNameContextRootServerNode() : node.getPath());
				return;
			}
			// Downloading may take long, so it runs away from the event thread.
			new Thread(() -> {
				try {
					// This call is synchronized in the service, so it waits for any running
					// scheduled pass; it does nothing when the object is already in the repository
					// or no longer listed by its server folder.
					service.synchronizeServerObject(node.getPath(), node.getUuid());
				} catch (IOException ex) {
					LOG.log(Level.SEVERE, "Cannot synchronize " + node.getPath(), ex);
				}
				// Swing must be touched only on the event thread, so the refresh is posted back;
				// it runs even when the synchronize failed.
				EventQueue.invokeLater(() -> {
					if (node.isFolder()) {
						view.refreshSynchronizedFolderNode(false);
					} else {
						view.refreshSynchronizedDocumentsNode(false);
					}
				});
			}).start();
		});
		view.addMenuItemRepositoryTreeListener(e -> {
			LocalTreeModel node = view.getSelectedLocalNode();
			// find searches only the top-level synchronized folders and documents, so a document
			// inside a synchronized folder gives null; only Open in repository works without a
			// match, since it needs just the path.
			SynchronizedObject sobj = model.getRepository().find(node.getUuid());
			if ("Open in repository".equals(e.getActionCommand())) {
				openLocal(node.getPath());
			} else if (sobj == null) {
				JOptionPane.showMessageDialog(view, "Choose a synchronized folder or document.");
			} else if ("Open in browser".equals(e.getActionCommand())) {
				browse(sobj.getServerPath());
			} else {
				try {
					// remove drops the object, saves the list and then deletes the local copy
					// deepest files first; the tree is refreshed even if that fails.
					model.getRepository().remove(sobj);
				} catch (IOException ex) {
					LOG.log(Level.SEVERE, "Cannot remove " + sobj.getLocalPath(), ex);
				}
				if (sobj.isFolder()) {
					view.refreshSynchronizedFolderNode(false);
				} else {
					view.refreshSynchronizedDocumentsNode(false);
				}
				// The table is emptied because its rows may belong to the removed object.
				view.refreshTableObjects(new ArrayList<SynchronizedObject>());
			}
		});
		view.addMenuItemTableObjectsListener(e -> {
			SynchronizedObject sobj = view.getSynchronizeObjectSelectedRow();
			if (sobj == null) {
				JOptionPane.showMessageDialog(view, "No object is selected.");
			} else if ("Open in repository".equals(e.getActionCommand())) {
				openLocal(sobj.getLocalPath());
			} else if ("Open in browser".equals(e.getActionCommand())) {
				browse(sobj.getServerPath());
			} else if ("Information".equals(e.getActionCommand())) {
				JOptionPane.showMessageDialog(view, "Name: " + sobj.getName() + "\nUUID: " + sobj.getUuid() + "\nServer path: " + sobj.getServerPath()
						+ "\nLocal path: " + sobj.getLocalPath() + "\nVersion: " + sobj.getServerVersion() + "\nState: " + sobj.getState().getDescription(),
						"Information", JOptionPane.INFORMATION_MESSAGE);
			} else {
				// Any command other than the three named ones resolves a conflict.
				resolveConflict(sobj);
			}
		});
		view.addDesktopWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// shutdownNow interrupts a running pass before the JVM exits.
				service.stop();
				System.exit(0);
			}
		});
		// The notify area and the table follow the service and the alerts while the program runs.
		new Timer(1000, e -> {
			// The timer fires on the event thread every 1000 ms, so alerts and errors set by
			// background threads reach the view without any listener.
			view.initializeNotifyArea();
			view.repaint();
		}).start();
	}

	/**
	 * Selects the tree node under the mouse; false when there is none.
	 */
	private static boolean selectNodeAt(MouseEvent e) {
		// The source is cast to JTree, so this helper fits only listeners added to trees.
		JTree tree = (JTree) e.getSource();
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path != null) {
			tree.setSelectionPath(path);
		}
		return path != null;
	}

	/**
	 * Builds one field per OPTIONS entry, prefilled from the settings; on OK every field is
	 * written back in OPTIONS order, so index i pairs each field with its key, and the model is
	 * saved, reopened and shown again.
	 */
	private void options() {
		Properties settings = model.getSettings();
		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
		List<JTextField> fields = new ArrayList<JTextField>();
		for (String[] option : OPTIONS) {
			String value = settings.getProperty(option[0]);
			// Only the password key gets a masked field.
			JTextField field = "password".equals(option[0]) ? new JPasswordField(value, 30) : new JTextField(value, 30);
			panel.add(new JLabel(option[1]));
			panel.add(field);
			fields.add(field);
		}
		// Cancel or closing the dialog leaves the settings unchanged.
		if (JOptionPane.showConfirmDialog(view, panel, "Options", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}
		for (int i = 0; i < OPTIONS.length; i++) {
			settings.setProperty(OPTIONS[i][0], fields.get(i).getText());
		}
		try {
			// Saving comes first, so a failed save skips open and the old credentials and
			// repository stay in use; open rebuilds both and tests the connection again.
			model.saveSettings();
			model.open();
		} catch (IOException ex) {
			LOG.log(Level.SEVERE, "Cannot apply the options", ex);
		}
		// The trees are rebuilt even after a failure, from whatever connection state open left.
		if (model.isConnectedToServer()) {
			view.refreshServerTree();
		} else {
			view.desabledServerTree();
		}
		view.refreshRepositoryTree();
		view.initializeNotifyArea();
	}

	private void resolveConflict(SynchronizedObject sobj) {
		String[] choices = {"Keep local copy", "Keep server copy", "Cancel"};
		// showOptionDialog returns 0 for the local copy, 1 for the server copy, 2 for Cancel and
		// -1 when closed, so only 0 and 1 act.
		int choice = JOptionPane.showOptionDialog(view, "Which copy of " + sobj.getName() + " is kept?", "Resolve conflict", JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, choices, choices[2]);
		if (choice == 0 || choice == 1) {
			try {
				model.getSynchronizeService().resolveConflict(sobj, choice == 0);
			} catch (IOException ex) {
				LOG.log(Level.SEVERE, "Cannot resolve the conflict of " + sobj.getServerPath(), ex);
			}
			// The row is redrawn even when resolving failed, so it shows the object's current
			// state.
			view.modifiedSelectedTableRow(sobj);
		}
	}

	private void showText(String title, String text) {
		view.initializeNotifyArea();
		// The text is shown read-only in a 25-row, 90-column scroll area.
		JTextArea area = new JTextArea(text, 25, 90);
		area.setEditable(false);
		JOptionPane.showMessageDialog(view, new JScrollPane(area), title, JOptionPane.PLAIN_MESSAGE);
	}

	private void browse(String serverPath) {
		try {
			// The model turns the server path into a full encoded URL; any failure, an unsupported
			// desktop included, is only logged.
			Desktop.getDesktop().browse(new URI(model.getServerUrl(serverPath)));
		} catch (Exception ex) {
			LOG.log(Level.SEVERE, "Cannot open " + serverPath + " in the browser", ex);
		}
	}

	private void openLocal(String localPath) {
		File file = new File(localPath);
		try {
			// A document opens its containing folder rather than the file itself.
			Desktop.getDesktop().open(file.isDirectory() ? file : file.getParentFile());
		} catch (Exception ex) {
			LOG.log(Level.SEVERE, "Cannot open " + localPath, ex);
		}
	}
}
