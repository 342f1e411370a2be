/*
 * Checks view rules that need no display: the compile log view's filter survives a memento round
 * trip, the xref view's FilterModel adds content-assist fields and removes them again, and
 * IBMHelper declines to place a cursor without an editor. The views' package-visible fields
 * g_viewObject and g_sessionId are read directly.
 */
package com.md.mdcms.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdxrefObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.List;

import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.Test;

/**
 * The rules the two views rest on, without a display.
 */
class MdViewsTest
{
	@Test
	void filterComesBackThroughTheMementoOfItsView() throws Exception
	{
		MdCompileLogView view = new MdCompileLogView();
		view.g_viewObject.setFieldValue("MINSEV", "20");
		XMLMemento memento = XMLMemento.createWriteRoot("view");
		// The state is serialised to XML text and read back, as across a restart.
		view.saveViewState(memento);
		StringWriter xml = new StringWriter();
		memento.save(xml);

		MdCompileLogView restarted = new MdCompileLogView();
		// The view ID passed here must match the one the state was saved under.
		restarted.restoreViewState(XMLMemento.createReadRoot(new StringReader(xml.toString())), MdCompileLogView.ID);
		assertEquals("20", restarted.g_viewObject.getFieldValue("MINSEV"));
		// opened without a trigger object, the view works on the session
		assertEquals(1, restarted.g_sessionId);
		assertEquals(1, restarted.g_viewObject.getSessionId());

		// another view's state is not taken, and the first start has none
		MdXrefObjectView other = new MdXrefObjectView();
		// Read with the xref view's ID, the compile log state is not applied.
		other.restoreViewState(XMLMemento.createReadRoot(new StringReader(xml.toString())), MdXrefObjectView.ID);
		assertNull(other.g_viewObject.getFieldValue("MINSEV"));
		MdCompileLogView first = new MdCompileLogView();
		// With a null memento the filter starts with an empty minimum severity.
		first.restoreViewState(null, MdCompileLogView.ID);
		assertEquals("", first.g_viewObject.getFieldValue("MINSEV"));
	}

	@Test
	void filterModelAddsTheContentAssistFieldsAndTakesThemBack() throws Exception
	{
		MdXrefObjectView view = new MdXrefObjectView();
		view.g_viewObject.setFieldValue("FOBJL", "MDLIB");
		view.g_viewObject.setFieldValue("FOBJA", "RPG");
		// FilterModel is a nested inner class; its constructor takes the enclosing view and the
		// model it filters.
		Constructor<?> constructor = Class.forName(MdXrefObjectView.class.getName() + "$FilterModel")
				.getDeclaredConstructor(MdXrefObjectView.class, IModel.class);
		constructor.setAccessible(true);
		IModel filter = (IModel) constructor.newInstance(view, view.g_viewObject);
		// A snapshot of the field ids before any content assist, used to check that each one is
		// undone.
		List<String> fields = List.copyOf(filter.getFields().keySet());

		// Each entry holds the filter field, the field it adds for content assist and the value
		// expected there; FOBJT always adds XREF=true.
		String[][] added = {{"FOBJL", "LIBNAM", "MDLIB"}, {"FOBJT", "XREF", "true"}, {"FOBJA", "USRATR", "RPG"}};
		for (String[] field : added)
		{
			filter.prepareForCA(field[0]);
			assertEquals(field[2], filter.getFieldValue(field[1]));
			filter.switchBackAfterCA(field[0]);
			// After switchBackAfterCA the fields are again exactly those of the snapshot.
			assertEquals(fields, List.copyOf(filter.getFields().keySet()));
		}
		// FLVL adds no field, so the model is unchanged even without switching back.
		filter.prepareForCA("FLVL");
		assertEquals(fields, List.copyOf(filter.getFields().keySet()));
	}

	@Test
	void withoutAnEditorTheCursorIsNotPlaced()
	{
		MdxrefObject model = new MdxrefObject();
		model.setFieldValue("IFSPTH", "/home/mduser/qrpglesrc/hello.rpgle");
		// A null editor makes both calls return false.
		assertFalse(IBMHelper.placeCursorInLPEX(null, model, 3));
		assertFalse(IBMHelper.isSystemTextEditor(null));
	}
}
