/*
 * Builds the main Swing window of the desktop synchronization client: a toolbar, a local
 * repository tree, a server tree, a table of synchronized objects and a status bar. The model
 * constructor first creates and lays out every widget in initComponents. It then fills the trees
 * and the table from the SynchronizeDesktopModel and sets the start and stop buttons from the
 * state of the synchronize service. A controller made in main attaches all behavior through the
 * add...Listener methods. It later calls the refresh and getSelected methods to keep the widgets
 * in step with the model, so the view mostly reads from the model and shows what it finds. The
 * popup menus are created while the trees and table are first filled, so listeners can only be
 * added to menu items after the model constructor has finished.
 */
package com.ixravan.okmsynchronize.view;

import com.ixravan.okmsynchronize.controller.SynchronizeDesktopController;
import com.ixravan.okmsynchronize.model.AlertManagerModel;
import com.ixravan.okmsynchronize.model.ContextIxraVanServer;
import com.ixravan.okmsynchronize.model.LocalTreeModel;
import com.ixravan.okmsynchronize.model.StateSynchronizeObject;
import com.ixravan.okmsynchronize.model.SynchronizeDesktopModel;
import com.ixravan.okmsynchronize.model.SynchronizedFolder;
import com.ixravan.okmsynchronize.model.SynchronizedObject;
import com.ixravan.okmsynchronize.view.utils.ImageList;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The frame holds every widget and the shared model reference. Nothing is updated on its own: each
 * refresh or selection read happens only when the controller calls one of the public methods.
 */
public class SynchronizeDesktopView extends javax.swing.JFrame {
	/**
	 * Set only by the model constructor. With the no-argument constructor it stays null, so every
	 * method that reads the repository, the alert manager or the connection state needs the model
	 * constructor.
	 */
	private SynchronizeDesktopModel model;
	/**
	 * The server tree popup and its three items are created by whichever of initServerTree or
	 * desabledServerTree runs first. addMenuItemServerTreeListener dereferences the items, so it
	 * must run after construction.
	 */
	private javax.swing.JPopupMenu menuServerTree;
	private javax.swing.JMenuItem menuItemSynchronizeServerFolder;
	private javax.swing.JMenuItem menuItemSynchronizeServerDocument;
	private javax.swing.JMenuItem menuItemGoServer;
	/**
	 * The repository popup is built once in initRepositoryTree and kept across
	 * refreshRepositoryTree. Listeners added to its items therefore stay attached.
	 */
	private javax.swing.JPopupMenu menuRepositoryTree;
	private javax.swing.JMenuItem menuItemOpenRepositoryFolder;
	private javax.swing.JMenuItem menuItemOpenBrowserFolder;
	private javax.swing.JMenuItem menuItemRemoveFolder;
	/**
	 * The table popup is created in initObjectsTable and attached to the table itself, so Swing
	 * shows it on a popup trigger without any mouse listener.
	 */
	private javax.swing.JPopupMenu menuTableObjects;
	private javax.swing.JMenuItem menuItemTableGoServer;
	private javax.swing.JMenuItem menuItemTableGoRepository;
	private javax.swing.JMenuItem menuItemTableInfo;
	private javax.swing.JMenuItem menuItemTableResolve;
	/**
	 * These three nodes are replaced each time initRepositoryTree runs.
	 * refreshSynchronizedFolderNode and refreshSynchronizedDocumentsNode edit the children of
	 * foldersNode and documentsNode in the tree model that is current at that moment.
	 */
	DefaultMutableTreeNode rootNode;
	DefaultMutableTreeNode foldersNode;
	DefaultMutableTreeNode documentsNode;

	/**
	 * Only builds the widgets. No model is set, the trees keep their default Swing content, the
	 * table keeps its placeholder model, and the popup menus remain null.
	 */
	public SynchronizeDesktopView() {
		initComponents();
	}

	/**
	 * initComponents must come first because each later step writes into widgets it creates.
	 * Either branch of the connection check leaves menuServerTree built, which the listener
	 * methods rely on.
	 */
	public SynchronizeDesktopView(SynchronizeDesktopModel model) {
		this.model = model;
		initComponents();
		// The frame was packed to its preferred size inside initComponents. Here it is switched to
		// fill the screen in both directions.
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		initRepositoryTree(model.getRepository().getRepositoryFoldersPath(), model.getRepository().getRepositoryDocumentsPath());
		if (model.isConnectedToServer()) {
			initServerTree();
		} else {
			desabledServerTree();
		}
		initObjectsTable();
		// Exactly one of the two buttons ends up enabled, matching whether the service is running
		// at construction time. Later changes go through setEnabledButtonStartService and
		// setEnabledButtonStopService.
		if (model.getSynchronizeService().isRunning()) {
			buttonStartService.setEnabled(false);
			buttonStopService.setEnabled(true);
		} else {
			buttonStartService.setEnabled(true);
			buttonStopService.setEnabled(false);
		}
		// Runs last so the status bar reflects the connection state that also decided between
		// initServerTree and desabledServerTree above.
		initializeNotifyArea();
	}

	/**
	 * Rebuilds the whole notify area from current state: the connection text and icon, then the
	 * visibility of the error label, the alert label and the task panel. It is public, so the
	 * controller can call it again after the connection or alerts change.
	 */
	public void initializeNotifyArea() {
		// The trailing space keeps a little room between the text and the separator that follows
		// it in the status bar layout.
		labelConnectionInfo.setText(model.getCredentials().getInfoConnection() + " ");
		if (model.isConnectedToServer()) {
			labelConnectionInfo.setIcon(ImageList.getImageIcon("com.ixravan.odesktop.connection.ok"));
			labelConnectionInfo.setToolTipText("Connected to IxraVan");
		} else {
			labelConnectionInfo.setIcon(ImageList.getImageIcon("com.ixravan.odesktop.connection.error"));
			labelConnectionInfo.setToolTipText("Not connected to IxraVan");
		}
		// haveNewError is read from the model class statically rather than from this model
		// instance. The two alert checks that follow come from the instance's alert manager.
		setNotifyErrorInfo(SynchronizeDesktopModel.haveNewError());
		setNotifyAlertInfo(model.getAlertManager().isCheckAlertActive(AlertManagerModel.KeyChecks.KEY_NEW_ALERT));
		setNotifyTaskBar(model.getAlertManager().isCheckAlertActive(AlertManagerModel.KeyChecks.KEY_FODER_SYNCHRONIZE_RUNNING));
	}

