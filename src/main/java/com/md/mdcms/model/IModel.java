package com.md.mdcms.model;

import java.util.List;
import java.util.Map;

/**
 * A row or request of the plug-in: named fields and the session it belongs to.
 */
public interface IModel
{
	public void putField(Field field);

	public void putField(String id, String value);

	public Map<String, Field> getFields();

	public void setFields(Map<String, Field> fields);

	public String getFieldValue(String id);

	public int getIntegerFieldValue(String id);

	public long getLongFieldValue(String id);

	public void setFieldValue(String id, String value);

	public void removeField(String id);

	public void removeFields(String... ids);

	public boolean isFolder();

	/**
	 * The rows of a list model, or the children of a tree node.
	 */
	public List<IModel> getChildren();

	public void setChildren(List<IModel> children);

	public Integer getSessionId();

	public void setSessionId(Integer sessionId);

	public String getAction();

	public String getThread();

	/**
	 * Prepares the model for the content-assist fetch of the given field.
	 */
	public void prepareForCA(String fieldName);

	/**
	 * Undoes prepareForCA for the same field.
	 */
	public void switchBackAfterCA(String fieldName);
}
