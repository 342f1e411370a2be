/*
 * Supplies the texts of the compile-log table, one field of the row model per column, with no
 * images.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.model.IModel;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Table labels of compile-log rows: type, severity, line and message.
 */
public class MdCompileLogLabelProvider extends LabelProvider implements ITableLabelProvider
{
	public static final String[] COLUMNS = {"Type", "Severity", "Line", "Message"};

	/**
	 * Parallel to COLUMNS: column i shows field FIELDS[i], e.g. column 2 (Line) shows ENTPOS.
	 */
	private static final String[] FIELDS = {"ENTTYP", "ENTSEV", "ENTPOS", "ENTTXT"};

	public Image getColumnImage(Object element, int columnIndex)
	{
		return null;
	}

	public String getColumnText(Object element, int columnIndex)
	{
		return ((IModel) element).getFieldValue(FIELDS[columnIndex]);
	}
}
