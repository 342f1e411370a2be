package com.md.mdcms.model;

import java.util.List;

/**
 * The definition of one function: the properties of its model and its keys.
 */
public class FunctionDetail
{
	private final List<String> model_properties;
	private final List<String> model_keys;

	public FunctionDetail(List<String> model_properties, List<String> model_keys)
	{
		this.model_properties = model_properties;
		this.model_keys = model_keys;
	}

	public List<String> getModel_properties()
	{
		return model_properties;
	}

	public List<String> getModel_keys()
	{
		return model_keys;
	}
}
