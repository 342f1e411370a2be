package com.md.mdcms.ibm;

import com.md.mdcms.model.IModel;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Editors of the IBM i tools: the text editor of the Remote System Explorer, and the cursor in a
 * text editor that shows a compiled source.
 */
public class IBMHelper
{
	/**
	 * True for the Remote System Explorer's text editor (class SystemTextEditor) or one derived from it.
	 */
	public static boolean isSystemTextEditor(IEditorPart editorPart)
	{
		for (Class<?> type = editorPart == null ? null : editorPart.getClass(); type != null; type = type.getSuperclass())
		{
			if(type.getSimpleName().equals("SystemTextEditor"))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the cursor to the line (from 1) when the editor is a text editor showing the model's
	 * source (its IFS path IFSPTH); says whether it did.
	 */
	public static boolean placeCursorInLPEX(IEditorPart editorPart, IModel model, int line)
	{
		String path = model.getFieldValue("IFSPTH");
		if(!(editorPart instanceof ITextEditor editor) || path == null
				|| !(editor.getEditorInput() instanceof IURIEditorInput input) || !input.getURI().getPath().endsWith(path))
		{
			return false;
		}
		try
		{
			IRegion region = editor.getDocumentProvider().getDocument(input).getLineInformation(line - 1);
			editor.selectAndReveal(region.getOffset(), 0);
			return true;
		}
		catch (BadLocationException e)
		{
			return false;
		}
	}
}
