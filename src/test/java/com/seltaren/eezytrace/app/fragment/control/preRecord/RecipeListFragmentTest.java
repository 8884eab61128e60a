/*
 * Runs three Robolectric tests of recipe production on a large landscape screen, each against its
 * own stub server that is stopped in a finally block. The first walks the whole flow inline:
 * recipe, quantity pad, scaled ingredients, batch number, use-by date, and then a recipe check
 * ending on the summary screen. The other two reach the "Diced beef" picture strip through
 * openDicedBeefPictures and then work directly on its IngredientMediasListAdapter. One checks that
 * recycled cells drop the click they had before. The other checks that a delete confirmed in the
 * alert removes a cell. Results are read back through the DAOs and the record's controls.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.IngredientMediasListAdapter;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.app.fragment.control.AddMoreDayFragment;
import com.seltaren.eezytrace.app.fragment.control.IngredientsListFragment;
import com.seltaren.eezytrace.app.fragment.control.NumericQuantityRecipeFragment;
import com.seltaren.eezytrace.app.fragment.control.ValidationRecipeFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.widget.ActionsIngredients;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.database.dao.recipe.RecipeProducedDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.recipe.IngredientUsed;
import com.seltaren.eezytrace.models.recipe.RecipeProduced;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/**
 * The manager produces 4 portions of the recipe "Beef stew" (from the parameters): picks the
 * recipe, types the quantity, sees the ingredients scaled to it, gives the batch of one, picks the
 * use-by date and finishes; the recipe produced, with the ingredient used, follows its record.
 * A picture slot added after the ingredient's four can be scrolled to, and a blank slot shown in a
 * reused cell keeps no click of the picture that the cell showed before. Deleting one of five
 * pictures leaves no cell for it.
 * A recipe check ends on the summary screen, whose control keeps the record's earliest date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class RecipeListFragmentTest {

    @Test
    public void producesARecipeWithItsIngredients() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Production", "Recipe production");
            // Waits until the recipe list holds rows, because clickRow needs the row to be loaded.
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof RecipeListFragment && ((ListFragment) ScreensSupport.tab(processus)).getListView().getCount() > 0));
            ScreensSupport.clickRow(((ListFragment) ScreensSupport.tab(processus)).getListView(), "Beef stew");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");

            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof NumericQuantityRecipeFragment && ScreensSupport.tab(processus).getView() != null));
            // Types the portion count on the numeric pad; the same 4 is checked later as the
            // produced quantity.
            ScreensSupport.typeOnPad(processus, ScreensSupport.tab(processus).getView(), "4");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            StartApp.follow(processus);
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof IngredientsListFragment && ScreensSupport.tab(processus).getView() != null));
            View ingredients = ScreensSupport.tab(processus).getView();
            // The ingredient list already shows 0.8 kg for the typed quantity, the same amount
            // checked later as the beef's final quantity.
            assertTrue(ScreensSupport.texts(ingredients).contains("0.8 kg"));
            ScreensSupport.clickItem(ingredients.findViewById(R.id.ingredients_listview), "Diced beef");
            // Tapping the ingredient opens its form as a dialog fragment under the
            // "MultiFragmentDialogIngredients" tag; the test waits for it before reading it.
            assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("MultiFragmentDialogIngredients") != null));
            StartApp.follow(processus);
            // The form's views are reached through the dialog window's decor view, since they are
            // not in the activity's view tree.
            View form = ((DialogFragment) processus.getFragmentManager().findFragmentByTag("MultiFragmentDialogIngredients")).getDialog().getWindow().getDecorView();
            assertTrue(ScreensSupport.texts(form).contains("Diced beef"));
            RecyclerView pictures = (RecyclerView) form.findViewById(R.id.horizontal_medias_list);
            ((IngredientMediasListAdapter) pictures.getAdapter()).addControlResponse(null, 4);
            // A blank slot was added at position 4, just after positions 0 to 3.
            StartApp.follow(processus);
            // Scrolling ten widths is more than the content holds; RecyclerView stops at its end,
            // which brings the last slot into view.
            pictures.scrollBy(pictures.getWidth() * 10, 0);
            // A view holder for position 4 exists only if that slot was laid out, so the added
            // slot can be reached by scrolling.
            assertTrue(pictures.findViewHolderForAdapterPosition(4) != null);
            form.findViewById(R.id.addBatchNumber).performClick();
            EditText lot = (EditText) form.findViewById(R.id.lot_number_edittext);
            lot.setText("LOT-42");
            // The Done editor action is sent after setting the text so the form takes the lot
            // number; "LOT-42" is checked later on the ingredient used.
            lot.onEditorAction(EditorInfo.IME_ACTION_DONE);
            form.findViewById(R.id.closeButton).performClick();
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof AddMoreDayFragment && ScreensSupport.tab(processus).getView() != null));
            // The day-plus-three button sets the use-by date that is checked against the open date
            // plus three days.
            ScreensSupport.tab(processus).getView().findViewById(R.id.dateDayAdd3).performClick();
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));
            StartApp.follow(processus);

            // the recipe produced follows its record, which waits for the sync
            List<RecipeProduced> produced = RecipeProducedDAO.getInstance().findAll();
            assertEquals(1, produced.size());
            RecipeProduced stew = produced.get(0);
            assertEquals("Beef stew", stew.getLabel());
            assertEquals(4, stew.getQuantity());
            // Date.getDate gives only the day of the month; for example, a batch opened on the
            // 30th of a 30-day month should have a use-by day of 3.
            assertEquals(FormaterHelper.getNextDays(stew.getDateOpen(), 3).getDate(), stew.getDlc().getDate());
            assertEquals(1, stew.getIngredientsUsed().size());
            IngredientUsed beef = stew.getIngredientsUsed().iterator().next();
            assertEquals("LOT-42", beef.getBatchNumber());
            // The quantity is a floating-point number, so it is compared with a 0.001 tolerance.
            assertEquals(0.8, beef.getQuantityFinal(), 0.001);
            List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
            // The newest record is taken as the last of the records still to sync, up to 10 of
            // them.
            Record recipeRecord = records.get(records.size() - 1);
            assertEquals(stew.getRecipeRecord().getIdOnTablet(), recipeRecord.getIdOnTablet());
            assertEquals(EnumRecordState.SUCCESS.getId(), recipeRecord.getState().getId());

            // a recipe checked on its summary screen keeps the earliest date of its record
            ScreensSupport.openTypeRecord(processus, "Recipe check");
            ScreensSupport.chooseElement(processus, "Beef stew");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof AddMoreDayFragment && ScreensSupport.tab(processus).getView() != null));
            ScreensSupport.tab(processus).getView().findViewById(R.id.dateDayAdd3).performClick();
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof ValidationRecipeFragment && ScreensSupport.tab(processus).getView() != null));
            StartApp.follow(processus);
            // The summary text is read before Finish, while the summary screen is still the tab.
            String summary = ScreensSupport.texts(ScreensSupport.tab(processus).getView());
            assertTrue(summary.contains("Beef stew"));
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));
            StartApp.follow(processus);
            // The size of the earlier list plus one is passed to pick the record added by this
            // check.
            Record checked = ScreensSupport.recordToSynchronize(records.size() + 1);
            assertEquals("Recipe check", checked.getTypeRecord().getName());
            assertEquals(EnumRecordState.SUCCESS.getId(), checked.getState().getId());
            Date useBy = ScreensSupport.control(checked, "Use-by date").getResponses().iterator().next().getDateResponse();
            // below the element row the summary shows both controls: the use-by date and the validation
            String shortUseBy = FormaterHelper.getShortDate(processus, useBy);
            // The element row is followed by the same short date twice, once for each control.
            assertTrue(summary, summary.contains("Beef stew\n" + shortUseBy + "\n" + shortUseBy + "\n"));
            Control validation = ScreensSupport.control(checked, "Validation");
            assertEquals(EnumControlState.SUCCESS.getId(), validation.getState().getId());
            // The validation's text response holds the same short date that the use-by date shows.
            assertEquals(FormaterHelper.getShortDate(processus, useBy), validation.getResponses().iterator().next().getTextResponse());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aBlankPictureSlotKeepsNoClickFromThePictureItsCellShowedBefore() throws Exception {
        // Each test starts its own stub server, so no state from another test reaches it.
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            RecyclerView pictures = openDicedBeefPictures(processus);
            IngredientMediasListAdapter adapter = (IngredientMediasListAdapter) pictures.getAdapter();
            // the first slot shows a picture, and the blank slots after it need scrolling
            ControlResponse photo = new ControlResponse();
            photo.setFile(new File());
            photo.getFile().setPath("photo.jpg");
            adapter.addControlResponse(photo, 0);
            // Blank slots 4 to 39 make the strip far wider than the screen, so scrolling reuses
            // the cells that showed earlier slots.
            for (int i = 4; i < 40; i++) {
                adapter.addControlResponse(null, i);
            }
            StartApp.follow(processus);
            // Twenty widths reaches the end of the strip; follow runs before and after so that the
            // layout is done before the children are read.
            pictures.scrollBy(pictures.getWidth() * 20, 0);
            StartApp.follow(processus);
            // Every attached child must lack a click listener, including any cell that showed the
            // picture before it was reused.
            for (int i = 0; i < pictures.getChildCount(); i++) {
                assertFalse(pictures.getChildAt(i).hasOnClickListeners());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void deletingOneOfFivePicturesLeavesNoCellForIt() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            RecyclerView pictures = openDicedBeefPictures(processus);
            View actions = pictures;
            // Climbs the view parents to the ActionsIngredients widget that holds the record; the
            // loop depends on the strip having such an ancestor.
            while (!(actions instanceof ActionsIngredients)) {
                actions = (View) actions.getParent();
            }
            // five pictures taken for the ingredient, as the camera stores them, then shown again
            Control control = ((ActionsIngredients) actions).getRecord().getControlsByPhase(EnumPhaseTypeControl.CONTROL).get(0);
            for (int i = 0; i < 5; i++) {
                // Each call stores one more photo response in the control, five in all, with a
                // one-byte array as the picture data.
                ControlHelper.createOrUpdateResponse(control, null, TypeResponse.EnumTypeResponse.PHOTO, new byte[] {1});
            }
            ControlViewBean shown = new ControlViewBean();
            shown.fill(control);
            ((ActionsIngredients) actions).setCurrentControl(shown);
            StartApp.follow(processus);
            // One cell for each of the five stored photos.
            assertEquals(5, pictures.getAdapter().getItemCount());
            // the first is deleted
            pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ingredient_img).performLongClick();
            // The long click asks for confirmation; the positive button of the latest alert
            // confirms the delete.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            StartApp.follow(processus);
            // The adapter now counts four items, so no cell is left for the deleted picture.
            assertEquals(4, pictures.getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }

    /** Starts "Beef stew" with a quantity of 4 and opens its "Diced beef" ingredient: returns the ingredient's picture strip. */
    private static RecyclerView openDicedBeefPictures(ProcessusActivity processus) throws Exception {
        ScreensSupport.openProcessusAndTypeRecord(processus, "Production", "Recipe production");
        // The list must have rows before the recipe row can be clicked.
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof RecipeListFragment && ((ListFragment) ScreensSupport.tab(processus)).getListView().getCount() > 0));
        ScreensSupport.clickRow(((ListFragment) ScreensSupport.tab(processus)).getListView(), "Beef stew");
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof NumericQuantityRecipeFragment && ScreensSupport.tab(processus).getView() != null));
        // The quantity 4 gives the same scaled ingredients as in the full scenario.
        ScreensSupport.typeOnPad(processus, ScreensSupport.tab(processus).getView(), "4");
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
        StartApp.follow(processus);
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof IngredientsListFragment && ScreensSupport.tab(processus).getView() != null));
        ScreensSupport.clickItem(ScreensSupport.tab(processus).getView().findViewById(R.id.ingredients_listview), "Diced beef");
        assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("MultiFragmentDialogIngredients") != null));
        // follow runs after the dialog is found so its window holds the built form before it is
        // read.
        StartApp.follow(processus);
        View form = ((DialogFragment) processus.getFragmentManager().findFragmentByTag("MultiFragmentDialogIngredients")).getDialog().getWindow().getDecorView();
        return (RecyclerView) form.findViewById(R.id.horizontal_medias_list);
    }
}
