package com.md.mdcms.model;

/**
 * Base of the file and folder rows.
 */
public class FileInformation extends Model implements IFileInformation
{
	private static final long serialVersionUID = 1L;

	/**
	 * The remote action (RMTACT) of a Subversion change type: added is new (N), deleted is D, modified
	 * and replaced are M.
	 */
	protected String adjustType(char type)
	{
		switch (type)
		{
			case 'A':
				return "N";
			case 'D':
				return "D";
			default:
				return "M";
		}
	}
}
