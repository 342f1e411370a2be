package com.md.mdcms.model;

/**
 * Cross-reference object; as the view object it carries the filter fields.
 */
public class MdxrefObject extends Model
{
	private static final long serialVersionUID = 1L;

	public MdxrefObject()
	{
		for (String id : new String[] {"FOBJL", "FOBJT", "FOBJA", "FLVL", "FAGP"})
		{
			putField(id, "");
		}
	}
}
