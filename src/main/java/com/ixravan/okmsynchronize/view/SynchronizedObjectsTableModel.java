/*
 * Adapts a list of synchronized objects to a Swing table. Each cell is read live from its object
 * in getValueAt. refreshTableContent swaps in a whole list and changeRowValue replaces one entry;
 * each fires the matching event so the JTable repaints.
 */
package com.ixravan.okmsynchronize.view;

import com.ixravan.okmsynchronize.model.SynchronizedObject;

import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The objects table: one synchronized object a row, its state's description in column 5.
 */
public class SynchronizedObjectsTableModel extends AbstractTableModel {
	/**
	 * The order here must match the case indices in getValueAt; index 5 falls to the default
	 * branch and shows the state.
	 */
	private static final String[] COLUMNS = {"Name", "Server path", "Local path", "Version", "Local modified", "State"};
	private List<SynchronizedObject> objects;

	public SynchronizedObjectsTableModel(List<SynchronizedObject> objects) {
		// The caller's list is kept by reference, so changeRowValue writes into that same list.
		this.objects = objects;
	}

	public int getRowCount() {
		return objects.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Object getValueAt(int row, int column) {
		SynchronizedObject sobj = objects.get(row);
		switch (column) {
		case 0:
			return sobj.getName();
		case 1:
			return sobj.getServerPath();
		case 2:
			return sobj.getLocalPath();
		case 3:
			return String.valueOf(sobj.getServerVersion());
		case 4:
			// Milliseconds since the epoch, printed by Date.toString in the default time zone.
			return new Date(sobj.getLocalModified()).toString();
		default:
			return sobj.getState().getDescription();
		}
	}

	public void refreshTableContent(List<SynchronizedObject> list) {
		objects = list;
		fireTableDataChanged();
	}

	public void changeRowValue(int row, SynchronizedObject sobj) {
		objects.set(row, sobj);
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Null when no row is selected (row -1).
	 */
	public SynchronizedObject getSelectedSynchronizeObject(int row) {
		// Any other out-of-range row still throws from List.get.
		return row < 0 ? null : objects.get(row);
	}
}
