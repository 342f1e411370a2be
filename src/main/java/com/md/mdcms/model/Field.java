package com.md.mdcms.model;

import java.io.Serializable;

/**
 * One named value of a model. The type is a one-letter kind (for example "B" for a check box), the
 * two flags say whether the user may change it and whether it is enabled.
 */
public class Field implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String id;
	private String description;
	private String value;
	private String editable = "true";
	private String enabled = "true";
	private String type = "A";
	private int length = 0;

	public Field(String id, String value)
	{
		this.id = id;
		this.description = id;
		this.value = value;
	}

	public Field(String id, String value, String type)
	{
		this(id, value);
		this.type = type;
	}

	public Field(String id, String description, String value, String editable, String enabled, String type, int length)
	{
		this(id, value, type);
		this.description = description;
		this.editable = editable;
		this.enabled = enabled;
		this.length = length;
	}

	public String getId()
	{
		return id;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
