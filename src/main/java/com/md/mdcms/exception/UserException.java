package com.md.mdcms.exception;

/**
 * An error that the user is told about; the code says where it came from.
 */
public class UserException extends Exception
{
	private static final long serialVersionUID = 1L;

	public static final int USER_EXCEPTION = 0;
	public static final int SVN_EXCEPTION = 1;

	private final int code;

	public UserException(String message)
	{
		this(USER_EXCEPTION, message);
	}

	public UserException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
