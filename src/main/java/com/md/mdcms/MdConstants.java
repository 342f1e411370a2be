package com.md.mdcms;

/**
 * Constants shared by the plug-in's classes.
 */
public interface MdConstants
{
}
