/*
 * Runs one end-to-end Robolectric scenario on a large landscape screen against a stub server: it
 * logs in, drives the product check screens through the ScreensSupport helpers, then reads the
 * stored elements, sync parameters and record back through the DAOs. StartApp.await polls a
 * condition and returns whether it came true. StartApp.follow is called after each action that
 * changes the screen, before the next screen is read. The server is stopped in the finally block,
 * so it stops even when an assertion fails.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.app.fragment.control.BooleanFragment;
import com.seltaren.eezytrace.app.fragment.control.ControlElementListFragment;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.database.dao.intern.SynchroParamDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/**
 * The manager filters the products on the "Dairy" shelf, searches them, adds "Cream" that the
 * list lacks and records with it, then adds a storage place through the dialog; the new elements,
 * "Cream" tagged by the filter, wait for the sync before their record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ElementSearchFragmentTest {

    @Test
    public void filtersSearchesAndAddsANewElementThenRecordsWithIt() throws Exception {
        // The stub server is started before the login, because the app reaches it from the login
        // on.
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Products", "Product check");

            // the shelves filter comes first, then the recent products of the shelf
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof FilterListFragment && ScreensSupport.tab(processus).getView() != null));
            // Picking the "Dairy" row is what later gives the new element the tag "dairy".
            ScreensSupport.clickRow(((FilterListFragment) ScreensSupport.tab(processus)).getListView(), "Dairy");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            // Waits for both the fragment type and its built view, since getView is null until the
            // fragment has created its view.
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof ElementSearchFragment && ScreensSupport.tab(processus).getView() != null));
            ElementSearchFragment search = (ElementSearchFragment) ScreensSupport.tab(processus);
            String recent = ScreensSupport.texts(search.mRecentElementsListView);
            // Hazelnut must be absent, which shows the recent list is narrowed to the chosen
            // filter. The joined text is passed as the message so a failure prints it.
            assertTrue(recent, recent.contains("Milk") && recent.contains("Butter") && !recent.contains("Hazelnut"));
            // The texts are joined with newlines, as the expected prefix shows, so startsWith also
            // checks that the search heading comes before the recent heading.
            assertTrue(ScreensSupport.texts(search.getView()).startsWith("Search a product\nRecent products\n"));

            // the search narrows the shelf by label; a name it lacks can be added
            search.mSearchButton.performClick();
            StartApp.follow(processus);
            // The search screen is looked up by the "navigation_fragment" tag rather than through
            // the tab.
            Fragment searchable = processus.getFragmentManager().findFragmentByTag("navigation_fragment");
            assertTrue(searchable instanceof SearchableElementFragment);
            EditText text = (EditText) searchable.getView().findViewById(R.id.search);
            ListView list = ((SearchableElementFragment) searchable).getListView();
            text.setText("mil");
            assertEquals("Milk", ((Element) list.getAdapter().getItem(0)).getLabel());
            // The adapter's count includes the footer rows, so they are subtracted to count only
            // matching elements: one here, Milk.
            assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
            // The padded name matches no row, which leaves only the footer that adds it. The
            // stored label checked below is "Cream", without the spaces.
            text.setText(" Cream ");
            assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
            ((SearchableElementFragment) searchable).mFooterList.performClick();
            StartApp.follow(processus);
            // After the footer click the search screen is gone, so the flow is back on the
            // record's steps.
            assertNull(processus.getFragmentManager().findFragmentByTag("navigation_fragment"));

            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof BooleanFragment && ScreensSupport.tab(processus).getView() != null));
            // Answers the yes/no control with its OK value so that the record can go on.
            ScreensSupport.tab(processus).getView().findViewById(R.id.valuesOK).performClick();
            StartApp.follow(processus);

            // the storage place is added through the dialog of its list
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof ControlElementListFragment && ScreensSupport.tab(processus).getView() != null));
            ScreensSupport.clickText(ScreensSupport.tab(processus).getView(), "Add");
            // The add dialog lives in the tab's child fragment manager, not the activity's, under
            // the "AddNewElementDialog" tag.
            DialogFragment dialog = (DialogFragment) ScreensSupport.tab(processus).getChildFragmentManager().findFragmentByTag("AddNewElementDialog");
            View window = dialog.getDialog().getWindow().getDecorView();
            ((EditText) window.findViewById(R.id.editNewElement)).setText("shelf 3");
            // The name is typed in lower case; the stored label checked below is "SHELF 3", so it
            // is upper-cased on the way.
            window.findViewById(R.id.goNextButton).performClick();
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            // The record is finished once the main area is back on the record type list.
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));

            // the new elements wait for the sync, linked to their record, which goes after them
            List<Element> added = ElementDAO.getInstance().findBy(ElementListDAO.getInstance().findById(201L), "Cream");
            // Exactly one "Cream" in element list 201 shows that the add created one element and
            // no duplicate.
            assertEquals(1, added.size());
            Element cream = added.get(0);
            assertEquals("Cream", cream.getLabel());
            assertEquals("dairy", cream.getTag());
            // No server id means the element has not been sent yet.
            assertNull(cream.getIdOnServer());
            assertFalse(cream.getElementSections().isEmpty());
            // One ELEMENT sync parameter for the new element; its record reference leads to the
            // record that uses it.
            List<SynchroParam> waiting = SynchroParamDAO.getInstance().findByParam(SynchroParam.EnumSynchroParamType.ELEMENT, cream.getId());
            assertEquals(1, waiting.size());
            Record record = RecordDAO.getInstance().findById(waiting.get(0).getRecord().getIdOnTablet());
            assertEquals(EnumRecordState.SUCCESS.getId(), record.getState().getId());
            assertEquals(cream.getId(), record.getElement().getId());
            ControlElement shelf = storagePlace(record).getControlElement();
            assertEquals("SHELF 3", shelf.getLabel());
            assertNull(shelf.getIdOnServer());
            // The new storage place has its own CONTROL_ELEMENT sync parameter, just like the
            // element.
            assertEquals(1, SynchroParamDAO.getInstance().findByParam(SynchroParam.EnumSynchroParamType.CONTROL_ELEMENT, shelf.getId()).size());
            // No record is returned as ready to sync, which shows the record is held back while
            // its new elements wait.
            assertTrue(RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet()).isEmpty());
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the first response of the record's first control whose type is named "Storage
     * place". It throws an AssertionError, failing the test, when the record has no such control.
     */
    private static ControlResponse storagePlace(Record record) {
        for (Control control : record.getControls()) {
            if ("Storage place".equals(control.getTypeControl().getName())) {
                // Takes the first response from the iterator; a control with no response would
                // throw NoSuchElementException here.
                return control.getResponses().iterator().next();
            }
        }
        throw new AssertionError("no storage place");
    }
}