	/**
	 * The task panel is shown and the progress bar animates only while active is true.
	 * viewTaskButton is hidden on every call, whatever active is.
	 */
	public void setNotifyTaskBar(boolean active) {
		statusBarTask.setVisible(active);
		taskProgresBar.setIndeterminate(active);
		viewTaskButton.setVisible(false);
	}

	public void setNotifyErrorInfo(boolean newError) {
		labelErrorInfo.setVisible(newError);
	}

	public void setNotifyAlertInfo(boolean newAlert) {
		labelAlertInfo.setVisible(newAlert);
	}

	/**
	 * Creates and lays out every widget in a BorderLayout content pane: the toolbar panel at the
	 * top, the status bar at the bottom, the split panes in the centre, and 20-pixel empty panels
	 * at each side. Only the widget text used as placeholders is changed later by the
	 * model-dependent initializers.
	 */
	private void initComponents() {
		panelTop = new javax.swing.JPanel();
		toolBar = new javax.swing.JToolBar();
		buttonOptions = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JToolBar.Separator();
		buttonStartService = new javax.swing.JButton();
		buttonStopService = new javax.swing.JButton();
		jSeparator2 = new javax.swing.JToolBar.Separator();
		buttonLog = new javax.swing.JButton();
		buttonAlerts = new javax.swing.JButton();
		statusBar = new javax.swing.JPanel();
		statusBarConnection = new javax.swing.JPanel();
		labelConnectionInfo = new javax.swing.JLabel();
		labelAlertInfo = new javax.swing.JLabel();
		labelErrorInfo = new javax.swing.JLabel();
		jSeparator3 = new javax.swing.JSeparator();
		jSeparator4 = new javax.swing.JSeparator();
		statusBarTask = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		taskProgresBar = new javax.swing.JProgressBar();
		viewTaskButton = new javax.swing.JButton();
		panelCenter = new javax.swing.JPanel();
		jSplitPane1 = new javax.swing.JSplitPane();
		panelTableDocuments = new javax.swing.JScrollPane();
		tableObjects = new javax.swing.JTable();
		jSplitPane3 = new javax.swing.JSplitPane();
		panelServerTree = new javax.swing.JPanel();
		jScrollPane3 = new javax.swing.JScrollPane();
		treeServer = new javax.swing.JTree();
		comboBoxContextServer = new javax.swing.JComboBox<String>();
		jScrollPane2 = new javax.swing.JScrollPane();
		treeRepository = new javax.swing.JTree();
		panelRight = new javax.swing.JPanel();
		panelLeft = new javax.swing.JPanel();

		setTitle("IxraVan Desktop Synchonize (Community version)");

		toolBar.setRollover(true);
		toolBar.setToolTipText("Application actions");
		toolBar.setName("Actions");

		// Icons are loaded as classpath resources. getResource returns null for a missing file,
		// and then the ImageIcon constructor throws while the frame is being built.
		buttonOptions.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ixravan/okmsynchronize/view/images/settings.png"))); // NOI18N
		buttonOptions.setText("Options");
		buttonOptions.setToolTipText("Chenge the options of application");
		buttonOptions.setDisplayedMnemonicIndex(0);
		buttonOptions.setFocusable(false);
		buttonOptions.setMaximumSize(new java.awt.Dimension(115, 47));
		buttonOptions.setMinimumSize(new java.awt.Dimension(115, 47));
		buttonOptions.setPreferredSize(new java.awt.Dimension(115, 47));
		buttonOptions.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		toolBar.add(buttonOptions);
		toolBar.add(jSeparator1);

		buttonStartService.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ixravan/okmsynchronize/view/images/play.png"))); // NOI18N
		buttonStartService.setText("Start");
		buttonStartService.setToolTipText("Start synchronize service");
		buttonStartService.setDisplayedMnemonicIndex(0);
		buttonStartService.setFocusable(false);
		buttonStartService.setPreferredSize(new java.awt.Dimension(115, 47));
		buttonStartService.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		toolBar.add(buttonStartService);

		buttonStopService.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ixravan/okmsynchronize/view/images/stop.png"))); // NOI18N
		buttonStopService.setText("Stop");
		buttonStopService.setToolTipText("Stop synchronize service");
		buttonStopService.setDisplayedMnemonicIndex(1);
		buttonStopService.setFocusable(false);
		buttonStopService.setPreferredSize(new java.awt.Dimension(115, 47));
		buttonStopService.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		toolBar.add(buttonStopService);
		toolBar.add(jSeparator2);

		buttonLog.setText("View log");
		buttonLog.setToolTipText("See application log");
		buttonLog.setDisplayedMnemonicIndex(5);
		buttonLog.setFocusable(false);
		buttonLog.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		buttonLog.setMaximumSize(new java.awt.Dimension(115, 47));
		buttonLog.setMinimumSize(new java.awt.Dimension(115, 47));
		buttonLog.setPreferredSize(new java.awt.Dimension(115, 47));
		buttonLog.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		toolBar.add(buttonLog);

		buttonAlerts.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ixravan/okmsynchronize/view/images/swap.png"))); // NOI18N
		buttonAlerts.setText("View alerts");
		buttonAlerts.setToolTipText("See alert application");
		buttonAlerts.setDisplayedMnemonicIndex(5);
		buttonAlerts.setFocusable(false);
		buttonAlerts.setMaximumSize(new java.awt.Dimension(115, 47));
		buttonAlerts.setMinimumSize(new java.awt.Dimension(115, 47));
		buttonAlerts.setPreferredSize(new java.awt.Dimension(115, 47));
		buttonAlerts.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		toolBar.add(buttonAlerts);

		// The leading container gap has a preferred size of 218 pixels and can grow without limit,
		// and the group is trailing-aligned. Together these push the toolbar toward the right edge
		// of the top panel.
		javax.swing.GroupLayout panelTopLayout = new javax.swing.GroupLayout(panelTop);
		panelTop.setLayout(panelTopLayout);
		panelTopLayout.setHorizontalGroup(
				panelTopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelTopLayout.createSequentialGroup()
						.addContainerGap(218, Short.MAX_VALUE)
						.addComponent(toolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 1184, Short.MAX_VALUE)
						.addContainerGap())
				);
		panelTopLayout.setVerticalGroup(
				panelTopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(panelTopLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 25, Short.MAX_VALUE)
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		getContentPane().add(panelTop, java.awt.BorderLayout.PAGE_START);

		// The status bar uses its own BorderLayout: connection, alert and error labels at the line
		// start, and the task panel at the line end.
		statusBar.setToolTipText("Notify area");
		statusBar.setPreferredSize(new java.awt.Dimension(1023, 50));
		statusBar.setLayout(new java.awt.BorderLayout());

		// Placeholder text only. initializeNotifyArea replaces it with the credentials' connection
		// info in the model constructor.
		labelConnectionInfo.setText("labelConnectionInfo");

		labelAlertInfo.setText("New Alert");

		labelErrorInfo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ixravan/okmsynchronize/view/images/alert.png"))); // NOI18N
		labelErrorInfo.setText("Error");

		jSeparator3.setOrientation(javax.swing.SwingConstants.VERTICAL);
		jSeparator3.setMinimumSize(new java.awt.Dimension(3, 10));
		jSeparator3.setVerifyInputWhenFocusTarget(false);

		jSeparator4.setOrientation(javax.swing.SwingConstants.VERTICAL);

		// The flexible gap after the first separator can grow to any size. It lets the alert and
		// error labels sit away from the connection text when the panel is wider than its content.
		javax.swing.GroupLayout statusBarConnectionLayout = new javax.swing.GroupLayout(statusBarConnection);
		statusBarConnection.setLayout(statusBarConnectionLayout);
		statusBarConnectionLayout.setHorizontalGroup(
				statusBarConnectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(statusBarConnectionLayout.createSequentialGroup()
						.addGap(23, 23, 23)
						.addComponent(labelConnectionInfo)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jSeparator3, javax.swing.GroupLayout.PREFERRED_SIZE, 5, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(labelAlertInfo)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jSeparator4, javax.swing.GroupLayout.PREFERRED_SIZE, 5, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(labelErrorInfo)
						.addContainerGap())
						);
		statusBarConnectionLayout.setVerticalGroup(
				statusBarConnectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, statusBarConnectionLayout.createSequentialGroup()
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(statusBarConnectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(jSeparator3, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGroup(statusBarConnectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jSeparator4, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGroup(statusBarConnectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(labelConnectionInfo)
												.addComponent(labelAlertInfo)
												.addComponent(labelErrorInfo))))
												.addGap(17, 17, 17))
						);

		statusBar.add(statusBarConnection, java.awt.BorderLayout.LINE_START);

		// Fixed caption of the task panel. That panel is shown or hidden as a whole by
		// setNotifyTaskBar.
		jLabel1.setText("Sychn folder (run)");

		viewTaskButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ixravan/okmsynchronize/view/images/search.png"))); // NOI18N
		viewTaskButton.setMaximumSize(new java.awt.Dimension(20, 20));
		viewTaskButton.setMinimumSize(new java.awt.Dimension(20, 20));
		viewTaskButton.setPreferredSize(new java.awt.Dimension(20, 20));
		// The click handler only forwards to viewTaskButtonActionPerformed, whose body is empty.
		viewTaskButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				viewTaskButtonActionPerformed(evt);
			}
		});

		// Horizontally the label is followed by a growing gap, then the progress bar and the
		// button at their preferred sizes, and a fixed 21-pixel right margin.
		javax.swing.GroupLayout statusBarTaskLayout = new javax.swing.GroupLayout(statusBarTask);
		statusBarTask.setLayout(statusBarTaskLayout);
		statusBarTaskLayout.setHorizontalGroup(
				statusBarTaskLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(statusBarTaskLayout.createSequentialGroup()
						.addGap(20, 20, 20)
						.addComponent(jLabel1)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(taskProgresBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(viewTaskButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(21, 21, 21))
						);
		statusBarTaskLayout.setVerticalGroup(
				statusBarTaskLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, statusBarTaskLayout.createSequentialGroup()
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(statusBarTaskLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(viewTaskButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(taskProgresBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel1))
								.addContainerGap())
						);

		statusBar.add(statusBarTask, java.awt.BorderLayout.LINE_END);

		getContentPane().add(statusBar, java.awt.BorderLayout.PAGE_END);

		panelCenter.setLayout(new java.awt.BorderLayout());

		// A 4 by 4 placeholder model with null cells. initObjectsTable replaces it with a
		// SynchronizedObjectsTableModel when the model constructor runs.
		tableObjects.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] {
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null}
				},
				new String [] {
						"Title 1", "Title 2", "Title 3", "Title 4"
				}
				));
		tableObjects.setToolTipText("Synchronized objects table");
		// Single selection means getSelectedRow names the one row that modifiedSelectedTableRow
		// and getSynchronizeObjectSelectedRow act on. It is -1 when nothing is selected.
		tableObjects.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		panelTableDocuments.setViewportView(tableObjects);

		// The outer split places the table on its right. Its left side is jSplitPane3, which holds
		// the repository tree above the server panel.
		jSplitPane1.setRightComponent(panelTableDocuments);

		// In a vertical split the "left" component is drawn on top and the "right" component
		// below, so the repository tree is above the server tree.
		jSplitPane3.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		jSplitPane3.setMinimumSize(new java.awt.Dimension(150, 51));
		jSplitPane3.setPreferredSize(new java.awt.Dimension(300, 400));

		jScrollPane3.setViewportView(treeServer);

		// The entries are plain strings. getcontextIxraVanServer maps the selected one back through
		// getByContext, so both must agree on the same text.
		comboBoxContextServer.setModel(new javax.swing.DefaultComboBoxModel<>(ContextIxraVanServer.getServerContextList()));

		// The context combo box spans the full width above the server tree scroll pane. The combo
		// keeps its preferred height while the tree takes the remaining height.
		javax.swing.GroupLayout panelServerTreeLayout = new javax.swing.GroupLayout(panelServerTree);
		panelServerTree.setLayout(panelServerTreeLayout);
		panelServerTreeLayout.setHorizontalGroup(
				panelServerTreeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(comboBoxContextServer, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
				);
		panelServerTreeLayout.setVerticalGroup(
				panelServerTreeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(panelServerTreeLayout.createSequentialGroup()
						.addComponent(comboBoxContextServer, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE))
				);

		jSplitPane3.setRightComponent(panelServerTree);

		// These sizes give the repository tree's scroll pane at least 200 by 425 pixels inside the
		// vertical split.
		jScrollPane2.setMinimumSize(new java.awt.Dimension(200, 425));
		jScrollPane2.setPreferredSize(new java.awt.Dimension(221, 500));

		treeRepository.setMaximumSize(new java.awt.Dimension(500, 700));
		treeRepository.setMinimumSize(new java.awt.Dimension(200, 300));
		jScrollPane2.setViewportView(treeRepository);

		jSplitPane3.setLeftComponent(jScrollPane2);

		jSplitPane1.setLeftComponent(jSplitPane3);

		panelCenter.add(jSplitPane1, java.awt.BorderLayout.CENTER);

		getContentPane().add(panelCenter, java.awt.BorderLayout.CENTER);

		// The side panels contain nothing. Their 20-pixel preferred width only leaves margins
		// beside the centre area.
		panelRight.setPreferredSize(new java.awt.Dimension(20, 425));

		javax.swing.GroupLayout panelRightLayout = new javax.swing.GroupLayout(panelRight);
		panelRight.setLayout(panelRightLayout);
		panelRightLayout.setHorizontalGroup(
				panelRightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 20, Short.MAX_VALUE)
				);
		panelRightLayout.setVerticalGroup(
				panelRightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 425, Short.MAX_VALUE)
				);

		getContentPane().add(panelRight, java.awt.BorderLayout.LINE_END);

		panelLeft.setPreferredSize(new java.awt.Dimension(20, 425));

		javax.swing.GroupLayout panelLeftLayout = new javax.swing.GroupLayout(panelLeft);
		panelLeft.setLayout(panelLeftLayout);
		panelLeftLayout.setHorizontalGroup(
				panelLeftLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 20, Short.MAX_VALUE)
				);
		panelLeftLayout.setVerticalGroup(
				panelLeftLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 425, Short.MAX_VALUE)
				);

		getContentPane().add(panelLeft, java.awt.BorderLayout.LINE_START);

		// pack sizes the frame to its preferred layout. The model constructor then maximizes it.
		pack();
	}

	/**
	 * Empty handler. The button that calls it is hidden by setNotifyTaskBar.
	 */
	private void viewTaskButtonActionPerformed(java.awt.event.ActionEvent evt) {
	}

	/**
	 * Looks for an installed look and feel named Nimbus and uses the first match. If none is
	 * installed, Swing's default stays, and any failure while switching is logged without stopping
	 * start-up.
	 */
	public static void main(String args[]) {
		try {
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(SynchronizeDesktopView.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(SynchronizeDesktopView.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(SynchronizeDesktopView.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(SynchronizeDesktopView.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}
		// The frame is created on the event dispatch thread, on the model made from the settings,
		// and the controller attaches its behavior.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// The model constructor can throw IOException. The error is then logged and
					// the process ends with status 1 before any window appears.
					SynchronizeDesktopModel model = new SynchronizeDesktopModel();
					SynchronizeDesktopView view = new SynchronizeDesktopView(model);
					// The controller is created before setVisible, so its listeners are attached
					// by the time the user can interact with the frame.
					new SynchronizeDesktopController(model, view);
					view.setVisible(true);
				} catch (java.io.IOException ex) {
					java.util.logging.Logger.getLogger(SynchronizeDesktopView.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
					System.exit(1);
				}
			}
		});
	}

	/**
	 * Builds a three-level repository tree. The root "Local" has the documents group and the
	 * folders group as children, and each group holds one node per synchronized document or
	 * folder. The last LocalTreeModel argument tags each level: R for the root, RD and RF for the
	 * groups, D and F for their entries. Paths are read from the model's repository directly.
	 */
	private void initRepositoryTree(String foldersPath, String documentsPaths) {
		LocalTreeModel rootModel = new LocalTreeModel(model.getRepository().getPath(), "Local", null, "R");
		rootNode = new DefaultMutableTreeNode(rootModel);
		LocalTreeModel documentsModel = new LocalTreeModel(model.getRepository().getRepositoryDocumentsPath(), "Synchronized Documents", null, "RD");
		documentsNode = new DefaultMutableTreeNode(documentsModel);
		// Each document node carries its local path, display name and uuid. getSelectedLocalNode
		// later hands these back to the controller.
		for (SynchronizedObject sobj : model.getRepository().getSyncronizedDocuments()) {
			LocalTreeModel nodeModel = new LocalTreeModel(sobj.getLocalPath(), sobj.getName(), sobj.getUuid(), "D");
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeModel);
			documentsNode.add(node);
		}
		LocalTreeModel foldersModel = new LocalTreeModel(model.getRepository().getRepositoryFoldersPath(), "Synchronized folders", null, "RF");
		foldersNode = new DefaultMutableTreeNode(foldersModel);
		for (SynchronizedFolder sf : model.getRepository().getSynchronizedFolders()) {
			LocalTreeModel nodeModel = new LocalTreeModel(sf.getFolderLocalPath(), sf.getVirtualName(), sf.getFolderUUID(), "F");
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeModel);
			foldersNode.add(node);
		}
		// The documents group is added before the folders group, so it is shown above it.
		rootNode.add(documentsNode);
		rootNode.add(foldersNode);
		// A fresh DefaultTreeModel replaces the previous one. Any expanded or selected paths of
		// the old tree are dropped on every refresh.
		DefaultTreeModel modelo = new DefaultTreeModel(rootNode);
		treeRepository.setModel(modelo);
		treeRepository.setExpandsSelectedPaths(Boolean.TRUE);

		// The menu is built only once, because this method also runs from refreshRepositoryTree.
		// Listeners attached to these items therefore survive a refresh.
		if (menuRepositoryTree == null) {
			menuRepositoryTree = new JPopupMenu();
			menuItemOpenRepositoryFolder = new JMenuItem("Open in repository");
			menuItemOpenBrowserFolder = new JMenuItem("Open in browser");
			menuItemRemoveFolder = new JMenuItem("Remove from repository");
			menuRepositoryTree.add(menuItemRemoveFolder);
			menuRepositoryTree.add(menuItemOpenRepositoryFolder);
			menuRepositoryTree.add(menuItemOpenBrowserFolder);
		}
	}

	/**
	 * Loads only the root of the server tree and its direct children, for the context root name
	 * the model reports. Deeper levels appear only when the controller passes child lists to
	 * refreshSelectedServerTreNode. The fourth flag is the object's folder flag, and the last one
	 * is true only for the root.
	 */
	private void initServerTree() {
		String rootNodeName = model.getNameContextRootServerNode();
		ServerNodeTreeModel rootNode = new ServerNodeTreeModel(rootNodeName, null, null, Boolean.TRUE, Boolean.TRUE);
		DefaultMutableTreeNode rootTreeNode = new DefaultMutableTreeNode(rootNode);
		for (SynchronizedObject sobj : model.getChildrensServerNode(rootNodeName)) {
			ServerNodeTreeModel node = new ServerNodeTreeModel(sobj.getName(), sobj.getServerPath(), sobj.getUuid(), sobj.isFolder(), Boolean.FALSE);
			DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
			rootTreeNode.add(treeNode);
		}
		DefaultTreeModel modelo = new DefaultTreeModel(rootTreeNode);
		treeServer.setModel(modelo);
		treeServer.setExpandsSelectedPaths(Boolean.TRUE);

		// The menu is built only once. If desabledServerTree ran first, its version with a
		// separator before "Open in browser" is the one kept.
		if (menuServerTree == null) {
			menuServerTree = new JPopupMenu();
			menuItemSynchronizeServerFolder = new JMenuItem("Synchronize folder");
			menuItemSynchronizeServerDocument = new JMenuItem("Synchronize document");
			menuItemGoServer = new JMenuItem("Open in browser");
			menuServerTree.add(menuItemSynchronizeServerFolder);
			menuServerTree.add(menuItemSynchronizeServerDocument);
			menuServerTree.add(menuItemGoServer);
		}
	}

	/**
	 * Starts the table with an empty list; rows arrive later through refreshTableObjects. One
	 * renderer is installed for every column, since the lookup is by Object.class. The popup menu
	 * is created anew on each call, and the constructor is the only caller.
	 */
	private void initObjectsTable() {
		SynchronizedObjectsTableModel mod = new SynchronizedObjectsTableModel(new ArrayList<SynchronizedObject>());
		tableObjects.setModel(mod);
		tableObjects.setDefaultRenderer(Object.class, new TableSynchronizedObjectsRender());

		menuTableObjects = new JPopupMenu();
		menuItemTableGoRepository = new JMenuItem("Open in repository");
		menuItemTableGoServer = new JMenuItem("Open in browser");
		menuItemTableInfo = new JMenuItem("Information");
		menuItemTableResolve = new JMenuItem("Resolve conflict");
		menuTableObjects.add(menuItemTableGoRepository);
		menuTableObjects.add(menuItemTableGoServer);
		menuTableObjects.add(menuItemTableInfo);
		menuTableObjects.add(menuItemTableResolve);
		tableObjects.setComponentPopupMenu(menuTableObjects);
	}

	/**
	 * Returns null in three cases: nothing is selected, the last path element is not a
	 * DefaultMutableTreeNode, or the node has no user object. Callers must therefore handle null.
	 */
	private DefaultMutableTreeNode getSelectedServerTreeNode() {
		TreePath selectedPath = treeServer.getSelectionPath();
		DefaultMutableTreeNode selectedNode = null;
		if (selectedPath != null) {
			Object o = selectedPath.getLastPathComponent();
			if (o instanceof DefaultMutableTreeNode) {
				selectedNode = (DefaultMutableTreeNode) o;
				if (selectedNode.getUserObject() != null) {
					return selectedNode;
				}
			}
		}
		return null;
	}

	/**
	 * Same rules as getSelectedServerTreeNode, applied to the repository tree.
	 */
	private DefaultMutableTreeNode getSelectedRepositoryTreeNode() {
		TreePath selectedPath = treeRepository.getSelectionPath();
		DefaultMutableTreeNode selectedNode = null;
		if (selectedPath != null) {
			Object o = selectedPath.getLastPathComponent();
			if (o instanceof DefaultMutableTreeNode) {
				selectedNode = (DefaultMutableTreeNode) o;
				if (selectedNode.getUserObject() != null) {
					return selectedNode;
				}
			}
		}
		return null;
	}

	/**
	 * Reports false when nothing is selected, instead of asking the tree about a null path.
	 */
	private boolean isExpandedLocalSelectedNode() {
		TreePath selectedPath = treeRepository.getSelectionPath();
		if (selectedPath != null) {
			return treeRepository.isExpanded(selectedPath);
		}
		return false;
	}

	/**
	 * Replaces the object shown in the selected row through the table model. The row index is
	 * passed as is, including -1 when no row is selected.
	 */
	public void modifiedSelectedTableRow(SynchronizedObject sobj) {
		int row = tableObjects.getSelectedRow();
		((SynchronizedObjectsTableModel) tableObjects.getModel()).changeRowValue(row, sobj);
	}

	/**
	 * The current expansion state is written into the node's LocalTreeModel before it is returned.
	 * The caller can then tell whether the selected node is open, and the change stays on the
	 * shared node object.
	 */
	public LocalTreeModel getSelectedLocalNode() {
		DefaultMutableTreeNode selectedNode = getSelectedRepositoryTreeNode();
		if (selectedNode != null) {
			LocalTreeModel node = (LocalTreeModel) selectedNode.getUserObject();
			node.setExpanded(isExpandedLocalSelectedNode());
			return node;
		}
		return null;
	}

	/**
	 * Rebuilds the children of the folders group in place, keeping the rest of the tree and its
	 * expansion state. Optionally it re-expands the currently selected path.
	 */
	public void refreshSynchronizedFolderNode(boolean expandPath) {
		DefaultTreeModel treeModel = (DefaultTreeModel) treeRepository.getModel();
		// Each pass removes the current first child and asks for a fresh enumeration. Going
		// through the tree model fires the removal events the JTree needs to redraw.
		while (foldersNode.children().hasMoreElements()) {
			treeModel.removeNodeFromParent((DefaultMutableTreeNode) foldersNode.children().nextElement());
		}
		for (SynchronizedFolder sf : model.getRepository().getSynchronizedFolders()) {
			LocalTreeModel childModel = new LocalTreeModel(sf.getFolderLocalPath(), sf.getVirtualName(), sf.getFolderUUID(), "F");
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(childModel);
			// Inserting at getChildCount appends, so nodes appear in the order the repository
			// returns the folders.
			treeModel.insertNodeInto(child, foldersNode, foldersNode.getChildCount());
		}
		if (expandPath) {
			treeRepository.expandPath(treeRepository.getSelectionPath());
		}
	}

	/**
	 * Same in-place rebuild as refreshSynchronizedFolderNode, applied to the documents group and
	 * the repository's synchronized documents.
	 */
	public void refreshSynchronizedDocumentsNode(boolean expandPath) {
		DefaultTreeModel treeModel = (DefaultTreeModel) treeRepository.getModel();
		while (documentsNode.children().hasMoreElements()) {
			treeModel.removeNodeFromParent((DefaultMutableTreeNode) documentsNode.children().nextElement());
		}
		for (SynchronizedObject sobj : model.getRepository().getSyncronizedDocuments()) {
			LocalTreeModel childModel = new LocalTreeModel(sobj.getLocalPath(), sobj.getName(), sobj.getUuid(), "D");
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(childModel);
			treeModel.insertNodeInto(child, documentsNode, documentsNode.getChildCount());
		}
		if (expandPath) {
			treeRepository.expandPath(treeRepository.getSelectionPath());
		}
	}

	/**
	 * Unwraps the selected server node's ServerNodeTreeModel, or returns null when
	 * getSelectedServerTreeNode finds no usable selection.
	 */
	public ServerNodeTreeModel getSelectedServerTreNode() {
		DefaultMutableTreeNode selectNode = getSelectedServerTreeNode();
		if (selectNode != null) {
			return (ServerNodeTreeModel) selectNode.getUserObject();
		} else
			return null;
	}

	/**
	 * Replaces the selected repository node's children with one RepositoryNodeTreeModel per
	 * synchronized document. Children are removed and added directly on the node rather than
	 * through the model. nodeStructureChanged then tells the JTree to reload that subtree, and a
	 * selection is required.
	 */
	public void refreshSynchronizedDocumentsTreeNode() {
		DefaultMutableTreeNode selectNode = getSelectedRepositoryTreeNode();
		selectNode.removeAllChildren();
		for (SynchronizedObject syncDocument : model.getRepository().getSyncronizedDocuments()) {
			RepositoryNodeTreeModel childNode = new RepositoryNodeTreeModel(syncDocument.getName(), syncDocument.getName(), syncDocument.getLocalPath(), syncDocument.getLocalPath(), "-1", Boolean.FALSE, Boolean.TRUE, syncDocument.isFolder());
			DefaultMutableTreeNode childTreeNode = new DefaultMutableTreeNode(childNode);
			selectNode.add(childTreeNode);
		}
		((DefaultTreeModel) treeRepository.getModel()).nodeStructureChanged(selectNode);
	}

	/**
	 * Merges a new child list into the selected repository node instead of rebuilding it. Existing
	 * children whose model equals an entry in childrens stay, others are removed, and missing
	 * entries are appended. Example: current [a, b, c] and childrens [b, c, d] leads to a removed,
	 * b and c kept, and d added, giving [b, c, d]. Kept children keep their old order, so [c, b]
	 * against current [b, c] stays [b, c].
	 */
	public void refreshSelectedRepositoryTreNode(List<RepositoryNodeTreeModel> childrens, boolean expandRoot) {
		DefaultMutableTreeNode selectedNode = getSelectedRepositoryTreeNode();
		if (selectedNode != null) {
			// The path is captured before any edits so the same node can be selected again after
			// the model is reassigned below.
			TreePath tp = new TreePath(selectedNode.getPath());
			List<DefaultMutableTreeNode> nowNodes = Collections.list(selectedNode.children());
			List<RepositoryNodeTreeModel> nowModelNodes = new ArrayList<RepositoryNodeTreeModel>();
			for (DefaultMutableTreeNode treeNode : nowNodes) {
				RepositoryNodeTreeModel node = (RepositoryNodeTreeModel) treeNode.getUserObject();
				// contains uses equals, so matching depends on how RepositoryNodeTreeModel defines
				// equality. An entry listed twice in childrens and not already shown is inserted
				// twice, because the insert loop does not update nowModelNodes.
				if (!childrens.contains(node)) {
					((DefaultTreeModel) treeRepository.getModel()).removeNodeFromParent(treeNode);
				} else {
					nowModelNodes.add(node);
				}
			}
			for (RepositoryNodeTreeModel child : childrens) {
				if (!nowModelNodes.contains(child)) {
					// New children are inserted through the model so that the JTree shows them. The
					// model is set again afterwards and the saved selection is restored.
					((DefaultTreeModel) treeRepository.getModel()).insertNodeInto(new DefaultMutableTreeNode(child), selectedNode, selectedNode.getChildCount());
				}
			}
			// Setting the same model again makes the JTree reload it, which clears the selection;
			// the next line restores it.
			treeRepository.setModel(treeRepository.getModel());
			treeRepository.setSelectionPath(tp);
			// Row 0 is the root row, so this opens the top level of the tree.
			if (expandRoot)
				treeRepository.expandRow(0);
		}
	}

	/**
	 * Same merge as refreshSelectedRepositoryTreNode, applied to the selected server node with
	 * ServerNodeTreeModel children and no option to expand the root.
	 */
	public void refreshSelectedServerTreNode(List<ServerNodeTreeModel> childrens) {
		DefaultMutableTreeNode selectedNode = getSelectedServerTreeNode();
		if (selectedNode != null) {
			TreePath tp = new TreePath(selectedNode.getPath());
			List<DefaultMutableTreeNode> nowNodes = Collections.list(selectedNode.children());
			List<ServerNodeTreeModel> nowModelNodes = new ArrayList<ServerNodeTreeModel>();
			for (DefaultMutableTreeNode treeNode : nowNodes) {
				ServerNodeTreeModel node = (ServerNodeTreeModel) treeNode.getUserObject();
				if (!childrens.contains(node)) {
					((DefaultTreeModel) treeServer.getModel()).removeNodeFromParent(treeNode);
				} else {
					nowModelNodes.add(node);
				}
			}
			for (ServerNodeTreeModel child : childrens) {
				if (!nowModelNodes.contains(child)) {
					((DefaultTreeModel) treeServer.getModel()).insertNodeInto(new DefaultMutableTreeNode(child), selectedNode, selectedNode.getChildCount());
				}
			}
			treeServer.setModel(treeServer.getModel());
			treeServer.setSelectionPath(tp);
		}
	}

	/**
	 * Shows a single placeholder root with the not-connected text and disables both the tree and
	 * the context combo box. refreshServerTree reverses this.
	 */
	public void desabledServerTree() {
		treeServer.setEnabled(false);
		String rootNodeName = "Not connected to IxraVan";
		ServerNodeTreeModel rootNode = new ServerNodeTreeModel(rootNodeName, null, null, Boolean.TRUE, Boolean.TRUE);
		DefaultMutableTreeNode rootTreeNode = new DefaultMutableTreeNode(rootNode);
		DefaultTreeModel modelo = new DefaultTreeModel(rootTreeNode);
		treeServer.setModel(modelo);
		comboBoxContextServer.setEnabled(false);

		// The popup is still built here, so addMenuItemServerTreeListener works even when no
		// server connection was made at start-up.
		if (menuServerTree == null) {
			menuServerTree = new JPopupMenu();
			menuItemSynchronizeServerFolder = new JMenuItem("Synchronize folder");
			menuItemSynchronizeServerDocument = new JMenuItem("Synchronize document");
			menuItemGoServer = new JMenuItem("Open in browser");
			menuServerTree.add(menuItemSynchronizeServerFolder);
			menuServerTree.add(menuItemSynchronizeServerDocument);
			menuServerTree.add(new JPopupMenu.Separator());
			menuServerTree.add(menuItemGoServer);
		}
	}

	/**
	 * Reloads the server tree from the model, then enables the widgets that desabledServerTree
	 * turned off.
	 */
	public void refreshServerTree() {
		initServerTree();
		treeServer.setEnabled(true);
		comboBoxContextServer.setEnabled(true);
	}

	/**
	 * Rebuilds the whole repository tree from the model, replacing rootNode, foldersNode and
	 * documentsNode. The repository popup and its listeners are kept.
	 */
	public void refreshRepositoryTree() {
		initRepositoryTree(model.getRepository().getRepositoryFoldersPath(), model.getRepository().getRepositoryDocumentsPath());
	}

	/**
	 * Delegates the new row list to the table model. The renderer and popup set in
	 * initObjectsTable stay as they are.
	 */
	public void refreshTableObjects(List<SynchronizedObject> list) {
		((SynchronizedObjectsTableModel) tableObjects.getModel()).refreshTableContent(list);
	}

	/**
	 * Chooses which synchronize item shows: the folder item for "folder", the document item for
	 * "document", neither for "root". "Open in browser" is always shown. For any other type, the
	 * two synchronize items keep the visibility from the previous call.
	 */
	public void showPopupMenuServerTree(String type, int x, int y) {
		menuItemGoServer.setVisible(true);
		if ("folder".equals(type)) {
			menuItemSynchronizeServerFolder.setVisible(true);
			menuItemSynchronizeServerDocument.setVisible(false);
		} else if ("document".equals(type)) {
			menuItemSynchronizeServerFolder.setVisible(false);
			menuItemSynchronizeServerDocument.setVisible(true);
		} else if ("root".endsWith(type)) {
			menuItemSynchronizeServerFolder.setVisible(false);
			menuItemSynchronizeServerDocument.setVisible(false);
		}

		// The menu appears only when the point lies inside the bounds of the nearest row, placed
		// just below that row at its left edge. Example: a row at x 20, y 36 and height 18 gives a
		// menu at (20, 54). A click in empty space below the last row shows nothing.
		TreePath treePath = treeServer.getClosestPathForLocation(x, y);
		Rectangle pathBounds = treeServer.getUI().getPathBounds(treeServer, treePath);
		if (pathBounds != null && pathBounds.contains(x, y)) {
			menuServerTree.show(treeServer, pathBounds.x, pathBounds.y + pathBounds.height);
		}
	}

	/**
	 * Same placement rule as the server popup, for the repository tree's menu, with no items
	 * hidden or shown.
	 */
	public void showPopupMenuRepositoryTree(int x, int y) {
		TreePath treePath = treeRepository.getClosestPathForLocation(x, y);
		Rectangle pathBounds = treeRepository.getUI().getPathBounds(treeRepository, treePath);
		if (pathBounds != null && pathBounds.contains(x, y)) {
			menuRepositoryTree.show(treeRepository, pathBounds.x, pathBounds.y + pathBounds.height);
		}
	}

	/**
	 * Each of these methods adds a listener and never replaces one. Calling one twice makes the
	 * handler run twice per event.
	 */
	public void addButtonOptionsListener(ActionListener l) {
		buttonOptions.addActionListener(l);
	}

	public void addButtonLogListener(ActionListener l) {
		buttonLog.addActionListener(l);
	}

	public void addButtonAlertListener(ActionListener l) {
		buttonAlerts.addActionListener(l);
	}

	public void addButtonStartServiceListener(ActionListener l) {
		buttonStartService.addActionListener(l);
	}

	public void addButtonStopServiceListener(ActionListener l) {
		buttonStopService.addActionListener(l);
	}

	public void addComboBoxContextServerListener(ActionListener l) {
		comboBoxContextServer.addActionListener(l);
	}

	public void addTreeRepositoryListener(MouseListener l) {
		treeRepository.addMouseListener(l);
	}

	public void addTreeServeryListener(MouseListener l) {
		treeServer.addMouseListener(l);
	}

	/**
	 * One listener receives events from all three items and must tell them apart by the event's
	 * source or action command.
	 */
	public void addMenuItemServerTreeListener(ActionListener l) {
		menuItemGoServer.addActionListener(l);
		menuItemSynchronizeServerFolder.addActionListener(l);
		menuItemSynchronizeServerDocument.addActionListener(l);
	}

	/**
	 * The repository popup items exist from the model constructor on, so this can be called any
	 * time after construction.
	 */
	public void addMenuItemRepositoryTreeListener(ActionListener l) {
		menuItemOpenRepositoryFolder.addActionListener(l);
		menuItemOpenBrowserFolder.addActionListener(l);
		menuItemRemoveFolder.addActionListener(l);
	}

	/**
	 * The table popup items are created in initObjectsTable. Like the other menu methods, this
	 * needs the model constructor.
	 */
	public void addMenuItemTableObjectsListener(ActionListener l) {
		menuItemTableGoServer.addActionListener(l);
		menuItemTableGoRepository.addActionListener(l);
		menuItemTableInfo.addActionListener(l);
		menuItemTableResolve.addActionListener(l);
	}

	public void addDesktopWindowListener(WindowListener l) {
		addWindowListener(l);
	}

	/**
	 * Reads the selected combo entry as a string and maps it back to a context. The result depends
	 * on getByContext recognizing that exact text.
	 */
	public ContextIxraVanServer getcontextIxraVanServer() {
		return ContextIxraVanServer.getByContext((String) comboBoxContextServer.getModel().getSelectedItem());
	}

	/**
	 * Passes the selected row index to the table model, which receives -1 when no row is selected.
	 */
	public SynchronizedObject getSynchronizeObjectSelectedRow() {
		int row = tableObjects.getSelectedRow();
		return ((SynchronizedObjectsTableModel) tableObjects.getModel()).getSelectedSynchronizeObject(row);
	}

	public void setEnabledButtonStartService(boolean enabled) {
		buttonStartService.setEnabled(enabled);
	}

	public void setEnabledButtonStopService(boolean enabled) {
		buttonStopService.setEnabled(enabled);
	}

	/**
	 * Widget fields assigned in initComponents. Every other method assumes initComponents has
	 * already run.
	 */
	private javax.swing.JButton buttonAlerts;
	private javax.swing.JButton buttonLog;
	private javax.swing.JButton buttonOptions;
	private javax.swing.JButton buttonStartService;
	private javax.swing.JButton buttonStopService;
	/**
	 * Declared raw but filled with strings. getcontextIxraVanServer casts the selected item back
	 * to String.
	 */
	private javax.swing.JComboBox comboBoxContextServer;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JToolBar.Separator jSeparator1;
	private javax.swing.JToolBar.Separator jSeparator2;
	private javax.swing.JSeparator jSeparator3;
	private javax.swing.JSeparator jSeparator4;
	private javax.swing.JSplitPane jSplitPane1;
	private javax.swing.JSplitPane jSplitPane3;
	private javax.swing.JLabel labelAlertInfo;
	private javax.swing.JLabel labelConnectionInfo;
	private javax.swing.JLabel labelErrorInfo;
	private javax.swing.JPanel panelCenter;
	private javax.swing.JPanel panelLeft;
	private javax.swing.JPanel panelRight;
	private javax.swing.JPanel panelServerTree;
	private javax.swing.JScrollPane panelTableDocuments;
	private javax.swing.JPanel panelTop;
	private javax.swing.JPanel statusBar;
	private javax.swing.JPanel statusBarConnection;
	private javax.swing.JPanel statusBarTask;
	private javax.swing.JTable tableObjects;
	private javax.swing.JProgressBar taskProgresBar;
	private javax.swing.JToolBar toolBar;
	private javax.swing.JTree treeRepository;
	private javax.swing.JTree treeServer;
	private javax.swing.JButton viewTaskButton;

	/**
	 * One renderer instance draws every cell of the table, so any font change it makes must be
	 * undone for the next cell. The existing comment below explains how.
	 */
	private class TableSynchronizedObjectsRender extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The superclass call sets the text, colors and font for this cell from the value and
			// the selection state.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// A conflict is marked in bold; the superclass call sets the plain font again for every
			// other cell.
			if (column == 5 && StateSynchronizeObject.CONFLICT.getDescription().equals(value)) {
				setFont(getFont().deriveFont(java.awt.Font.BOLD));
			}

			// Returning the same component for every cell is how DefaultTableCellRenderer is meant
			// to be used. It is painted once per cell and then reused.
			return this;
		}
	}
}
