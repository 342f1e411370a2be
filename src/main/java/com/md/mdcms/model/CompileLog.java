package com.md.mdcms.model;

/**
 * Compile-log entry; as the view object it carries the filter MINSEV (minimum severity).
 */
public class CompileLog extends Model
{
	private static final long serialVersionUID = 1L;

	public CompileLog()
	{
		putField("MINSEV", "");
	}
}
