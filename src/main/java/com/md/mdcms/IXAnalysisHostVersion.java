package com.md.mdcms;

import java.util.Objects;

/**
 * Key of the IXAnalysis API cache: one API per host and XA version.
 */
public class IXAnalysisHostVersion
{
	private final String host;
	private final String version;

	public IXAnalysisHostVersion(String host, String version)
	{
		this.host = host;
		this.version = version;
	}

	@Override
	public boolean equals(Object other)
	{
		if(!(other instanceof IXAnalysisHostVersion))
		{
			return false;
		}
		IXAnalysisHostVersion hostVersion = (IXAnalysisHostVersion) other;
		return Objects.equals(host, hostVersion.host) && Objects.equals(version, hostVersion.version);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(host, version);
	}
}
