package com.md.mdcms.model;

/**
 * A model that describes one file or folder.
 */
public interface IFileInformation extends IModel
{
}
