/*
 * Loads list and tree models from the server database. Every public entry point ends in load,
 * which opens one connection and runs the compile-log query for CompileLog view classes and the
 * cross-reference query for all others. load then stamps the session id on the result. query turns
 * each result row into a fresh model whose fields are the upper-cased column labels, and value
 * turns absent fields into trimmed empty text. SQL failures become a UserException through
 * serverError, which FileController also uses.
 */
package com.md.mdcms.controller;

import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.CompileLog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.Model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * List data from the server: a list model of the view object's class whose children are the rows.
 * The calls that pass only the class load without filter values.
 */
public class ListDataController
{
	/**
	 * Cross-reference column to the filter fields that carry its value; a filter model's own
	 * fieldMapping is laid over it.
	 */
	private static final Map<String, List<String>> XREF_FILTER = Map.of("MDOBJL", List.of("FOBJL"), "MDOBJT",
			List.of("FOBJT"), "USRATR", List.of("FOBJA"), "MDLVL", List.of("FLVL"), "MDAGP", List.of("FAGP"));

	/**
	 * Filter fields that offer content assist, mapped to the xref_object column whose distinct
	 * values are listed; these column names are spliced into the SQL text.
	 */
	private static final Map<String, String> OPTION_COLUMNS = Map.of("FOBJL", "mdobjl", "FOBJT", "mdobjt", "FOBJA",
			"usratr", "FLVL", "mdlvl", "FAGP", "mdagp");

	public static IModel getInitialTreeLoad(IModel triggerObject, IModel filterObject, String mode, IProgressMonitor monitor,
			String viewId) throws UserException
	{
		// The filter model's own class chooses between the compile-log and cross-reference
		// queries.
		return load(triggerObject, filterObject.getClass(), filterObject, true);
	}

	public static IModel getInitialTreeLoad(IModel triggerObject, Class<? extends IModel> viewClass, boolean withFilter,
			IProgressMonitor monitor, String viewId, boolean expand) throws UserException
	{
		// No filter model is passed, so every filter value reads as empty: xref adds no conditions
		// and the compile log keeps every severity.
		return load(triggerObject, viewClass, null, true);
	}

	public static IModel getInitialTableLoad(IModel triggerObject, IModel filterObject, String mode, IProgressMonitor monitor,
			String viewId) throws UserException
	{
		return load(triggerObject, filterObject.getClass(), filterObject, false);
	}

	public static IModel getInitialTableLoad(IModel triggerObject, IModel viewObject, Class<? extends IModel> viewClass,
			String action, String mode, String thread, IModel parentObject, boolean withHeader, IProgressMonitor monitor,
			boolean append, String viewId, boolean expand, boolean keepSelection) throws UserException
	{
		// Here viewClass, not the view object's class, chooses the query, while the view object
		// supplies the filter values.
		return load(triggerObject, viewClass, viewObject, false);
	}

	/**
	 * The distinct values of a filter field's column for content assist. prepareForCA has put the
	 * typed library (LIBNAM) or attribute (USRATR): the values start with it.
	 */
	public static List<String> getOptionList(IModel filterModel, String fieldName) throws UserException
	{
		String column = OPTION_COLUMNS.get(fieldName);
		if(column == null)
		{
			throw new UserException("No options for " + fieldName);
		}
		// Only FOBJL and FOBJA have a typed prefix; for other fields value gets a null id and
		// returns "", and starts_with with "" matches every value.
		String prefix = value(filterModel, fieldName.equals("FOBJL") ? "LIBNAM" : fieldName.equals("FOBJA") ? "USRATR" : null);
		List<String> options = new ArrayList<String>();
		try (Connection connection = ConnectionController.getConnection())
		{
			for (IModel row : query(connection, Model::new, null, "SELECT DISTINCT " + column + " AS V FROM xref_object WHERE "
					+ column + " <> '' AND starts_with(" + column + ", ?) ORDER BY 1", prefix))
			{
				options.add(row.getFieldValue("V"));
			}
		}
		catch (SQLException e)
		{
			throw serverError(e);
		}
		return options;
	}

	private static IModel load(IModel triggerObject, Class<? extends IModel> viewClass, IModel filter, boolean tree)
			throws UserException
	{
		// The session id comes from the trigger object first, then from the filter; with neither,
		// the rows carry null.
		Integer sessionId = triggerObject != null ? triggerObject.getSessionId() : filter != null ? filter.getSessionId() : null;
		try (Connection connection = ConnectionController.getConnection())
		{
			IModel list = CompileLog.class.isAssignableFrom(viewClass) ? compileLog(connection, filter, sessionId)
					: xref(connection, filter, sessionId, tree);
			list.setSessionId(sessionId);
			return list;
		}
		catch (SQLException e)
		{
			throw serverError(e);
		}
	}

