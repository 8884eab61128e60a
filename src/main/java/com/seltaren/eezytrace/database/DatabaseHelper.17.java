package com.seltaren.eezytrace.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.seltaren.eezytrace.models.alert.Alert;
import com.seltaren.eezytrace.models.alert.TabletAlert;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertEventObjectRelation;
import com.seltaren.eezytrace.models.alerts.AlertEventUser;
import com.seltaren.eezytrace.models.alerts.AlertNotificationProfiles;
import com.seltaren.eezytrace.models.alerts.AlertNotifications;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.alerts.AlertSections;
import com.seltaren.eezytrace.models.alerts.AlertSites;
import com.seltaren.eezytrace.models.alerts.AlertStatus;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReason;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReasonSection;
import com.seltaren.eezytrace.models.attendance.Attendance;
import com.seltaren.eezytrace.models.attendance.AttendanceRecord;
import com.seltaren.eezytrace.models.calendar.WorkCalendar;
import com.seltaren.eezytrace.models.calendar.WorkCalendarException;
import com.seltaren.eezytrace.models.calendar.WorkingDay;
import com.seltaren.eezytrace.models.common.ActionCorrective;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.common.RecordState;
import com.seltaren.eezytrace.models.common.TypeAnomalyReason;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.common.TypeZone;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.EezyError;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezytrace.models.core.PasswordInfo;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.ProfileRight;
import com.seltaren.eezytrace.models.core.Right;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.SiteType;
import com.seltaren.eezytrace.models.core.SitesGrouping;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.core.UserRight;
import com.seltaren.eezytrace.models.core.UserSection;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.ctrlElement.ControlElementList;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementAttribute;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.element.ElementListAttribute;
import com.seltaren.eezytrace.models.element.ElementListRelation;
import com.seltaren.eezytrace.models.element.ElementRelation;
import com.seltaren.eezytrace.models.element.ElementSection;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.feedstock.FeedstockSection;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.filter.FilterCondition;
import com.seltaren.eezytrace.models.filter.FilterList;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.ged.NodeSection;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.seltaren.eezytrace.models.intern.TabletSynchroData;
import com.seltaren.eezytrace.models.intern.TabletSynchroDataTablet;
import com.seltaren.eezytrace.models.meals.MealSection;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.printer.PrinterTemplate;
import com.seltaren.eezytrace.models.printer.SectionPrinter;
import com.seltaren.eezytrace.models.printer.SitePrinter;
import com.seltaren.eezytrace.models.printer.TypeRecordPrinterTemplate;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.IngredientUsed;
import com.seltaren.eezytrace.models.recipe.IngredientUsedFile;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.recipe.RecipeProduced;
import com.seltaren.eezytrace.models.recipe.RecipeSection;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.models.record.AnomalySheetReason;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.NCInterneActionCorrectives;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.residual.ResidualSection;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.thing.ThingSection;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventHistory;
import com.seltaren.eezytrace.models.todo.TodoEventProfile;
import com.seltaren.eezytrace.models.todo.TodoEventProfileHistory;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.seltaren.eezytrace.models.todo.TodoProfile;
import com.seltaren.eezytrace.models.todo.TodoSection;
import com.seltaren.eezytrace.models.todo.TodoSite;
import com.seltaren.eezytrace.models.todo.TodoStatus;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordActionCorrectives;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordProfile;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordSections;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite open helper for the app database. createDatabase builds one table per annotated model
 * class, and dataRecoveryMinMaxToleranceColumn moves the single legacy tolerance value into the
 * min and max tolerance columns.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Every call uses createTableIfNotExists, so running this on a database that already has some
     * tables only adds the missing ones. A table that already exists keeps its current columns, so
     * a new field on an existing model is not added here. Any SQLException stops the sequence,
     * leaves the tables created so far in place, and reaches the caller. A new model class needs
     * its own line here, or its table is never created.
     */
    private void createDatabase(ConnectionSource connectionSource) throws SQLException{
        TableUtils.createTableIfNotExists(connectionSource, Client.class);
        TableUtils.createTableIfNotExists(connectionSource, SitesGrouping.class);
        TableUtils.createTableIfNotExists(connectionSource, SiteType.class);
        TableUtils.createTableIfNotExists(connectionSource, Site.class);
        TableUtils.createTableIfNotExists(connectionSource, Tablet.class);
        TableUtils.createTableIfNotExists(connectionSource, Profile.class);
        TableUtils.createTableIfNotExists(connectionSource, User.class);
        TableUtils.createTableIfNotExists(connectionSource, Supplier.class);
        TableUtils.createTableIfNotExists(connectionSource, ElementList.class);
        TableUtils.createTableIfNotExists(connectionSource, Processus.class);
        TableUtils.createTableIfNotExists(connectionSource, TypeRecord.class);
        TableUtils.createTableIfNotExists(connectionSource, TypeRecordProfile.class);
        TableUtils.createTableIfNotExists(connectionSource, TypeControl.class);
        TableUtils.createTableIfNotExists(connectionSource, RecordState.class);
        TableUtils.createTableIfNotExists(connectionSource, Record.class);
        TableUtils.createTableIfNotExists(connectionSource, ControlState.class);
        TableUtils.createTableIfNotExists(connectionSource, Control.class);
        TableUtils.createTableIfNotExists(connectionSource, TypeResponse.class);
        TableUtils.createTableIfNotExists(connectionSource, ControlResponse.class);
        TableUtils.createTableIfNotExists(connectionSource, AnomalySheet.class);
        TableUtils.createTableIfNotExists(connectionSource, TypeAnomalyReason.class);
        TableUtils.createTableIfNotExists(connectionSource, AnomalyReason.class);
        TableUtils.createTableIfNotExists(connectionSource, AnomalyReasonSection.class);
        TableUtils.createTableIfNotExists(connectionSource, AnomalySheetReason.class);
        TableUtils.createTableIfNotExists(connectionSource, TypeZone.class);
        TableUtils.createTableIfNotExists(connectionSource, Zone.class);
        TableUtils.createTableIfNotExists(connectionSource, Frequence.class);
        TableUtils.createTableIfNotExists(connectionSource, Surface.class);
        TableUtils.createTableIfNotExists(connectionSource, Feedstock.class);
        TableUtils.createTableIfNotExists(connectionSource, Meals.class);
        TableUtils.createTableIfNotExists(connectionSource, EezyError.class);
        TableUtils.createTableIfNotExists(connectionSource, Residual.class);
        TableUtils.createTableIfNotExists(connectionSource, Thing.class);
        TableUtils.createTableIfNotExists(connectionSource, ActionCorrective.class);
        TableUtils.createTableIfNotExists(connectionSource, NCInterne.class);
        TableUtils.createTableIfNotExists(connectionSource, NCInterneActionCorrectives.class);
        TableUtils.createTableIfNotExists(connectionSource, TypeRecordActionCorrectives.class);
        TableUtils.createTableIfNotExists(connectionSource, Element.class);
        TableUtils.createTableIfNotExists(connectionSource, ControlElementList.class);
        TableUtils.createTableIfNotExists(connectionSource, ControlElement.class);
        TableUtils.createTableIfNotExists(connectionSource, Section.class);
        TableUtils.createTableIfNotExists(connectionSource, UserSection.class);
        TableUtils.createTableIfNotExists(connectionSource, TypeRecordSections.class);
        TableUtils.createTableIfNotExists(connectionSource, Icon.class);
        TableUtils.createTableIfNotExists(connectionSource, Alert.class);
        TableUtils.createTableIfNotExists(connectionSource, TabletAlert.class);
        TableUtils.createTableIfNotExists(connectionSource, Right.class);
        TableUtils.createTableIfNotExists(connectionSource, ProfileRight.class);
        TableUtils.createTableIfNotExists(connectionSource, UserRight.class);
        TableUtils.createTableIfNotExists(connectionSource, FeedstockSection.class);
        TableUtils.createTableIfNotExists(connectionSource, MealSection.class);
        TableUtils.createTableIfNotExists(connectionSource, ResidualSection.class);
        TableUtils.createTableIfNotExists(connectionSource, ThingSection.class);
        TableUtils.createTableIfNotExists(connectionSource, File.class);
        TableUtils.createTableIfNotExists(connectionSource, PasswordInfo.class);
        TableUtils.createTableIfNotExists(connectionSource, FilterCondition.class);
        TableUtils.createTableIfNotExists(connectionSource, Filter.class);
        TableUtils.createTableIfNotExists(connectionSource, FilterList.class);
        TableUtils.createTableIfNotExists(connectionSource, ProductTracking.class);
        TableUtils.createTableIfNotExists(connectionSource, Node.class);
        TableUtils.createTableIfNotExists(connectionSource, TypeAction.class);
        TableUtils.createTableIfNotExists(connectionSource, WorkCalendar.class);
        TableUtils.createTableIfNotExists(connectionSource, WorkCalendarException.class);
        TableUtils.createTableIfNotExists(connectionSource, WorkingDay.class);
        TableUtils.createTableIfNotExists(connectionSource, SitePrinter.class);
        TableUtils.createTableIfNotExists(connectionSource, SectionPrinter.class);
        TableUtils.createTableIfNotExists(connectionSource, PrinterTemplate.class);
        TableUtils.createTableIfNotExists(connectionSource, TypeRecordPrinterTemplate.class);
        TableUtils.createTableIfNotExists(connectionSource, SynchroParam.class);
        TableUtils.createTableIfNotExists(connectionSource, AlertEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, AlertEventUser.class);
        TableUtils.createTableIfNotExists(connectionSource, AlertNotificationProfiles.class);
        TableUtils.createTableIfNotExists(connectionSource, AlertParam.class);
        TableUtils.createTableIfNotExists(connectionSource, AlertSections.class);
        TableUtils.createTableIfNotExists(connectionSource, AlertSites.class);

        TableUtils.createTableIfNotExists(connectionSource, AlertNotifications.class);
        TableUtils.createTableIfNotExists(connectionSource, AlertStatus.class);
        TableUtils.createTableIfNotExists(connectionSource, NodeSection.class);

        TableUtils.createTableIfNotExists(connectionSource, AlertEventObjectRelation.class);

        TableUtils.createTableIfNotExists(connectionSource, Todo.class);
        TableUtils.createTableIfNotExists(connectionSource, TodoProfile.class);
        TableUtils.createTableIfNotExists(connectionSource, TodoSection.class);
        TableUtils.createTableIfNotExists(connectionSource, TodoSite.class);
        TableUtils.createTableIfNotExists(connectionSource, TodoStatus.class);

        TableUtils.createTableIfNotExists(connectionSource, TodoEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, TodoEventProfile.class);
        TableUtils.createTableIfNotExists(connectionSource, TodoEventHistory.class);
        TableUtils.createTableIfNotExists(connectionSource, TodoEventRecord.class);
        TableUtils.createTableIfNotExists(connectionSource, TodoEventProfileHistory.class);

        TableUtils.createTableIfNotExists(connectionSource, ElementSection.class);

        TableUtils.createTableIfNotExists(connectionSource, TabletSynchroDataTablet.class);
        TableUtils.createTableIfNotExists(connectionSource, TabletSynchroData.class);

        TableUtils.createTableIfNotExists(connectionSource, Recipe.class);
        TableUtils.createTableIfNotExists(connectionSource, Ingredient.class);
        TableUtils.createTableIfNotExists(connectionSource, RecipeSection.class);
        TableUtils.createTableIfNotExists(connectionSource, RecipeProduced.class);
        TableUtils.createTableIfNotExists(connectionSource, IngredientUsed.class);

        TableUtils.createTableIfNotExists(connectionSource, ElementListRelation.class);
        TableUtils.createTableIfNotExists(connectionSource, ElementListAttribute.class);

        TableUtils.createTableIfNotExists(connectionSource, ElementRelation.class);
        TableUtils.createTableIfNotExists(connectionSource, ElementAttribute.class);

        TableUtils.createTableIfNotExists(connectionSource, Attendance.class);
        TableUtils.createTableIfNotExists(connectionSource, AttendanceRecord.class);
        // Add new entity tables at the end so that the existing calls keep running in their
        // current order.
        TableUtils.createTableIfNotExists(connectionSource, IngredientUsedFile.class);
    }

    /**
     * Copies the old "tolerance" value into the "min_tolerance" and "max_tolerance" columns,
     * depending on which of the min and max value columns are set.
     */
    private void dataRecoveryMinMaxToleranceColumn(SQLiteDatabase db, String columId, String tableName, String maxValueColumnName, String minValueColumnName)
    {
        // Precondition: tableName must have the columns tolerance, columId, maxValueColumnName and
        // minValueColumnName, plus min_tolerance and max_tolerance. getColumnIndex returns -1 for
        // an absent column, and reading index -1 throws. tableName and columId are concatenated
        // into SQL, so they must be plain identifiers, not user input.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " where tolerance is not null", null);

        // On an empty result no row is touched, and the cursor is still closed below.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int indexOfToleranceColumn = cursor.getColumnIndex("tolerance");
            int indexOfMaxValueColumn = cursor.getColumnIndex(maxValueColumnName);
            int indexOfMinValueColumn = cursor.getColumnIndex(minValueColumnName);
            // The updates below never write the tolerance column, so changing rows while this
            // cursor is open does not change which rows the "tolerance is not null" query selects.
            while (!cursor.isAfterLast()) {
                if(!cursor.isNull(indexOfToleranceColumn)) {
                    Double tolerance = cursor.getDouble(indexOfToleranceColumn);
                    ContentValues cv = new ContentValues();
                    int indexOfidColumn = cursor.getColumnIndex(columId);
                    // The id is read as an int, so the WHERE argument is the int value widened and
                    // turned to text.
                    Integer idOnTablet = cursor.getInt(indexOfidColumn);
                    // Only when neither bound is set does one update copy tolerance into both
                    // columns. Example: tolerance 0.5 with min and max null gives min_tolerance
                    // 0.5 and max_tolerance 0.5. When only one bound is set, the other tolerance
                    // column is left as it was.
                    if (cursor.isNull(indexOfMaxValueColumn) && cursor.isNull(indexOfMinValueColumn)) {
                        cv.put("min_tolerance", tolerance);
                        cv.put("max_tolerance", tolerance);
                        // Rows are matched by the id read from columId, so every row sharing that
                        // id value gets the same tolerance columns.
                        db.update(tableName, cv, columId + "=?", new String[]{Long.toString(idOnTablet)});
                    }
                    // cv is reused, not reset, so when both min and max value columns are set,
                    // this update writes min_tolerance and the next one writes both keys again.
                    // Example: tolerance 2.0, min 5, max 10 gives two updates, and both
                    // min_tolerance and max_tolerance end at 2.0.
                    if (!cursor.isNull(indexOfMinValueColumn)) {
                        cv.put("min_tolerance", tolerance);
                        db.update(tableName, cv, columId + "=?", new String[]{Long.toString(idOnTablet)});
                    }
                    // A max value alone copies tolerance into max_tolerance only. Example:
                    // tolerance 1.5, min null, max 8 leaves min_tolerance untouched and sets
                    // max_tolerance to 1.5.
                    if (!cursor.isNull(indexOfMaxValueColumn)) {
                        cv.put("max_tolerance", tolerance);
                        db.update(tableName, cv, columId + "=?", new String[]{Long.toString(idOnTablet)});
                    }
                }
                cursor.moveToNext();
            }
        }
        // This close is reached on both the empty and non-empty paths. An exception thrown from an
        // update skips it.
        cursor.close();
    }

}
