/*
 * A table cell editor that never shows an editor component or produces a value. While checking
 * editability it forwards mouse events to the EditableTableModel and reports every cell editable.
 * Stopping editing only notifies the registered listeners.
 */
package SolnoFen;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

class ListenerCellEditor implements TableCellEditor
{
	private EditableTableModel clickHandler;
	private EventListenerList	m_cellEditorListeners;

	public ListenerCellEditor(EditableTableModel clickHandler)
	{
		this.clickHandler = clickHandler;
		
		// Create the event cache.
		m_cellEditorListeners =	new EventListenerList();
	}

	@Override
	public Object getCellEditorValue()
	{
		return null;
	}

	@Override
	public boolean isCellEditable(EventObject anEvent)
	{
		if (anEvent instanceof MouseEvent)
		{
			// The click handler runs as a side effect of every mouse-triggered editability check,
			// before true is returned.
			clickHandler.handleMouseEvent((MouseEvent)anEvent);
		}

		return true;
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent)
	{
		return true;
	}

	@Override
	public boolean stopCellEditing()
	{
		// Notify listeners that editing stopped.
		Object[] listeners = m_cellEditorListeners.getListenerList();

		// EventListenerList stores class and listener in pairs, so the loop steps by two and reads
		// the listener at i + 1.
		for (int i = 0; i < listeners.length; i += 2)
		{
			if (listeners[i] == CellEditorListener.class)
			{
				((CellEditorListener)listeners[i + 1]).editingStopped(new ChangeEvent(this));
			}
		}

		return true;
	}

	@Override
	public void cancelCellEditing()
	{
	}

	@Override
	public void addCellEditorListener(CellEditorListener l)
	{
		m_cellEditorListeners.add(CellEditorListener.class, l);
	}

	@Override
	public void removeCellEditorListener(CellEditorListener l)
	{
		m_cellEditorListeners.remove(CellEditorListener.class, l);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		return null;
	}
}
