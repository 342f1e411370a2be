/*
 * Generic field container that keeps values as Field objects in a LinkedHashMap keyed by id,
 * alongside child models and session data. Typed readers parse the stored string. putField
 * replaces any field with the same id. setFieldValue updates an existing Field in place, or adds a
 * new one when the id is absent.
 */
package com.md.mdcms.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are kept in insertion order. A missing field reads as null, and as 0 for numbers.
 */
public class Model implements IModel, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Insertion order drives iteration in getFields and toString, and re-putting an existing id
	 * keeps its original position.
	 */
	private Map<String, Field> fields = new LinkedHashMap<String, Field>();
	private List<IModel> children = new ArrayList<IModel>();
	private Integer sessionId = null;
	protected String action = null;
	protected String thread = null;

	/**
	 * Model field id to the filter field ids that carry its value.
	 */
	protected Map<String, List<String>> fieldMapping = null;

	public void putField(Field field)
	{
		fields.put(field.getId(), field);
	}

	public void putField(String id, String value)
	{
		putField(new Field(id, value));
	}

	public Map<String, Field> getFields()
	{
		return fields;
	}

	public void setFields(Map<String, Field> fields)
	{
		this.fields = fields;
	}

	public Map<String, List<String>> getFieldMapping()
	{
		return fieldMapping;
	}

	public String getFieldValue(String id)
	{
		Field field = fields.get(id);
		return field == null ? null : field.getValue();
	}

	public int getIntegerFieldValue(String id)
	{
		// A plain cast narrows the long, so values beyond int range wrap instead of failing.
		return (int) getLongFieldValue(id);
	}

	public long getLongFieldValue(String id)
	{
		String value = getFieldValue(id);
		// Missing or blank values give 0, and surrounding spaces are trimmed, so " 42 " reads as
		// 42. Non-numeric text throws NumberFormatException.
		return value == null || value.isBlank() ? 0 : Long.parseLong(value.trim());
	}

	public void setFieldValue(String id, String value)
	{
		Field field = fields.get(id);
		if(field == null)
		{
			putField(id, value);
		}
		else
		{
			// Updating in place keeps the field's position in the ordered map.
			field.setValue(value);
		}
	}

	public void removeField(String id)
	{
		fields.remove(id);
	}

	public void removeFields(String... ids)
	{
		for (String id : ids)
		{
			removeField(id);
		}
	}

	public boolean isFolder()
	{
		// Only the exact string "true" counts, so a missing field or "TRUE" gives false.
		return "true".equals(getFieldValue("MDDIRF"));
	}

	public List<IModel> getChildren()
	{
		return children;
	}

	public void setChildren(List<IModel> children)
	{
		this.children = children;
	}

	public Integer getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(Integer sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getAction()
	{
		return action;
	}

	public String getThread()
	{
		return thread;
	}

	public void prepareForCA(String fieldName)
	{
	}

	public void switchBackAfterCA(String fieldName)
	{
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder(getClass().getSimpleName());
		for (Field field : fields.values())
		{
			text.append(' ').append(field.getId()).append('=').append(field.getValue());
		}
		return text.toString();
	}
}
