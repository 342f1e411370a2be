/*
 * Loads the bundled function definitions lazily into one static Properties on the first call. It
 * builds a FunctionDetail per id from the comma-separated entries <id>.properties and <id>.keys.
 * Synchronization stops two first callers from loading the file twice.
 */
package com.md.mdcms;

import com.md.mdcms.model.FunctionDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The function definitions shipped with the plug-in in resperm/functions.properties.
 */
public class MdStore
{
	private static Properties functions = null;

	public static synchronized FunctionDetail getFunctionDetail(String functionId)
	{
		if(functions == null)
		{
			functions = new Properties();
			try (InputStream in = MdStore.class.getResourceAsStream("/resperm/functions.properties"))
			{
				functions.load(in);
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Cannot read the function definitions", e);
			}
		}
		return new FunctionDetail(list(functionId + ".properties"), list(functionId + ".keys"));
	}

	private static List<String> list(String key)
	{
		// A missing key gives "", and its split yields a list holding one empty text, not an empty
		// list; "a,b" gives [a, b].
		return Arrays.asList(functions.getProperty(key, "").split(","));
	}
}
