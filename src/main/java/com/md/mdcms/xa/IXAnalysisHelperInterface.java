package com.md.mdcms.xa;

/**
 * The IXAnalysis helper as the plug-in sees it.
 */
public interface IXAnalysisHelperInterface
{
}