	/**
	 * The compile log of the source compiled last: entries with a severity of at least MINSEV, all
	 * when it is blank.
	 */
	private static IModel compileLog(Connection connection, IModel filter, Integer sessionId) throws SQLException, UserException
	{
		String minsev = value(filter, "MINSEV");
		int min;
		try
		{
			// A blank MINSEV becomes Integer.MIN_VALUE so that entsev >= ? keeps every entry;
			// value has trimmed the text, so " 5" parses as 5, while "high" raises a
			// UserException.
			min = minsev.isEmpty() ? Integer.MIN_VALUE : Integer.parseInt(minsev);
		}
		catch (NumberFormatException e)
		{
			throw new UserException("The minimum severity is not a number: " + minsev);
		}
		CompileLog list = new CompileLog();
		list.setFieldValue("MINSEV", minsev);
		// The entry with the highest entseq chooses the source; with an empty log the path is
		// null, ifspth = NULL matches nothing, and the list is empty.
		List<IModel> last = query(connection, Model::new, null, "SELECT ifspth FROM compile_log ORDER BY entseq DESC LIMIT 1");
		String path = last.isEmpty() ? null : last.get(0).getFieldValue("IFSPTH");
		list.setFieldValue("IFSPTH", path);
		list.setChildren(query(connection, CompileLog::new, sessionId, "SELECT entseq, enttyp, entsev, entpos, enttxt, ifspth"
				+ " FROM compile_log WHERE ifspth = ? AND entsev >= ? ORDER BY entseq", path, min));
		return list;
	}

	/**
	 * The cross-reference objects that match every filled filter field; in a tree each one has the
	 * objects it uses as children.
	 */
	private static IModel xref(Connection connection, IModel filter, Integer sessionId, boolean tree) throws SQLException
	{
		// Works on a copy, so laying the filter's fieldMapping over it leaves the shared constant
		// unchanged.
		Map<String, List<String>> mapping = new HashMap<String, List<String>>(XREF_FILTER);
		if(filter instanceof Model && ((Model) filter).getFieldMapping() != null)
		{
			mapping.putAll(((Model) filter).getFieldMapping());
		}
		MdxrefObject list = new MdxrefObject();
		StringBuilder sql = new StringBuilder("SELECT * FROM xref_object WHERE true");
		List<Object> params = new ArrayList<Object>();
		for (Map.Entry<String, List<String>> entry : mapping.entrySet())
		{
			for (String id : entry.getValue())
			{
				String value = value(filter, id);
				// Each filter value is copied onto the result, empty or not, so the view shows the
				// filter it was loaded with.
				list.setFieldValue(id, value);
				// only known columns go into the SQL
				if(!value.isEmpty() && XREF_FILTER.containsKey(entry.getKey()))
				{
					// Conditions are joined with AND in the map's iteration order, and params
					// follows the same loop. FOBJL=LIB1 with FOBJT=*PGM gives two conditions and
					// two parameters.
					sql.append(" AND ").append(entry.getKey()).append(" = ?");
					params.add(value);
				}
			}
		}
		list.setChildren(query(connection, MdxrefObject::new, sessionId, sql + " ORDER BY mdobjl, mdobjn, mdobjt",
				params.toArray()));
		if(tree)
		{
			// Runs one extra query per parent row. The children are the xref_object rows that
			// xref_use lists as used by that object, and they get no children, so the tree is two
			// levels deep.
			for (IModel row : list.getChildren())
			{
				row.setChildren(query(connection, MdxrefObject::new, sessionId, "SELECT o.* FROM xref_use u JOIN xref_object o"
						+ " ON (o.mdobjn, o.mdobjl, o.mdobjt) = (u.usen, u.usel, u.uset)"
						+ " WHERE (u.mdobjn, u.mdobjl, u.mdobjt) = (?, ?, ?) ORDER BY o.mdobjl, o.mdobjn, o.mdobjt",
						row.getFieldValue("MDOBJN"), row.getFieldValue("MDOBJL"), row.getFieldValue("MDOBJT")));
			}
		}
		return list;
	}

	/**
	 * The rows of the query as models, one field per column (upper-case column name).
	 */
	private static List<IModel> query(Connection connection, Supplier<IModel> newRow, Integer sessionId, String sql,
			Object... params) throws SQLException
	{
		List<IModel> rows = new ArrayList<IModel>();
		try (PreparedStatement statement = connection.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				statement.setObject(i + 1, params[i]);
			}
			try (ResultSet resultSet = statement.executeQuery())
			{
				ResultSetMetaData meta = resultSet.getMetaData();
				while (resultSet.next())
				{
					IModel row = newRow.get();
					row.setSessionId(sessionId);
					for (int i = 1; i <= meta.getColumnCount(); i++)
					{
						// Labels are upper-cased, so mdobjl and the alias V become fields MDOBJL
						// and V; each value is read as text, and SQL NULL becomes null.
						row.setFieldValue(meta.getColumnLabel(i).toUpperCase(), resultSet.getString(i));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private static String value(IModel model, String id)
	{
		String value = model == null || id == null ? null : model.getFieldValue(id);
		return value == null ? "" : value.trim();
	}

	static UserException serverError(SQLException e)
	{
		return new UserException("The server cannot be reached: " + e.getMessage());
	}
}
