package com.seltaren.eezytrace.database;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.MultiProductFlavorsHelper;
import com.seltaren.eezytrace.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import java.sql.SQLException;
import com.seltaren.eezytrace.models.alert.Alert;
import com.seltaren.eezytrace.models.alert.TabletAlert;
import com.seltaren.eezytrace.models.core.ProfileRight;
import com.seltaren.eezytrace.models.core.Right;
import com.seltaren.eezytrace.models.core.UserRight;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.feedstock.FeedstockSection;
import com.seltaren.eezytrace.models.meals.MealSection;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.NCInterneActionCorrectives;
import com.seltaren.eezytrace.models.residual.ResidualSection;
import com.seltaren.eezytrace.models.thing.ThingSection;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.j256.ormlite.table.TableUtils;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.PasswordInfo;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.filter.FilterCondition;
import com.seltaren.eezytrace.models.filter.FilterList;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.models.calendar.WorkCalendar;
import com.seltaren.eezytrace.models.calendar.WorkCalendarException;
import com.seltaren.eezytrace.models.calendar.WorkingDay;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import android.content.ContentValues;
import android.database.Cursor;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import java.util.UUID;
import com.seltaren.eezytrace.common.enums.EnumTypeFile;
import com.seltaren.eezytrace.common.enums.EnumAttendanceState;
import com.seltaren.eezytrace.app.helper.FixHelper;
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
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.SiteType;
import com.seltaren.eezytrace.models.core.SitesGrouping;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.core.UserSection;
import com.seltaren.eezytrace.models.ctrlElement.ControlElementList;
import com.seltaren.eezytrace.models.element.ElementAttribute;
import com.seltaren.eezytrace.models.element.ElementListAttribute;
import com.seltaren.eezytrace.models.element.ElementListRelation;
import com.seltaren.eezytrace.models.element.ElementRelation;
import com.seltaren.eezytrace.models.element.ElementSection;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.ged.NodeSection;
import com.seltaren.eezytrace.models.intern.TabletSynchroData;
import com.seltaren.eezytrace.models.intern.TabletSynchroDataTablet;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.printer.PrinterTemplate;
import com.seltaren.eezytrace.models.printer.SectionPrinter;
import com.seltaren.eezytrace.models.printer.SitePrinter;
import com.seltaren.eezytrace.models.printer.TypeRecordPrinterTemplate;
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
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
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
import com.seltaren.eezytrace.models.typeRecord.TypeRecordActionCorrectives;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordProfile;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordSections;
import com.seltaren.eezytrace.models.zone.Surface;

/**
 * ORMLite open helper for the app database. createDatabase builds one table per annotated model
 * class, and dataRecoveryMinMaxToleranceColumn moves the single legacy tolerance value into the
 * min and max tolerance columns.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	/**
	 * SQLiteOpenHelper compares this value with the version stored in the file. A new file gets
	 * onCreate, and a lower stored value gets onUpgrade(stored, 160).
	 */
	private static final int DATABASE_VERSION = 160;
	private static final Logger mLogger = Logger.getLogger( DatabaseHelper.class );

	public DatabaseHelper(Context context)
	{
		// The file location is fixed when the helper is built, so changing the external flag later
		// does not affect an existing helper. getBDDName dereferences
		// EezyTraceApplication.getInstance(), so an application instance must exist before this
		// constructor runs.
		super( context, getBDDName(), null, DATABASE_VERSION );
	}

	public static String getBDDName()
	{
		// When the external flag is set, the file sits at the root of external storage. Otherwise
		// the bare name places it in the app's private database directory. Both branches use the
		// same file name, so flipping the flag opens a separate database file rather than moving
		// the existing one.
		return EezyTraceApplication.getInstance().isExternalBDD() ? Environment.getExternalStorageDirectory().getPath()
		    + "/" + MultiProductFlavorsHelper.getDatabaseName() : MultiProductFlavorsHelper.getDatabaseName();
	}

	@Override
	public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource)
	{
		// db.getVersion() still reports 0 here, since SQLiteOpenHelper writes the version only
		// after onCreate returns.
		mLogger.debug( "Creation of the database, readOnly : " + db.isReadOnly() + ", version : " + db.getVersion()
		    + ", path : " + db.getPath() );
		try
		{
			mLogger.debug( "onCreate" );
			createDatabase( connectionSource );
		}
		catch (SQLException e)
		{
			// This PlatformException only carries code 20 into the log. The thrown exception wraps
			// the original SQLException instead.
			PlatformException pe = new PlatformException( CodeException.DATABASE_STANDARD, "Can't create database",
			    e );
			mLogger.error( "Can't create database", pe );
			// The exception is rethrown unchecked because onCreate cannot declare SQLException.
			// SQLiteOpenHelper then rolls back the creation transaction and leaves the stored
			// version at 0, so the next open calls onCreate again.
			throw new RuntimeException( e );
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
	    int newVersion)
	{

		// Besides skipping a non-increasing range, this check ends the pass-through recursion:
		// once the advanced oldVersion reaches newVersion, the nested call returns without doing
		// any work. For example, a database at 44 going to 160 enters case 44 and calls
		// onUpgrade(45, 160). Case 45 then calls onUpgrade(46, 160), which runs the version 46
		// step.
		if (newVersion <= oldVersion)
		{
			return;
		}
		try
		{

			// Each step runs only the update for the current version; versions without
			// their own update step just move on to the next version
			switch (oldVersion)
			{

				case 1:
					// Each step receives the version it handles as oldVersion. Inside a
					// pass-through recursion that is the advanced value, not the version stored in
					// the file.
					updateFromVersion1( db, connectionSource, oldVersion, newVersion );
					break;
				case 2:
					updateFromVersion2( db, connectionSource, oldVersion, newVersion );
					break;
				case 3:
					updateFromVersion3( db, connectionSource, oldVersion, newVersion );
					break;
				case 4:
					updateFromVersion4( db, connectionSource, oldVersion, newVersion );
					break;
				case 5:
					updateFromVersion5( db, connectionSource, oldVersion, newVersion );
					break;
				case 6:
					onUpgrade( db, connectionSource, oldVersion + 1, newVersion );
					break;
				case 7:
					updateFromVersion7( db, connectionSource, oldVersion, newVersion );
					break;
				case 8:
					updateFromVersion8( db, connectionSource, oldVersion, newVersion );
					break;
				case 9:
					updateFromVersion9( db, connectionSource, oldVersion, newVersion );
					break;
				case 10:
					updateFromVersion10( db, connectionSource, oldVersion, newVersion );
					break;
				case 11:
					updateFromVersion11( db, connectionSource, oldVersion, newVersion );
					break;
				case 12:
					updateFromVersion12( db, connectionSource, oldVersion, newVersion );
					break;
				case 13:
					updateFromVersion13( db, connectionSource, oldVersion, newVersion );
					break;
				case 14:
					updateFromVersion14( db, connectionSource, oldVersion, newVersion );
					break;
				case 15:
					updateFromVersion15( db, connectionSource, oldVersion, newVersion );
					break;
				case 16:
					updateFromVersion16( db, connectionSource, oldVersion, newVersion );
					break;
				case 17:
					updateFromVersion17( db, connectionSource, oldVersion, newVersion );
					break;
				case 18:
					updateFromVersion18( db, connectionSource, oldVersion, newVersion );
					break;
				case 19:
					updateFromVersion19( db, connectionSource, oldVersion, newVersion );
					break;
				case 20:
					updateFromVersion20( db, connectionSource, oldVersion, newVersion );
					break;
				case 21:
					updateFromVersion21( db, connectionSource, oldVersion, newVersion );
					break;
				case 22:
					updateFromVersion22( db, connectionSource, oldVersion, newVersion );
					break;
				case 23:
					updateFromVersion23( db, connectionSource, oldVersion, newVersion );
					break;
				case 24:
					updateFromVersion24( db, connectionSource, oldVersion, newVersion );
					break;
				case 25:
					updateFromVersion25( db, connectionSource, oldVersion, newVersion );
					break;
				case 26:
					updateFromVersion26( db, connectionSource, oldVersion, newVersion );
					break;
				case 27:
					updateFromVersion27( db, connectionSource, oldVersion, newVersion );
					break;
				case 28:
					updateFromVersion28( db, connectionSource, oldVersion, newVersion );
					break;
				case 29:
					updateFromVersion29( db, connectionSource, oldVersion, newVersion );
					break;
				case 30:
					updateFromVersion30( db, connectionSource, oldVersion, newVersion );
					break;
				case 31:
					updateFromVersion31( db, connectionSource, oldVersion, newVersion );
					break;
				case 32:
					updateFromVersion32( db, connectionSource, oldVersion, newVersion );
					break;
				case 33:
					updateFromVersion33( db, connectionSource, oldVersion, newVersion );
					break;
				case 34:
					updateFromVersion34( db, connectionSource, oldVersion, newVersion );
					break;
				case 35:
					updateFromVersion35( db, connectionSource, oldVersion, newVersion );
					break;
				case 36:
					updateFromVersion36( db, connectionSource, oldVersion, newVersion );
					break;
				case 37:
					updateFromVersion37( db, connectionSource, oldVersion, newVersion );
					break;
				case 38:
					updateFromVersion38( db, connectionSource, oldVersion, newVersion );
					break;
				case 39:
					updateFromVersion39( db, connectionSource, oldVersion, newVersion );
					break;
				case 40:
					updateFromVersion40( db, connectionSource, oldVersion, newVersion );
					break;
				case 41:
					updateFromVersion41( db, connectionSource, oldVersion, newVersion );
					break;
				case 42:
					updateFromVersion42( db, connectionSource, oldVersion, newVersion );
					break;
				case 43:
					updateFromVersion43( db, connectionSource, oldVersion, newVersion );
					break;
				case 44:
				case 45:
					onUpgrade( db, connectionSource, oldVersion + 1, newVersion );
					break;
				case 46:
					updateFromVersion46( db, connectionSource, oldVersion, newVersion );
					break;
				case 47:
					updateFromVersion47( db, connectionSource, oldVersion, newVersion );
					break;
				case 48:
					updateFromVersion48( db, connectionSource, oldVersion, newVersion );
					break;
				case 49:
					updateFromVersion49( db, connectionSource, oldVersion, newVersion );
					break;
				case 50:
				case 51:
				case 52:
					onUpgrade( db, connectionSource, oldVersion + 1, newVersion );
					break;
				case 53:
					updateFromVersion53( db, connectionSource, oldVersion, newVersion );
					break;
				case 54:
					updateFromVersion54( db, connectionSource, oldVersion, newVersion );
					break;
				case 55:
					updateFromVersion55( db, connectionSource, oldVersion, newVersion );
					break;
				case 56:
					updateFromVersion56( db, connectionSource, oldVersion, newVersion );
					break;
				case 57:
					updateFromVersion57( db, connectionSource, oldVersion, newVersion );
					break;
				case 58:
					updateFromVersion58( db, connectionSource, oldVersion, newVersion );
					break;
				case 59:
					updateFromVersion59( db, connectionSource, oldVersion, newVersion );
					break;
				case 60:
					updateFromVersion60( db, connectionSource, oldVersion, newVersion );
					break;
				case 61:
					updateFromVersion61( db, connectionSource, oldVersion, newVersion );
					break;
				case 62:
					updateFromVersion62( db, connectionSource, oldVersion, newVersion );
					break;
				case 63:
					updateFromVersion63( db, connectionSource, oldVersion, newVersion );
					break;
				case 64:
					updateFromVersion64( db, connectionSource, oldVersion, newVersion );
					break;
				case 65:
					updateFromVersion65( db, connectionSource, oldVersion, newVersion );
					break;
				case 66:
					updateFromVersion66( db, connectionSource, oldVersion, newVersion );
					break;
				case 67:
					updateFromVersion67( db, connectionSource, oldVersion, newVersion );
					break;
				case 68:
					updateFromVersion68( db, connectionSource, oldVersion, newVersion );
					break;
				case 69:
					updateFromVersion69( db, connectionSource, oldVersion, newVersion );
					break;
				case 70:
					updateFromVersion70( db, connectionSource, oldVersion, newVersion );
					break;
				case 71:
					updateFromVersion71( db, connectionSource, oldVersion, newVersion );
					break;
				case 72:
					updateFromVersion72( db, connectionSource, oldVersion, newVersion );
					break;
				case 73:
					updateFromVersion73( db, connectionSource, oldVersion, newVersion );
					break;
				case 74:
					updateFromVersion74( db, connectionSource, oldVersion, newVersion );
					break;
				case 75:
					updateFromVersion75( db, connectionSource, oldVersion, newVersion );
					break;
				case 76:
					updateFromVersion76( db, connectionSource, oldVersion, newVersion );
					break;
				case 77:
					onUpgrade( db, connectionSource, oldVersion + 1, newVersion );
					break;
				case 78:
					updateFromVersion78( db, connectionSource, oldVersion, newVersion );
					break;
				case 79:
					updateFromVersion79( db, connectionSource, oldVersion, newVersion );
					break;
				case 80:
					updateFromVersion80( db, connectionSource, oldVersion, newVersion );
					break;
				case 81:
					updateFromVersion81( db, connectionSource, oldVersion, newVersion );
					break;
				case 82:
					updateFromVersion82( db, connectionSource, oldVersion, newVersion );
					break;
				case 83:
					updateFromVersion83( db, connectionSource, oldVersion, newVersion );
					break;
				case 84:
					updateFromVersion84( db, connectionSource, oldVersion, newVersion );
					break;
				case 85:
					updateFromVersion85( db, connectionSource, oldVersion, newVersion );
					break;
				case 86:
					updateFromVersion86( db, connectionSource, oldVersion, newVersion );
					break;
				case 87:
					updateFromVersion87( db, connectionSource, oldVersion, newVersion );
					break;
				case 88:
					updateFromVersion88( db, connectionSource, oldVersion, newVersion );
					break;
				case 89:
					updateFromVersion89( db, connectionSource, oldVersion, newVersion );
					break;
				case 90:
					updateFromVersion90( db, connectionSource, oldVersion, newVersion );
					break;
				case 91:
					updateFromVersion91( db, connectionSource, oldVersion, newVersion );
					break;
				case 92:
					updateFromVersion92( db, connectionSource, oldVersion, newVersion );
					break;
				case 93:
					updateFromVersion93( db, connectionSource, oldVersion, newVersion );
					break;
				case 94:
					updateFromVersion94( db, connectionSource, oldVersion, newVersion );
					break;
				case 95:
					updateFromVersion95( db, connectionSource, oldVersion, newVersion );
					break;
				case 96:
					updateFromVersion96( db, connectionSource, oldVersion, newVersion );
					break;
				case 97:
					updateFromVersion97( db, connectionSource, oldVersion, newVersion );
					break;
				case 98:
					updateFromVersion98( db, connectionSource, oldVersion, newVersion );
					break;
				case 99:
					updateFromVersion99( db, connectionSource, oldVersion, newVersion );
					break;
				case 100:
					updateFromVersion100( db, connectionSource, oldVersion, newVersion );
					break;
				case 101:
					updateFromVersion101( db, connectionSource, oldVersion, newVersion );
					break;
				case 102:
					updateFromVersion102( db, connectionSource, oldVersion, newVersion );
					break;
				case 103:
					updateFromVersion103( db, connectionSource, oldVersion, newVersion );
					break;
				case 104:
					updateFromVersion104( db, connectionSource, oldVersion, newVersion );
					break;
				case 105:
					updateFromVersion105( db, connectionSource, oldVersion, newVersion );
					break;
				case 106:
					updateFromVersion106( db, connectionSource, oldVersion, newVersion );
					break;
				case 107:
					updateFromVersion107( db, connectionSource, oldVersion, newVersion );
					break;
				case 108:
					updateFromVersion108( db, connectionSource, oldVersion, newVersion );
					break;
				case 109:
					updateFromVersion109( db, connectionSource, oldVersion, newVersion );
					break;
				case 110:
					updateFromVersion110( db, connectionSource, oldVersion, newVersion );
					break;
				case 111:
					updateFromVersion111( db, connectionSource, oldVersion, newVersion );
					break;
				case 112:
					updateFromVersion112( db, connectionSource, oldVersion, newVersion );
					break;
				case 113:
					updateFromVersion113( db, connectionSource, oldVersion, newVersion );
					break;
				case 114:
					updateFromVersion114( db, connectionSource, oldVersion, newVersion );
					break;
				case 115:
					updateFromVersion115( db, connectionSource, oldVersion, newVersion );
					break;
				case 116:
					updateFromVersion116( db, connectionSource, oldVersion, newVersion );
					break;
				case 117:
					updateFromVersion117( db, connectionSource, oldVersion, newVersion );
					break;
				case 118:
					updateFromVersion118( db, connectionSource, oldVersion, newVersion );
					break;
				case 119:
					updateFromVersion119( db, connectionSource, oldVersion, newVersion );
					break;
				case 120:
					updateFromVersion120( db, connectionSource, oldVersion, newVersion );
					break;
				case 121:
					updateFromVersion121( db, connectionSource, oldVersion, newVersion );
					break;
				case 122:
					updateFromVersion122( db, connectionSource, oldVersion, newVersion );
					break;
				case 123:
					updateFromVersion123( db, connectionSource, oldVersion, newVersion );
					break;
				case 124:
					updateFromVersion124( db, connectionSource, oldVersion, newVersion );
					break;
				case 125:
					updateFromVersion125( db, connectionSource, oldVersion, newVersion );
					break;
				case 126:
					updateFromVersion126( db, connectionSource, oldVersion, newVersion );
					break;
				case 127:
					updateFromVersion127( db, connectionSource, oldVersion, newVersion );
					break;
				case 128:
					updateFromVersion128( db, connectionSource, oldVersion, newVersion );
					break;
				case 129:
					updateFromVersion129( db, connectionSource, oldVersion, newVersion );
					break;
				case 130:
					updateFromVersion130( db, connectionSource, oldVersion, newVersion );
					break;
				case 131:
					updateFromVersion131( db, connectionSource, oldVersion, newVersion );
					break;
				case 132:
					updateFromVersion132( db, connectionSource, oldVersion, newVersion );
					break;
				case 133:
					updateFromVersion133( db, connectionSource, oldVersion, newVersion );
					break;
				case 134:
					updateFromVersion134( db, connectionSource, oldVersion, newVersion );
					break;
				case 135:
					updateFromVersion135( db, connectionSource, oldVersion, newVersion );
					break;
				case 136:
					updateFromVersion136( db, connectionSource, oldVersion, newVersion );
					break;
				case 137:
					updateFromVersion137( db, connectionSource, oldVersion, newVersion );
					break;
				case 138:
					updateFromVersion138( db, connectionSource, oldVersion, newVersion );
					break;
				case 139:
					updateFromVersion139( db, connectionSource, oldVersion, newVersion );
					break;
				case 140:
					updateFromVersion140( db, connectionSource, oldVersion, newVersion );
					break;
				case 141:
					updateFromVersion141( db, connectionSource, oldVersion, newVersion );
					break;
				case 142:
					updateFromVersion142( db, connectionSource, oldVersion, newVersion );
					break;
				case 143:
					updateFromVersion143( db, connectionSource, oldVersion, newVersion );
					break;
				case 144:
					updateFromVersion144( db, connectionSource, oldVersion, newVersion );
					break;
				case 145:
					updateFromVersion145( db, connectionSource, oldVersion, newVersion );
					break;
				case 146:
					updateFromVersion146( db, connectionSource, oldVersion, newVersion );
					break;
				case 147:
					updateFromVersion147( db, connectionSource, oldVersion, newVersion );
					break;
				case 148:
					updateFromVersion148( db, connectionSource, oldVersion, newVersion );
					break;
				case 149:
					updateFromVersion149( db, connectionSource, oldVersion, newVersion );
					break;
				case 150:
					updateFromVersion150( db, connectionSource, oldVersion, newVersion );
					break;
				case 151:
					updateFromVersion151( db, connectionSource, oldVersion, newVersion );
					break;
				case 152:
					updateFromVersion152( db, connectionSource, oldVersion, newVersion );
					break;
				case 153:
					updateFromVersion153( db, connectionSource, oldVersion, newVersion );
					break;
				case 154:
					updateFromVersion154( db, connectionSource, oldVersion, newVersion );
					break;
				case 155:
					updateFromVersion155( db, connectionSource, oldVersion, newVersion );
					break;
				case 156:
					updateFromVersion156( db, connectionSource, oldVersion, newVersion );
					break;
				case 157:
					updateFromVersion157( db, connectionSource, oldVersion, newVersion );
					break;
				case 158:
					updateFromVersion158( db, connectionSource, oldVersion, newVersion );
					break;
				case 159:
					updateFromVersion159( db, connectionSource, oldVersion, newVersion );
					break;
				// Any version without a case falls through here and nothing is changed. This
				// includes DATABASE_VERSION itself and anything above it. SQLiteOpenHelper still
				// records newVersion afterwards, so raising DATABASE_VERSION to 161 needs a case
				// 160 above, or the upgrade silently does nothing.
				default:
			}
		}
		catch (Exception e)
		{
			// Each nesting level of the pass-through recursion has its own handler. A failure
			// reached through case 6, 44, 45, 50 to 52 or 77 is therefore logged and wrapped once
			// per level it passed through. For example, a failure in the version 46 step, started
			// from 44, is logged three times and wrapped three times.
			mLogger.debug( "Error during recreate database", new PlatformException(
			    CodeException.DATABASE_STANDARD, "Error during recreate database", e ) );
			// Throwing out of onUpgrade makes SQLiteOpenHelper roll back its upgrade transaction,
			// so no step's changes are kept and the stored version stays at its old value. The
			// next open then retries the whole upgrade from that value.
			throw new RuntimeException( e );
		}
	}



	// Each upgrade step alters the schema and then hands off to the next step. Versions 1 to 14
	// have no schema change left to make here, so like version 6 they only move on.
	private void updateFromVersion1(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion2(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion3(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion4(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion5(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion7(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion8(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion9(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion10(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion11(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion12(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion13(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion14(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion15(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// Creating Table "alert"
		TableUtils.createTableIfNotExists(connectionSource, Alert.class);

		// Creating Table "tablet_alert"
		TableUtils.createTableIfNotExists(connectionSource, TabletAlert.class);

		// Passes oldVersion + 1 on, so starting from 15 the next onUpgrade call sees 16 with the
		// same newVersion.
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion16(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		try {
			db.execSQL("ALTER TABLE `tablet_alert` ADD COLUMN `acknowledged_date` VARCHAR NULL");
		} catch(Exception ex) {
            mLogger.debug("acknowledged_date already exists on table tablet_alert", new PlatformException(CodeException.DATABASE_STANDARD, "acknowledged_date already exists on table tablet_alert", ex));
		}

		try {
			db.execSQL("ALTER TABLE `alert` ADD COLUMN `date_sent` VARCHAR NULL");
		} catch(Exception ex) {
            mLogger.debug("date_sent already exists on table alert", new PlatformException(CodeException.DATABASE_STANDARD, "date_sent already exists on table alert", ex));
		}

		// Not guarded like the two ALTERs above. If to_validate_on_nc already exists, this throws
		// and the rest of the step does not run.
		db.execSQL("ALTER TABLE `typerecord` ADD COLUMN `to_validate_on_nc` SMALLINT NULL DEFAULT 0");

		// Add editedDate in zone table
		db.execSQL("ALTER TABLE `zone` ADD COLUMN `editedDate` VARCHAR NULL");
		// Add editedDate in element table
		try {
			db.execSQL("ALTER TABLE `element` ADD COLUMN `editedDate` VARCHAR NULL");
		} catch(Exception ex) {
            mLogger.debug("editedDate already exists on table element", new PlatformException(CodeException.DATABASE_STANDARD, "editedDate already exists on table element", ex));
		}

		db.execSQL("ALTER TABLE `frequence` ADD COLUMN `editedDate` VARCHAR NULL");

		// Add active in user_section table
		try {
			// SQLite requires a non-null default when adding a NOT NULL column, so existing rows
			// take 1.
			db.execSQL("ALTER TABLE `user_section` ADD COLUMN `active` SMALLINT NOT NULL default 1");
		} catch(Exception ex) {
            mLogger.debug("active already exists on table user_section", new PlatformException(CodeException.DATABASE_STANDARD, "active already exists on table user_section", ex));
		}

		// Creating table for Right
        TableUtils.createTableIfNotExists(connectionSource, Right.class);

		// Creating table for ProfileRight
        TableUtils.createTableIfNotExists(connectionSource, ProfileRight.class);

		// Creating table for UserRight
        TableUtils.createTableIfNotExists(connectionSource, UserRight.class);

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion17(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		db.execSQL("ALTER TABLE `profile` ADD COLUMN `code` VARCHAR NULL");
		// Unguarded, so a second run of this step fails on the first ALTER. Existing profiles get
		// active = 1.
		db.execSQL("ALTER TABLE `profile` ADD COLUMN `active` SMALLINT NOT NULL default 1");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion18(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		db.execSQL("ALTER TABLE `meals` ADD COLUMN `editedDate` VARCHAR NULL");
		db.execSQL("ALTER TABLE `thing` ADD COLUMN `editedDate` VARCHAR NULL");
		db.execSQL("ALTER TABLE `residual` ADD COLUMN `editedDate` VARCHAR NULL");
		db.execSQL("ALTER TABLE `supplier` ADD COLUMN `editedDate` VARCHAR NULL");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion19(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
        // createTableIfNotExists makes these four calls harmless if the tables already exist.
        TableUtils.createTableIfNotExists(connectionSource, FeedstockSection.class);
        TableUtils.createTableIfNotExists(connectionSource, MealSection.class);
        TableUtils.createTableIfNotExists(connectionSource, ResidualSection.class);
        TableUtils.createTableIfNotExists(connectionSource, ThingSection.class);

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion20(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		db.execSQL("ALTER TABLE `type_record_profiles` ADD COLUMN `active` SMALLINT NOT NULL default 1");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion21(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// Add column section_id on zone table
		try {
			db.execSQL("ALTER TABLE `zone` ADD COLUMN `section_id` BIGINT NULL");
		} catch(Exception ex) {
            mLogger.debug("section_id already exists on table zone", new PlatformException(CodeException.DATABASE_STANDARD, "section_id already exists on table zone", ex));
		}
		// Clean "type_record_profiles" table
		db.execSQL("DELETE FROM `type_record_profiles` where `active` = 0");
		// Drop site link tables
        db.execSQL("DROP TABLE `site_users`");
        // There is no IF EXISTS, so a missing table throws here and stops the remaining drops and
        // the rest of the chain.
        db.execSQL("DROP TABLE `site_suppliers`");
        db.execSQL("DROP TABLE `site_type_records`");
        db.execSQL("DROP TABLE `site_documents`");
        db.execSQL("DROP TABLE `site_feedstocks`");
        db.execSQL("DROP TABLE `site_meals`");
        db.execSQL("DROP TABLE `site_residuals`");
        db.execSQL("DROP TABLE `site_things`");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion22(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// Existing rows get position 0.
		db.execSQL("ALTER TABLE `frequence` ADD COLUMN `position` INTEGER NOT NULL default 0");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion23(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// Clean Surface Table
        db.execSQL("ALTER TABLE `surface` RENAME TO `tmp_surface`");
        // Rebuilds surface with only the listed columns, and the copy below discards anything else
        // in the old table. A row with NULL in a NOT NULL column makes the INSERT fail, stopping
        // the step with tmp_surface still present.
        db.execSQL("CREATE TABLE `surface` (`zone_id` BIGINT NOT NULL ,`frequence_id` BIGINT NOT NULL , `description` TEXT, `name` VARCHAR NOT NULL , `active` SMALLINT NOT NULL, `id` BIGINT NOT NULL ,  PRIMARY KEY (`id`) )");
        db.execSQL("INSERT INTO `surface` (`zone_id`, `frequence_id`, `description`, `name`, `active`, `id`) SELECT `zone_id`, `frequence_id`, `description`, `name`, `active`, `id` FROM tmp_surface");
        db.execSQL("DROP TABLE `tmp_surface`");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion24(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// AJOUT ctrl_element_id TO controlresponse
        try {
            db.execSQL("ALTER TABLE `controlresponse` ADD COLUMN `ctrl_element_id` BIGINT NULL");
        } catch(Exception ex) {
            mLogger.debug("ctrl_element_id already exists on table controlresponse", new PlatformException(CodeException.DATABASE_STANDARD, "ctrl_element_id already exists on table controlresponse", ex));
        }

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion25(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// AJOUT description TO elementlist
        try {
            db.execSQL("ALTER TABLE elementlist ADD COLUMN `description` TEXT NULL");
        } catch(Exception ex) {
            mLogger.debug("description already exists on table elementlist", new PlatformException(CodeException.DATABASE_STANDARD, "description already exists on table elementlist", ex));
        }

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion26(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// AJOUT editedDate TO feedstock
        try {
            db.execSQL("ALTER TABLE `feedstock` ADD COLUMN `editedDate` VARCHAR NULL");
        } catch(Exception ex) {
            mLogger.debug("editedDate already exists on table feedstock", new PlatformException(CodeException.DATABASE_STANDARD, "editedDate already exists on table feedstock", ex));
        }

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

    private void updateFromVersion27(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
        // ADD formula, result and comparison field on typecontrol
		db.execSQL("ALTER TABLE `typecontrol` ADD COLUMN `formula` TEXT NULL");
		db.execSQL("ALTER TABLE `typecontrol` ADD COLUMN `result` TEXT NULL");
		db.execSQL("ALTER TABLE `typecontrol` ADD COLUMN `comparison` TEXT NULL");

		// ADD multiInput fiels on typerecord
		db.execSQL("ALTER TABLE `typerecord` ADD COLUMN `multiInput` SMALLINT NULL");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

	/**
	 * Runs three rebuilds in a fixed order: element, then controlelement, then the non-conformity
	 * tables. Each rebuild relies on record and controlresponse still holding the columns added in
	 * earlier steps.
	 */
	private void updateFromVersion28(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// Modification of element table
		// If id column exists it's an old version of internal element ID
		// If idOnServer column exists it's a new version of internal element ID
		try {
			// This is a probe. The statement fails if element has no `id` column, which sends
			// control to the catch and skips the rebuild, so a table already keyed by idOnServer
			// is left as it is.
			db.rawQuery("SELECT id from element", null).close();
            // Recreate the table with the idOnServer column
            db.execSQL("ALTER TABLE `element` RENAME TO `tmp_element`");
            TableUtils.createTableIfNotExists(connectionSource, Element.class);
            // Insert data from previous table to new one
            // Copy field infos from previous table
            db.execSQL("INSERT INTO `element` (`client_id`, `description`, `dlc_secondaire`, `editedDate`, `element_list_id`,`tolerance`,`label`, `max_value`, `min_value`, `active`, `idOnServer`) SELECT `client_id`, `description`, `dlc_secondaire`, `editedDate`, `element_list_id`, `tolerance`,`label`, `max_value`, `min_value`, `active`, `id` FROM tmp_element");

            // Update foreign key in Record table
            db.execSQL("UPDATE `record` SET `element_id` = ( SELECT `idOnTablet` FROM element WHERE element.idOnServer = record.element_id)");

            // Clean of unused table tmp_element
            db.execSQL("DROP TABLE `tmp_element`");
		} catch(Exception ex) {
            mLogger.debug("Table element already updated", new PlatformException(CodeException.DATABASE_STANDARD, "Table element already updated", ex));
		}


        try {
            // Same probe as for element: the rebuild runs only while controlelement still has an
            // `id` column.
            db.rawQuery("SELECT id from controlelement", null).close();
            // Recreate the table with the idOnServer column
            db.execSQL("ALTER TABLE `controlelement` RENAME TO `tmp_controlelement`");
            TableUtils.createTableIfNotExists(connectionSource, ControlElement.class);
            // Insert data from previous table to new one
            // Copy field infos from previous table
            db.execSQL("INSERT INTO `controlelement` (`client_id`, `ctrl_element_list_id`, `description`, `label`, `active`, `idOnServer`) SELECT `client_id`, `ctrl_element_list_id`, `description`, `label`, `active`, `id` FROM tmp_controlelement");

            // Update foreign key in controlresponse table
            db.execSQL("UPDATE `controlresponse` SET `ctrl_element_id` = ( SELECT `idOnTablet` FROM controlelement WHERE controlelement.idOnServer = controlresponse.ctrl_element_id)");

            // Clean of unused table tmp_controlelement
            db.execSQL("DROP TABLE `tmp_controlelement`");
        } catch(Exception ex) {
            mLogger.debug("Table ctrlelement already updated", new PlatformException(CodeException.DATABASE_STANDARD, "Table ctrlelement already updated", ex));
        }

		// AJOUT record_id TO table nc_interne and nc_interne_actions_correctives
		TableUtils.createTableIfNotExists(connectionSource, NCInterne.class);
		// The create call guarantees there is a table to rename, so this rename does not fail on a
		// database that never had nc_interne. record_id is added only to the temporary copy, so
		// rows can be matched back to records during this step.
		db.execSQL("ALTER TABLE `nc_interne` RENAME TO `tmp_nc_interne`");
		db.execSQL("ALTER TABLE `tmp_nc_interne` ADD COLUMN `record_id` BIGINT NULL");

        // Create Table
        TableUtils.createTableIfNotExists(connectionSource, NCInterneActionCorrectives.class);
        // Clean Table
        db.execSQL("ALTER TABLE `nc_interne_actions_correctives` RENAME TO `tmp_nc_interne_actions_correctives`");
        db.execSQL("ALTER TABLE `tmp_nc_interne_actions_correctives` ADD COLUMN `record_id` BIGINT NULL");

		// Copy record informations in NC Table
        db.execSQL("INSERT INTO `tmp_nc_interne` (`other_actions`, `treatment`, `treatment_state_id`, `record_id` ) SELECT `correctiveActions`, `treatment`, `treatment_state_id`, `idOnTablet` FROM record where treatment_state_id is not null OR correctiveActions is not null");

        try {
            // Copy entries from record_actions_correctives informations into ActionCorrectives Table
            db.execSQL("INSERT INTO `tmp_nc_interne` (`record_id` ) SELECT distinct `record_id` FROM record_actions_correctives where record_id not in (select record_id from tmp_nc_interne)");
            db.execSQL("INSERT INTO `tmp_nc_interne_actions_correctives` (`record_id`, `action_corrective_id`, `id` ) SELECT `record_id`, `action_corrective_id`, `id` FROM record_actions_correctives");

            // Update NC_Interne_id of action corrective
            db.execSQL("UPDATE `tmp_nc_interne_actions_correctives` SET `nc_interne_id` =  (SELECT `idOnTablet` FROM tmp_nc_interne where tmp_nc_interne.record_id = tmp_nc_interne_actions_correctives.record_id )");
        } catch(Exception ex) {
            mLogger.debug("Table record_actions_correctives already updated", new PlatformException(CodeException.DATABASE_STANDARD, "Table record_actions_correctives already updated", ex));
        }
        // Create foreign key
        db.execSQL("ALTER TABLE `record` ADD COLUMN `nc_interne_id` BIGINT NULL");
        // Must run before tmp_nc_interne is dropped, since record_id exists only there. Records
        // without an NC row get NULL.
        db.execSQL("UPDATE `record` SET `nc_interne_id` =  (SELECT `idOnTablet` FROM tmp_nc_interne where tmp_nc_interne.record_id = record.idOnTablet )");

        // Recreate nc_interne table and copy its data back
        TableUtils.createTableIfNotExists(connectionSource, NCInterne.class);
        db.execSQL("INSERT INTO `nc_interne` (`other_actions`, `treatment`, `treatment_state_id`, `idOnTablet` ) SELECT `other_actions`, `treatment`, `treatment_state_id`, `idOnTablet` FROM tmp_nc_interne");

        // Create Table
        TableUtils.createTableIfNotExists(connectionSource, NCInterneActionCorrectives.class);
        // record_id is not copied back; nc_interne_id alone carries the link to the NC row.
        db.execSQL("INSERT INTO `nc_interne_actions_correctives` (`action_corrective_id`, `nc_interne_id`, `id` ) SELECT `action_corrective_id`, `nc_interne_id`, `id` FROM tmp_nc_interne_actions_correctives");

        // Deletion of unused old record_actions_correctives table
        try {
            // Probes for the old table. If the SELECT fails, the DROP is skipped and only a debug
            // line is logged.
            db.execSQL("SELECT id from record_actions_correctives");
            // Deletion of record_actions_correctives
            db.execSQL("DROP TABLE `record_actions_correctives`");
        } catch(Exception ex) {
            mLogger.debug("Table record_actions_correctives already updated", new PlatformException(CodeException.DATABASE_STANDARD, "Table record_actions_correctives already updated", ex));
        }

        // Clean of unused table tmp_nc_interne
        db.execSQL("DROP TABLE `tmp_nc_interne`");
        // Clean of unused table tmp_nc_interne_actions_correctives
        db.execSQL("DROP TABLE `tmp_nc_interne_actions_correctives`");

        try {
            // Guarded because validate_by may already exist. The step hands off to the next
            // version either way.
            db.execSQL("ALTER TABLE `record` ADD COLUMN `validate_by` INTEGER NULL");
        } catch(Exception ex) {
            mLogger.debug("Table record already updated", new PlatformException(CodeException.DATABASE_STANDARD, "Table record already updated", ex));
        }
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

    /**
     * Moves the control format from the numeric format_control_id to a text name. The mapping must
     * run before the rebuild, because the copy at the end takes `format` and leaves out
     * format_control_id. Rows whose id is outside 1 to 20 keep a NULL format.
     */
    private void updateFromVersion29(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
        // Create format field
        db.execSQL("ALTER TABLE `typecontrol` ADD COLUMN `format` VARCHAR NULL");
        // Update each fields with format to choose
        db.execSQL("UPDATE `typecontrol` SET `format` = 'TEMPERATURE' where `format_control_id` = 1");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'C_NC' where `format_control_id` = 2");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'ADD_DAY' where `format_control_id` = 3");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'HEURE_TEMP' where `format_control_id` = 4");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'PHOTO_AUDIO_TEXTE' where `format_control_id` = 5");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'LIST_SURFACE' where `format_control_id` = 6");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'C_NC_DATE' where `format_control_id` = 7");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'DO_IT' where `format_control_id` = 8");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'HOUR' where `format_control_id` = 9");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'REAL_DATE' where `format_control_id` = 10");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'NUMERIC' where `format_control_id` = 11");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'VALIDATION_SIGNATURE' where `format_control_id` = 12");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'DLC_SECONDAIRE' where `format_control_id` = 13");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'CONTROL_ELEMENT' where `format_control_id` = 14");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'CONTROL_ELEMENT_MULTIPLE' where `format_control_id` = 15");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'MINUS_DAY' where `format_control_id` = 16");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'NUMERIC_UNITE' where `format_control_id` = 17");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'ADD_MORE_DAY' where `format_control_id` = 18");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'DURATION' where `format_control_id` = 19");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'FORMULA' where `format_control_id` = 20");

        // Remove of format_control_id field
        db.execSQL("ALTER TABLE `typecontrol` RENAME TO `tmp_typecontrol`");
        TableUtils.createTableIfNotExists(connectionSource, TypeControl.class);
        // The column list must match both tmp_typecontrol and the TypeControl table; formula,
        // result and comparison come from the version 27 step. Any column not listed,
        // format_control_id included, is lost.
        db.execSQL("INSERT INTO `typecontrol` (`comparison`, `ctrl_element_list_id`, `creationDate`, `description`, `format`, `formula`, `icon`, `typeRecord_id`, `tolerance`, `maxValue`, `minValue`, `name`, `result`, `printableName`, `printable`, `position`, `mandatory`, `id`, `active`) SELECT `comparison`, `ctrl_element_list_id`, `creationDate`, `description`, `format`, `formula`, `icon`, `typeRecord_id`, `tolerance`, `maxValue`, `minValue`, `name`, `result`, `printableName`, `printable`, `position`, `mandatory`, `id`, `active` FROM tmp_typecontrol");
        db.execSQL("DROP TABLE `tmp_typecontrol`");
        // After this, `format` is the only record of a control's format.
        db.execSQL("DROP TABLE `formatcontrol`");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion30(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		try {
			// All three rows share one try. If the first insert fails, for example because id 13
			// already exists, the other two are not attempted.
			db.execSQL("INSERT INTO `typeresponse` (`label`, `id`) VALUES ('FORMULA_FORMULA', 13)");
			db.execSQL("INSERT INTO `typeresponse` (`label`, `id`) VALUES ('FORMULA_RESULT', 14)");
			db.execSQL("INSERT INTO `typeresponse` (`label`, `id`) VALUES ('FORMULA_COMPARISON', 15)");
		} catch(Exception ex) {
            mLogger.debug("insert new formula type response", new PlatformException(CodeException.DATABASE_STANDARD, "insert new formula type response", ex));
		}

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

    /**
     * Existing records get updated = 0 through the column default.
     */
    private void updateFromVersion31(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
        // Add new field "updated" to record table
        db.execSQL("ALTER TABLE `record` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }




    private void updateFromVersion32(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // All four statements share one try. The first failure, such as a column that already
        // exists, skips the remaining ones, is only logged, and the upgrade carries on.
        try {
            TableUtils.createTableIfNotExists(connectionSource, File.class);
            String sql = "ALTER TABLE `controlresponse` ADD COLUMN `file_id` INTEGER NULL";
            db.execSQL(sql);

            String sql2 = "ALTER TABLE `nc_interne` ADD COLUMN `file1_id` INTEGER NULL";
            db.execSQL(sql2);

            String sql3 = "ALTER TABLE `nc_interne` ADD COLUMN `file2_id` INTEGER NULL";
            db.execSQL(sql3);

            String sql4 = "ALTER TABLE `nc_interne` ADD COLUMN `file3_id` INTEGER NULL";
            db.execSQL(sql4);
        } catch (Exception e) {
            mLogger.debug("insert new ncInterne fields", new PlatformException(CodeException.DATABASE_STANDARD, "insert new ncInterne Fields", e));
        }

        // Every step ends by re-entering onUpgrade one version higher, e.g. oldVersion 32 becomes
        // 33. This call stays last so a step's changes are in place before the next runs.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    //Ajout de "Non Conformité avec ncInterne" aux états d'un record
    private void updateFromVersion33(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
        try {
            // The state gets the fixed id 10 so the UPDATE below can point records at it. If the
            // row already exists, the error is only logged.
            String sql = "INSERT INTO `recordstate` (`label`, `id`) VALUES ('Non Conformité avec ncInterne', 10)";
            db.execSQL(sql);
        } catch (Exception e) {
            mLogger.debug("insert new state of record", new PlatformException(CodeException.DATABASE_STANDARD, "insert new state of record", e));
        }
        // This sits outside the try, so it runs even when the insert failed and its own failure
        // propagates. Records in state 1 that have an nc_interne link move to state 10.
        String sql = "update record set state_id = 10 where state_id = 1 and nc_interne_id is not null";
        db.execSQL(sql);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion34(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        try {
            // Any failure here, not only an existing index, is logged with the message below and
            // the upgrade continues.
            String eezyError_idOnServer_idx = "CREATE INDEX eezy_error_idOnServer_idx ON eezyerror(idOnServer)";
            db.execSQL(eezyError_idOnServer_idx);
        } catch(Exception ignore) {
            mLogger.debug("INDEX eezy_error_idOnServer_idx already exists");
        }

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion35(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // Only records whose idOnServer is in this fixed list are flagged. Ids not in the table
        // simply match nothing.
        String concat = "update record set updated = 1 where idOnServer in ( 652241, 652242, 652562, 652563, 652564, 652565, 652566, 652568, 652578, 652579, 652581, 652582, 652583, 652584, 652585, 652592, 652594, 652595, 652597, 652602, 652603, 652713, 652714, 652715, 652716, 652721, 652732, 652733, 652734, 652735, 652736, 652737, 653609, 653610, 653611, 653612, 653613, 653614, 653615, 653616, 653617, 653618, 655529, 658314)";
        db.execSQL(concat);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion36(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // SQLite only accepts NOT NULL in ADD COLUMN with a non-null default. Existing rows get 0.
        String alter = "ALTER TABLE `elementlist` ADD COLUMN `searchable` TINYINT NOT NULL DEFAULT 0";
        db.execSQL(alter);

        // A row whose `code` is NULL makes NOT IN yield NULL, so it keeps 0, as do the four listed
        // codes.
        String param = "UPDATE `elementlist` SET `searchable` = 1 WHERE `code` NOT IN ('FEEDSTOCK','ZONE_STANDARD','ZONE_STOCKAGE','FREQUENCE')";
        db.execSQL(param);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion37(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // Outside the try: if this ALTER fails, the exception propagates and no later step runs.
        String alter = "ALTER TABLE `typerecord` ADD COLUMN `showAllElement` TINYINT NOT NULL DEFAULT 0";
        db.execSQL(alter);

        try {
            // Inserted without an id. A failure is only logged.
            String sql = "INSERT INTO `typezone` (`label`) VALUES ('Mobile')";
            db.execSQL(sql);
        } catch (Exception e) {
            mLogger.debug("insert new type of zone", new PlatformException(CodeException.DATABASE_STANDARD, "insert new type of zone", e));
        }

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion38(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // Both statements share one try, so if the ALTER fails the insert of response type 16 is
        // skipped.
        try {
            String alter = "ALTER TABLE `controlresponse` ADD COLUMN `section_id` BIGINT NULL";
            db.execSQL(alter);

            String insert = "INSERT INTO `typeresponse` (`label`, `id`) VALUES ('SECTION', 16)";
            db.execSQL(insert);
        } catch (Exception e) {
            mLogger.debug("insert new type of response", new PlatformException(CodeException.DATABASE_STANDARD, "insert new type of response", e));
        }

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion39(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        db.execSQL("ALTER TABLE `frequence` ADD COLUMN `label_short` VARCHAR NULL");
        db.execSQL("ALTER TABLE `frequence` ADD COLUMN `main` TINYINT NOT NULL DEFAULT 0");
        // Only these three codes get a short label. Other rows keep NULL, and every row has `main`
        // = 0 from the default above.
        db.execSQL("UPDATE `frequence` SET `label_short` = 'M' WHERE `code` = 'MENSUEL'");
        db.execSQL("UPDATE `frequence` SET `label_short` = 'H' WHERE `code` = 'HEBDOMADAIRE'");
        db.execSQL("UPDATE `frequence` SET `label_short` = 'Q' WHERE `code` = 'QUOTIDIEN'");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion40(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // From here on, tables carry underscored names and every later step uses them. Any rename
        // that fails throws, leaving the remaining renames and steps undone.
        db.execSQL("ALTER TABLE `geddocument` RENAME TO `ged_document`");
        db.execSQL("ALTER TABLE `eezyerror` RENAME TO `eezy_error`");
        db.execSQL("ALTER TABLE `gedtopic` RENAME TO `ged_topic`");
        db.execSQL("ALTER TABLE `typerecord` RENAME TO `type_record`");
        db.execSQL("ALTER TABLE `typecontrol` RENAME TO `type_control`");
        db.execSQL("ALTER TABLE `recordstate` RENAME TO `record_state`");
        db.execSQL("ALTER TABLE `anomalysheet` RENAME TO `anomaly_sheet`");
        db.execSQL("ALTER TABLE `elementlist` RENAME TO `element_list`");
        db.execSQL("ALTER TABLE `typezone` RENAME TO `type_zone`");
        db.execSQL("ALTER TABLE `sitetype` RENAME TO `site_type`");
        db.execSQL("ALTER TABLE `sitesgrouping` RENAME TO `sites_grouping`");
        db.execSQL("ALTER TABLE `controlstate` RENAME TO `control_state`");
        db.execSQL("ALTER TABLE `anomalyreason` RENAME TO `anomaly_reason`");
        db.execSQL("ALTER TABLE `controlresponse` RENAME TO `control_response`");
        db.execSQL("ALTER TABLE `controlelementlist` RENAME TO `ctrl_element_list`");
        db.execSQL("ALTER TABLE `controlelement` RENAME TO `ctrl_element`");

        db.execSQL("ALTER TABLE `typeresponse` RENAME TO `type_response`");
        db.execSQL("ALTER TABLE `typeanomalyreason` RENAME TO `type_anomaly_reason`");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion41(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // These columns are nullable with no default, so existing rows get NULL. The same holds in
        // step 42 for `record`.
        db.execSQL("ALTER TABLE `type_record` ADD COLUMN `control_time` VARCHAR");
        db.execSQL("ALTER TABLE `type_record` ADD COLUMN `start_temperature` DOUBLE");
        db.execSQL("ALTER TABLE `type_record` ADD COLUMN `stop_temperature` DOUBLE");
        db.execSQL("ALTER TABLE `type_record` ADD COLUMN `category_id` BIGINT");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion42(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        db.execSQL("ALTER TABLE `record` ADD COLUMN `control_time` VARCHAR");
        db.execSQL("ALTER TABLE `record` ADD COLUMN `start_temperature` DOUBLE");
        db.execSQL("ALTER TABLE `record` ADD COLUMN `stop_temperature` DOUBLE");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion43(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        try {
            String insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('THRESHOLD', 17)";
            db.execSQL(insert);
        } catch (Exception e) {
            mLogger.debug("insert new type of response", new PlatformException(CodeException.DATABASE_STANDARD, "insert new type of response", e));
        }

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion46(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // No schema or data change here; this step only advances the version.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion47(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // Existing users get NULL here until linked to a PasswordInfo row.
        String alter = "ALTER TABLE `user` ADD COLUMN `passwordTablet_id` INTEGER";
        db.execSQL(alter);
        TableUtils.createTableIfNotExists(connectionSource, PasswordInfo.class);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion48(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // Removes every row of `eezy_error`, whatever its state.
        String delete = "DELETE FROM `eezy_error`";
        db.execSQL(delete);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion49(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // Renaming frees the name, so createTableIfNotExists builds `zone` from the Zone model
        // instead of finding the old table and doing nothing.
        db.execSQL("ALTER TABLE `zone` RENAME TO `tmp_zone`");
        TableUtils.createTableIfNotExists(connectionSource, Zone.class);
        // Rows keep their ids. `updated` is forced to 0 for every copied row, and any column not
        // listed takes the new table's default.
        db.execSQL("INSERT INTO `zone` (`id`, `label`, `description`, `site_id`, `zone_type_id`, `section_id`, `temperatureMin`, `temperatureMax`, `tolerance`, `editedDate`, `active`,`updated`) SELECT `id`, `label`, `description`, `site_id`, `zone_type_id`, `section_id`, `temperatureMin`, `temperatureMax`, `tolerance`, `editedDate`, `active`, 0 FROM tmp_zone");
        db.execSQL("DROP TABLE `tmp_zone`");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion53(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // Flags records that have an idOnServer, are in state 5, 6, 8 or 9, and have an anomaly
        // sheet pointing at their idOnTablet.
        String concat = "update record set updated = 1 where idOnServer is not null and state_id in (5,6,8,9) and idOnTablet in (select record_id from anomaly_sheet)";
        db.execSQL(concat);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion54(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        db.execSQL("ALTER TABLE `type_control` ADD COLUMN `control_time` VARCHAR");
        db.execSQL("ALTER TABLE `control` ADD COLUMN `control_time` VARCHAR");
        // The rename must come first: createTableIfNotExists would otherwise find `type_record`
        // still present and keep its old structure.
        db.execSQL("ALTER TABLE `type_record` RENAME TO `tmp_type_record`");
        TableUtils.createTableIfNotExists(connectionSource, TypeRecord.class);
        // Only the listed columns are copied. control_time, start_temperature and stop_temperature
        // from step 41 are not in the list, so their values on existing rows are lost, while ids,
        // category_id and the other listed fields carry over.
        db.execSQL("INSERT INTO `type_record` (`anomalySheet`, `category_id`, `creationDate`, `description`, `element_list_id`, `icon`, `id`, `multiInput`, `name`, `nc_message`, `position`, `printable`, `processus_id`, `showActionCorrectiveInTab`, `showAllElement`, `showSummary`, `showSupplier`, `to_validate_on_nc`, `active`)  SELECT  `anomalySheet`, `category_id`, `creationDate`, `description`, `element_list_id`, `icon`, `id`, `multiInput`, `name`, `nc_message`, `position`, `printable`, `processus_id`, `showActionCorrectiveInTab`, `showAllElement`, `showSummary`, `showSupplier`, `to_validate_on_nc`, `active` FROM tmp_type_record");
        db.execSQL("DROP TABLE `tmp_type_record`");

        // The eight inserts share one try. The first one that fails skips the remaining ids up to
        // 25, and the error is only logged.
        try {
            String insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_START_TEMPERATURE', 18)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_START_HOUR', 19)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_START_CONFORMITY', 20)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_STOP_TEMPERATURE', 21)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_STOP_HOUR', 22)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_STOP_CONFORMITY', 23)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_RESULT_HOUR', 24)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_RESULT_CONFORMITY', 25)";
            db.execSQL(insert);

        } catch (Exception e) {
            mLogger.debug("insert new type of response", new PlatformException(CodeException.DATABASE_STANDARD, "insert new type of response", e));
        }

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }


    private void updateFromVersion55(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        db.execSQL("ALTER TABLE `type_control` ADD COLUMN `warning_time` VARCHAR");
        db.execSQL("ALTER TABLE `control` ADD COLUMN `warning_time` VARCHAR");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }


    private void updateFromVersion56(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // NOT NULL needs the default, so existing rows get 0 in both tables.
        db.execSQL("ALTER TABLE `type_control` ADD COLUMN `visible_in_history` TINYINT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE `control` ADD COLUMN `visible_in_history` TINYINT NOT NULL DEFAULT 0");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion57(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // column code_client and tag

        // feedstock
        db.execSQL("ALTER TABLE `feedstock` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `feedstock` ADD COLUMN `tag` VARCHAR");

        // residual
        db.execSQL("ALTER TABLE `residual` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `residual` ADD COLUMN `tag` VARCHAR");

        // meals
        db.execSQL("ALTER TABLE `meals` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `meals` ADD COLUMN `tag` VARCHAR");

        // thing
        db.execSQL("ALTER TABLE `thing` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `thing` ADD COLUMN `tag` VARCHAR");

        // zone: a failure here is only logged
        try {
            // If the `code_client` ALTER fails, the `tag` ALTER is not attempted.
            db.execSQL("ALTER TABLE `zone` ADD COLUMN `code_client` VARCHAR");
            db.execSQL("ALTER TABLE `zone` ADD COLUMN `tag` VARCHAR");
        } catch(Exception e) {
            mLogger.debug("ALTER TABLE `zone` ADD COLUMN `code_client`", new PlatformException(CodeException.DATABASE_STANDARD, "ALTER TABLE `zone` ADD COLUMN `code_client`", e));
        }

        // frequence
        db.execSQL("ALTER TABLE `frequence` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `frequence` ADD COLUMN `tag` VARCHAR");

        // element
        db.execSQL("ALTER TABLE `element` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `element` ADD COLUMN `tag` VARCHAR");

        // supplier
        db.execSQL("ALTER TABLE `supplier` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `supplier` ADD COLUMN `tag` VARCHAR");

        // value column for ctrl_element
        db.execSQL("ALTER TABLE `ctrl_element` ADD COLUMN `value` DOUBLE");

        // create tables for filters
        TableUtils.createTableIfNotExists(connectionSource, FilterCondition.class);
        TableUtils.createTableIfNotExists(connectionSource, Filter.class);
        TableUtils.createTableIfNotExists(connectionSource, FilterList.class);

        // create table for product tracking
        TableUtils.createTableIfNotExists(connectionSource, ProductTracking.class);

        // new fields in TypeRecord for filters and display format
        try {
            // Each of these three columns has its own try, so one failing ALTER does not skip the
            // others. The untried ALTERs elsewhere in this method throw on failure.
            db.execSQL("ALTER TABLE `type_record` ADD COLUMN `filter_list_id` BIGINT");
        } catch(Exception e) {
            mLogger.debug("ALTER TABLE `type_record` ADD COLUMN `filter_list_id`", new PlatformException(CodeException.DATABASE_STANDARD, "ALTER TABLE `type_record` ADD COLUMN `filter_list_id`", e));
        }
        try {
            db.execSQL("ALTER TABLE `type_record` ADD COLUMN `filter_supplier_list_id` BIGINT");
        } catch(Exception e) {
            mLogger.debug("ALTER TABLE `type_record` ADD COLUMN `filter_supplier_list_id`", new PlatformException(CodeException.DATABASE_STANDARD, "ALTER TABLE `type_record` ADD COLUMN `filter_supplier_list_id`", e));
        }
        try {
            db.execSQL("ALTER TABLE `type_record` ADD COLUMN `display_format` VARCHAR");
        } catch(Exception e) {
            mLogger.debug("ALTER TABLE `type_record` ADD COLUMN `display_format`", new PlatformException(CodeException.DATABASE_STANDARD, "ALTER TABLE `type_record` ADD COLUMN `display_format`", e));
        }

        // filter columns on record
        db.execSQL("ALTER TABLE `record` ADD COLUMN `filter_id` BIGINT");
        db.execSQL("ALTER TABLE `record` ADD COLUMN `filter_supplier_id` BIGINT");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }


    // Set migration for searchable element list
    private void updateFromVersion58(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // rename the element_list table so it can be rebuilt
        db.execSQL("ALTER TABLE `element_list` RENAME TO `tmp_element_list`");
        // This must follow the rename for the same reason. The copy below moves each list's
        // `searchable` flag from step 36 into `add_element`.
        TableUtils.createTableIfNotExists(connectionSource, ElementList.class);

        // copy all data with the new structure
        db.execSQL("INSERT INTO `element_list` (`code`, `label`, `description`, `dlc_secondaire`, `client_id`, `max_value`, `min_value`, `tolerance`, `add_element`, `id`, `active`)  SELECT  `code`, `label`, `description`, `dlc_secondaire`, `client_id`, `max_value`, `min_value`, `tolerance`, `searchable`, `id`, `active` FROM tmp_element_list");

        // drop the "tmp" table
        db.execSQL("DROP TABLE `tmp_element_list`");

        // new add_element column in ctrl_element_list
        db.execSQL("ALTER TABLE `ctrl_element_list` ADD COLUMN `add_element` TINYINT NOT NULL DEFAULT 1");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

	/**
	 * One logger shared by the whole class. The index step below writes to it at debug level only.
	 */
	// Adds lookup indexes; a group that fails (e.g. an index already exists) is logged and the rest of that group is skipped.
	private void updateFromVersion59(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) throws SQLException, PlatformException{
		try {
			// None of these statements uses IF NOT EXISTS. Running the step twice therefore throws
			// on the first index that already exists. A missing table or column throws too, so a
			// renamed schema item leaves its indexes silently absent.
			sqLiteDatabase.execSQL("CREATE INDEX `zone_type_idx` ON `zone` ( `zone_type_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `zone_section_idx` ON `zone` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `zone_id_idx` ON `zone` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `zone_code_client_idx` ON `zone` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `zone_tag_idx` ON `zone` ( `tag` )");
		}catch (Exception e){
			// The exception is wrapped and logged but never rethrown, so the upgrade always goes
			// on to the next group. The wrapped cause carries the SQLite error. The message text
			// is the same in every group, so it does not say which group failed.
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			// Every try block stands alone. A failure here skips only the surface indexes. Indexes
			// already created by earlier statements in the same block stay in place.
			sqLiteDatabase.execSQL("CREATE INDEX `surface_zone_idx` ON `surface` ( `zone_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `surface_id_idx` ON `surface` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `surface_frequence_idx` ON `surface` ( `frequence_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `user_id_idx` ON `user` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `user_profile_idx` ON `user` ( `profile_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `user_section_id_idx` ON `user_section` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `user_section_user_idx` ON `user_section` ( `user_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `user_section_section_idx` ON `user_section` ( `section_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `user_right_id_idx` ON `user_right` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `user_right_user_idx` ON `user_right` ( `user_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `user_right_right_idx` ON `user_right` ( `right_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `type_zone_id_idx` ON `type_zone` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_response_id_idx` ON `type_response` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_anomaly_reason_id_idx` ON `type_anomaly_reason` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_processus_idx` ON `type_record` ( `processus_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_id_idx` ON `type_record` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_element_list_idx` ON `type_record` ( `element_list_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_sections_type_record_idx` ON `type_record_sections` ( `type_record_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_sections_section_idx` ON `type_record_sections` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_sections_id_idx` ON `type_record_sections` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_profiles_type_record_idx` ON `type_record_profiles` ( `type_record_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_profiles_profile_idx` ON `type_record_profiles` ( `profile_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_profiles_id_idx` ON `type_record_profiles` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_actions_correctives_type_record_idx` ON `type_record_actions_correctives` ( `type_record_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_actions_correctives_id_idx` ON `type_record_actions_correctives` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_actions_correctives_action_idx` ON `type_record_actions_correctives` ( `action_corrective_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `type_control_id_idx` ON `type_control` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_control_format_idx` ON `type_control` ( `format` )");
			// The column name is `typeRecord_id` in camel case, while `type_record_sections` and
			// `type_record_profiles` use `type_record_id`. Copy each column name exactly as
			// written for its table.
			sqLiteDatabase.execSQL("CREATE INDEX `type_control_type_record_idx` ON `type_control` ( `typeRecord_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			// This block covers two tables. If a `thing` index fails, the `thing_section` indexes
			// after it are skipped too.
			sqLiteDatabase.execSQL("CREATE INDEX `thing_idOnTablet_idx` ON `thing` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `thing_code_client_idx` ON `thing` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `thing_tag_idx` ON `thing` ( `tag` )");
			sqLiteDatabase.execSQL("CREATE INDEX `thing_section_thing_idx` ON `thing_section` ( `thing_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `thing_section_section_idx` ON `thing_section` ( `section_id` )");
			// The index is named `thing_section_id_idx` but covers `id_on_tablet`, not `id`.
			// Anything that drops or looks up this index must use this name.
			sqLiteDatabase.execSQL("CREATE INDEX `thing_section_id_idx` ON `thing_section` ( `id_on_tablet` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `tablet_id_idx` ON `tablet` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `tablet_alert_tablet_idx` ON `tablet_alert` ( `tablet_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `tablet_alert_id_idx` ON `tablet_alert` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `tablet_alert_alert_idx` ON `tablet_alert` ( `alert_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `supplier_id_idx` ON `supplier` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `supplier_code_client_idx` ON `supplier` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `supplier_tag_idx` ON `supplier` ( `tag` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `site_id_idx` ON `site` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `section_id_idx` ON `section` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `section_site_idx` ON `section` ( `site_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			// The index name says `right`, but the table is `rights`.
			sqLiteDatabase.execSQL("CREATE INDEX `right_id_idx` ON `rights` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `processus_id_idx` ON `processus` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `passwordinfo_id_idx` ON `core_passwordInfo` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `residual_idOnTablet_idx` ON `residual` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `residual_code_client_idx` ON `residual` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `residual_tag_idx` ON `residual` ( `tag` )");
			// As with `thing`, a failure on any `residual` index skips the `residual_section`
			// indexes that follow in this block.
			sqLiteDatabase.execSQL("CREATE INDEX `residual_section_section_idx` ON `residual_section` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `residual_section_residual_idx` ON `residual_section` ( `residual_id` )");
			// The name ends in `_id_idx`, but the column is `id_on_tablet`. The section tables use
			// snake case, while their parent tables use `idOnTablet`.
			sqLiteDatabase.execSQL("CREATE INDEX `residual_section_id_idx` ON `residual_section` ( `id_on_tablet` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `profile_id_idx` ON `profile` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `profile_right_right_idx` ON `profile_right` ( `right_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `profile_right_profile_idx` ON `profile_right` ( `profile_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `profile_right_id_idx` ON `profile_right` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `meals_idOnTablet_idx` ON `meals` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `meals_code_client_idx` ON `meals` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `meals_tag_idx` ON `meals` ( `tag` )");
			// Same layout as the residual block. A failure on a `meals` index skips the
			// `meals_section` indexes.
			sqLiteDatabase.execSQL("CREATE INDEX `meals_section_section_idx` ON `meals_section` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `meals_section_meals_idx` ON `meals_section` ( `meals_id` )");
			// The name ends in `_id_idx`, but the column is `id_on_tablet`.
			sqLiteDatabase.execSQL("CREATE INDEX `meals_section_id_idx` ON `meals_section` ( `id_on_tablet` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `icon_id_idx` ON `core_icon` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			// This block spans three tables: `ged`, `ged_topic` and `ged_document`. One failure
			// near the top leaves the later tables unindexed by this step.
			sqLiteDatabase.execSQL("CREATE INDEX `ged_id_idx` ON `ged` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `ged_topic_id_idx` ON `ged_topic` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `ged_topic_ged_idx` ON `ged_topic` ( `ged_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `ged_document_id_idx` ON `ged_document` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `ged_document_zone_idx` ON `ged_document` ( `zone_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `ged_document_type_record_idx` ON `ged_document` ( `typeRecord_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `ged_document_topic_idx` ON `ged_document` ( `ged_topic_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `frequence_id_idx` ON `frequence` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `frequence_code_idx` ON `frequence` ( `code` )");
			sqLiteDatabase.execSQL("CREATE INDEX `frequence_code_client_idx` ON `frequence` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `frequence_tag_idx` ON `frequence` ( `tag` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `feedstock_id_idx` ON `feedstock` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `feedstock_code_client_idx` ON `feedstock` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `feedstock_tag_idx` ON `feedstock` ( `tag` )");
			// These `feedstock_section` indexes run only if all three `feedstock` indexes before
			// them succeed.
			sqLiteDatabase.execSQL("CREATE INDEX `feedstock_section_section_idx` ON `feedstock_section` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `feedstock_section_id_idx` ON `feedstock_section` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `feedstock_section_feedstock_idx` ON `feedstock_section` ( `feedstock_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `element_list_id_idx` ON `element_list` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `element_idOnTablet_idx` ON `element` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `element_element_list_idx` ON `element` ( `element_list_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `element_code_client_idx` ON `element` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `element_tag_idx` ON `element` ( `tag` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			// The index names use the `control_element` prefix, but the tables are
			// `ctrl_element_list` and `ctrl_element`.
			sqLiteDatabase.execSQL("CREATE INDEX `control_element_list_id_idx` ON `ctrl_element_list` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `control_element_idOnTablet_idx` ON `ctrl_element` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `control_element_ctrl_element_list_idx` ON `ctrl_element` ( `ctrl_element_list_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `client_id_idx` ON `client` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `alert_id_idx` ON `alert` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `action_corrective_id_idx` ON `action_corrective` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `eezy_error_idOnTablet_idx` ON `eezy_error` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `eezy_error_idOnServer_idx` ON `eezy_error` ( `idOnServer` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `record_zone_idx` ON `record` ( `zone_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_type_record_idx` ON `record` ( `typeRecord_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_section_idx` ON `record` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_record_state_idx` ON `record` ( `state_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_idOnTablet_idx` ON `record` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_idOnServer_idx` ON `record` ( `idOnServer` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_element_idx` ON `record` ( `element_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_updated_idx` ON `record` ( `updated` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `nc_interne_idOnTablet_idx` ON `nc_interne` ( `idOnTablet` )");
			// If the `nc_interne` index fails, all three `nc_interne_actions_correctives` indexes
			// are skipped.
			sqLiteDatabase.execSQL("CREATE INDEX `nc_interne_actions_correctives_nc_interne_idx` ON `nc_interne_actions_correctives` ( `nc_interne_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `nc_interne_actions_correctives_id_idx` ON `nc_interne_actions_correctives` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `nc_interne_actions_correctives_action_idx` ON `nc_interne_actions_correctives` ( `action_corrective_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			// This `control` index sits alone in its own block, so it is created even when the
			// next block fails.
			sqLiteDatabase.execSQL("CREATE INDEX `control_type_control_idx` ON `control` ( `typeCtrl_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			// This block mixes `control_response` and `control`. A failure on any
			// `control_response` index skips the three `control` indexes after it.
			sqLiteDatabase.execSQL("CREATE INDEX `control_response_type_idx` ON `control_response` ( `type_response_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `control_response_idOnTablet_idx` ON `control_response` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `control_response_control_idx` ON `control_response` ( `control_id` )");
			// Index names are global to the whole database, not per table. Each new name must
			// differ from every existing index, or the statement fails and the rest of its block
			// is skipped.
			sqLiteDatabase.execSQL("CREATE INDEX `control_record_idx` ON `control` ( `record_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `control_idOnTablet_idx` ON `control` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `control_state_idx` ON `control` ( `state_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `file_idOnTablet_idx` ON `core_file` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `file_idOnServer_idx` ON `core_file` ( `idOnServer` )");
			sqLiteDatabase.execSQL("CREATE INDEX `file_downloaded_idx` ON `core_file` ( `downloaded` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_sheet_idOnTablet_idx` ON `anomaly_sheet` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_sheet_record_idx` ON `anomaly_sheet` ( `record_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_sheet_reason_id_idx` ON `anomaly_sheet_reason` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_sheet_reason_sheet_idx` ON `anomaly_sheet_reason` ( `anomaly_sheet_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_sheet_reason_reason_idx` ON `anomaly_sheet_reason` ( `anomaly_reason_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_reason_id_idx` ON `anomaly_reason` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_reason_type_idx` ON `anomaly_reason` ( `typeReason_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `filter_list_id_idx` ON `filter_list` ( `id` )");
			// This block spans `filter_list`, `filter` and `filter_condition`. A failure on the
			// `filter_list` index skips every index after it here.
			sqLiteDatabase.execSQL("CREATE INDEX `filter_id_idx` ON `filter` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `filter_filter_list_id_idx` ON `filter` ( `filter_list_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `filter_code_client_idx` ON `filter` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `filter_condition_id_idx` ON `filter_condition` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		try {
			// The name says `id`, but the column is `idOnTablet`.
			sqLiteDatabase.execSQL("CREATE INDEX `product_tracking_id_idx` ON `product_tracking` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `product_tracking_record_open_id_idx` ON `product_tracking` ( `record_open_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `product_tracking_record_close_id_idx` ON `product_tracking` ( `record_close_id` )");
			// These indexes cover `state` and `updated` here, while `record` and `control` use
			// `state_id`. Keep each table's own column name.
			sqLiteDatabase.execSQL("CREATE INDEX `product_tracking_state_idx` ON `product_tracking` ( `state` )");
			sqLiteDatabase.execSQL("CREATE INDEX `product_tracking_section_id_idx` ON `product_tracking` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `product_tracking_updated_idx` ON `product_tracking` ( `updated` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		// Hands control back to onUpgrade with the version moved up by one. For example,
		// oldVersion 59 and newVersion 62 continue as 60 and 62, so the steps after this one still
		// run. Every index failure above is caught, so this call is reached no matter how many
		// CREATE INDEX statements failed. Keep it last, so the later steps start only after all
		// indexes have been attempted.
		onUpgrade(sqLiteDatabase, connectionSource, oldVersion + 1, newVersion);
	}



	/**
	 * Adds an index on record.creationDate.
	 */
	private void updateFromVersion60(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// CREATE INDEX has no IF NOT EXISTS here, so it throws when the index is already present.
		// The error is logged and the upgrade continues.
		try {
			database.execSQL("CREATE INDEX `record_creation_date_idx` ON `record` ( `creationDate` )");
		} catch (Exception e) {
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion61(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// All of these statements share one try block, so the first CREATE INDEX that throws skips
		// every statement after it. For example, if zone_active_idx already exists, none of the
		// other indexes in this list are created.
		try {
			database.execSQL("CREATE INDEX `zone_active_idx` ON `zone` ( `active` )");
			database.execSQL("CREATE INDEX `surface_active_idx` ON `surface` ( `active` )");
			database.execSQL("CREATE INDEX `type_record_active_idx` ON `type_record` ( `active` )");
			database.execSQL("CREATE INDEX `type_control_active_idx` ON `type_control` ( `active` )");
			database.execSQL("CREATE INDEX `feedstock_active_idx` ON `feedstock` ( `active` )");
			database.execSQL("CREATE INDEX `meals_active_idx` ON `meals` ( `active` )");
			database.execSQL("CREATE INDEX `residual_active_idx` ON `residual` ( `active` )");
			database.execSQL("CREATE INDEX `thing_active_idx` ON `thing` ( `active` )");
			database.execSQL("CREATE INDEX `element_active_idx` ON `element` ( `active` )");
			database.execSQL("CREATE INDEX `user_active_idx` ON `user` ( `active` )");
			database.execSQL("CREATE INDEX `user_section_active_idx` ON `user_section` ( `active` )");
			database.execSQL("CREATE INDEX `user_right_active_idx` ON `user_right` ( `active` )");
			database.execSQL("CREATE INDEX `type_record_sections_active_idx` ON `type_record_sections` ( `active` )");
			database.execSQL("CREATE INDEX `type_record_profiles_active_idx` ON `type_record_profiles` ( `active` )");
			database.execSQL("CREATE INDEX `type_record_actions_correctives_active_idx` ON `type_record_actions_correctives` ( `active` )");
			database.execSQL("CREATE INDEX `tablet_alert_active_idx` ON `tablet_alert` ( `active` )");
			database.execSQL("CREATE INDEX `supplier_active_idx` ON `supplier` ( `active` )");
			database.execSQL("CREATE INDEX `section_active_idx` ON `section` ( `active` )");
			database.execSQL("CREATE INDEX `right_active_idx` ON `rights` ( `active` )");
			database.execSQL("CREATE INDEX `processus_active_idx` ON `processus` ( `active` )");
			database.execSQL("CREATE INDEX `profile_active_idx` ON `profile` ( `active` )");
			database.execSQL("CREATE INDEX `profile_right_active_idx` ON `profile_right` ( `active` )");
			database.execSQL("CREATE INDEX `meals_section_active_idx` ON `meals_section` ( `active` )");
			database.execSQL("CREATE INDEX `thing_section_active_idx` ON `thing_section` ( `active` )");
			database.execSQL("CREATE INDEX `icon_active_idx` ON `core_icon` ( `active` )");
			database.execSQL("CREATE INDEX `ged_document_active_idx` ON `ged_document` ( `active` )");
			database.execSQL("CREATE INDEX `frequence_active_idx` ON `frequence` ( `active` )");
			database.execSQL("CREATE INDEX `feedstock_section_active_idx` ON `feedstock_section` ( `active` )");
			database.execSQL("CREATE INDEX `element_list_active_idx` ON `element_list` ( `active` )");
			database.execSQL("CREATE INDEX `control_element_list_active_idx` ON `ctrl_element_list` ( `active` )");
			database.execSQL("CREATE INDEX `control_element_active_idx` ON `ctrl_element` ( `active` )");
			database.execSQL("CREATE INDEX `alert_active_idx` ON `alert` ( `active` )");
			database.execSQL("CREATE INDEX `action_corrective_active_idx` ON `action_corrective` ( `active` )");
			database.execSQL("CREATE INDEX `anomaly_reason_active_idx` ON `anomaly_reason` ( `active` )");
			database.execSQL("CREATE INDEX `filter_list_active_idx` ON `filter_list` ( `active` )");
			database.execSQL("CREATE INDEX `filter_active_idx` ON `filter` ( `active` )");
			database.execSQL("CREATE INDEX `filter_condition_active_idx` ON `filter_condition` ( `active` )");
		} catch (Exception e) {
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion62(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		try {
			database.execSQL("CREATE INDEX `type_record_position_idx` ON `type_record` ( `position` )");
		} catch (Exception e) {
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(CodeException.DATABASE_STANDARD, "Indexes already exist on product_tracking table", e));
		}
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion63(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// SQLite's ALTER TABLE cannot change a column constraint, so the table is rebuilt. It is
		// renamed aside, recreated under the original name, filled by copying, and the old copy is
		// dropped. The rename must come first because the new table reuses the name.
		database.execSQL("ALTER TABLE `product_tracking` RENAME TO `tmp_product_tracking`");


		String createProductTrackingSQL = "CREATE TABLE `product_tracking` (" +
				"`client_id` INTEGER NOT NULL, " +
				"`date_close` VARCHAR, " +
				"`date_dlc_supplier` VARCHAR, " +
				"`date_dlv_calculate` VARCHAR, " +
				"`date_dlv_category` VARCHAR, " +
				"`date_open` VARCHAR NOT NULL, " +
				"`idOnServer` BIGINT, " +
				"`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"`limit_orange` DOUBLEPRECISION, " +
				"`limit_red` DOUBLEPRECISION, " +
				"`lot` VARCHAR, " +
				"`meals_id` BIGINT NOT NULL, " +
				"`record_close_id` BIGINT, " +
				"`record_open_id` BIGINT NOT NULL, " +
				"`section_id` INTEGER, " +
				"`site_id` INTEGER NOT NULL, " +
				"`state` VARCHAR, " +
				"`tablet_id` INTEGER NOT NULL, " +
				"`user_open_id` INTEGER NOT NULL, " +
				"`user_close_id` INTEGER, " +
				"`updated` SMALLINT NOT NULL DEFAULT 0)";

		// A failure to create the table is only logged. The INSERT below then runs against
		// whatever product_tracking exists.
		try {
			database.execSQL(createProductTrackingSQL);
		} catch (Exception e) {
			mLogger.debug("updateFromVersion63 ProductTracking sectionId NULL to NOT NULL", new PlatformException(CodeException.DATABASE_STANDARD, "product_tracking update constraint section_id", e));
		}
		// The column list is explicit and includes idOnTablet, so existing rows keep their primary
		// keys. AUTOINCREMENT then continues above the largest copied id.
		database.execSQL("INSERT INTO `product_tracking` (`client_id`, `date_close`, `date_dlc_supplier`, `date_dlv_calculate`, `date_dlv_category`, `date_open`, `idOnServer`, `idOnTablet`, `limit_orange`, `limit_red`, `lot`, `meals_id`, `record_close_id`, `record_open_id`, `section_id`, `site_id`, `state`, `tablet_id`, `user_open_id`, `user_close_id`, `updated`)  SELECT  `client_id`, `date_close`, `date_dlc_supplier`, `date_dlv_calculate`, `date_dlv_category`, `date_open`, `idOnServer`, `idOnTablet`, `limit_orange`, `limit_red`, `lot`, `meals_id`, `record_close_id`, `record_open_id`, `section_id`, `site_id`, `state`, `tablet_id`, `user_open_id`, `user_close_id`, `updated` FROM tmp_product_tracking");
		// The old table is dropped only after the copy, so the rows are held in
		// tmp_product_tracking until then.
		database.execSQL("DROP TABLE `tmp_product_tracking`");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion64(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// Rows with a null state are set to ON_GOING first, because the rebuilt table declares
		// state NOT NULL and the copy below would fail on any null row.
		database.execSQL("update product_tracking set state = 'ON_GOING' where state is null");
		// This rebuild follows the same steps as updateFromVersion63, with state now NOT NULL.
		database.execSQL("ALTER TABLE `product_tracking` RENAME TO `tmp_product_tracking`");

		String createProductTrackingSQL = "CREATE TABLE `product_tracking` (" +
				"`client_id` INTEGER NOT NULL, " +
				"`date_close` VARCHAR, " +
				"`date_dlc_supplier` VARCHAR, " +
				"`date_dlv_calculate` VARCHAR, " +
				"`date_dlv_category` VARCHAR, " +
				"`date_open` VARCHAR NOT NULL, " +
				"`idOnServer` BIGINT, " +
				"`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"`limit_orange` DOUBLEPRECISION, " +
				"`limit_red` DOUBLEPRECISION, " +
				"`lot` VARCHAR, " +
				"`meals_id` BIGINT NOT NULL, " +
				"`record_close_id` BIGINT, " +
				"`record_open_id` BIGINT NOT NULL, " +
				"`section_id` INTEGER, " +
				"`site_id` INTEGER NOT NULL, " +
				"`state` VARCHAR NOT NULL, " +
				"`tablet_id` INTEGER NOT NULL, " +
				"`user_open_id` INTEGER NOT NULL, " +
				"`user_close_id` INTEGER, " +
				"`updated` SMALLINT NOT NULL DEFAULT 0)";

		try {
			database.execSQL(createProductTrackingSQL);
		} catch (Exception e) {
			mLogger.debug("updateFromVersion64 ProductTracking state NULL to NOT NULL", new PlatformException(CodeException.DATABASE_STANDARD, "product_tracking update constraint state", e));
		}
		database.execSQL("INSERT INTO `product_tracking` (`client_id`, `date_close`, `date_dlc_supplier`, `date_dlv_calculate`, `date_dlv_category`, `date_open`, `idOnServer`, `idOnTablet`, `limit_orange`, `limit_red`, `lot`, `meals_id`, `record_close_id`, `record_open_id`, `section_id`, `site_id`, `state`, `tablet_id`, `user_open_id`, `user_close_id`, `updated`)  SELECT  `client_id`, `date_close`, `date_dlc_supplier`, `date_dlv_calculate`, `date_dlv_category`, `date_open`, `idOnServer`, `idOnTablet`, `limit_orange`, `limit_red`, `lot`, `meals_id`, `record_close_id`, `record_open_id`, `section_id`, `site_id`, `state`, `tablet_id`, `user_open_id`, `user_close_id`, `updated` FROM tmp_product_tracking");
		database.execSQL("DROP TABLE `tmp_product_tracking`");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	/**
	 * Each index has its own try block, so an existing control_response_surface_idx does not stop
	 * control_response_section_idx from being created.
	 */
	private void updateFromVersion65(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) {
		try {
			database.execSQL("CREATE INDEX `control_response_surface_idx` ON `control_response` ( `surface_id` )");
		} catch (Exception e) {
			mLogger.debug("control_response_surface_idx already exist on control_response table", new PlatformException(CodeException.DATABASE_STANDARD, "control_response_surface_idx already exist on control_response table", e));
		}
		try {
			database.execSQL("CREATE INDEX `control_response_section_idx` ON `control_response` ( `section_id` )");
		} catch (Exception e) {
			mLogger.debug("control_response_section_idx already exist on control_response table", new PlatformException(CodeException.DATABASE_STANDARD, "control_response_section_idx already exist on control_response table", e));
		}
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion66(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// Each ADD COLUMN runs without a guard. If the column already exists, the exception leaves
		// this method and the later steps are not reached.
		database.execSQL("ALTER TABLE `type_control` ADD COLUMN `conformity_level` VARCHAR");
		database.execSQL("ALTER TABLE `control` ADD COLUMN `conformity_level` VARCHAR");
		// SQLite requires a default when ALTER TABLE adds a NOT NULL column; the default fills the
		// existing rows.
		database.execSQL("ALTER TABLE `type_record_actions_correctives` ADD COLUMN `conformity_level` VARCHAR NOT NULL DEFAULT `NC_MAJOR`");
		database.execSQL("ALTER TABLE `nc_interne` ADD COLUMN `conformity_level` VARCHAR NOT NULL DEFAULT `NC_MAJOR`");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion67(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {

		// New columns are nullable without a default, so existing meals, residual, thing and
		// feedstock rows get null.
		database.execSQL("ALTER TABLE `meals` ADD COLUMN `min_value` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `meals` ADD COLUMN `max_value` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `meals` ADD COLUMN `tolerance` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `meals` ADD COLUMN `dlc_secondaire` INTEGER NULL");

		database.execSQL("ALTER TABLE `residual` ADD COLUMN `min_value` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `residual` ADD COLUMN `max_value` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `residual` ADD COLUMN `tolerance` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `residual` ADD COLUMN `dlc_secondaire` INTEGER NULL");

		database.execSQL("ALTER TABLE `thing` ADD COLUMN `min_value` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `thing` ADD COLUMN `max_value` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `thing` ADD COLUMN `tolerance` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `thing` ADD COLUMN `dlc_secondaire` INTEGER NULL");

		database.execSQL("ALTER TABLE `feedstock` ADD COLUMN `dlc_secondaire` INTEGER NULL");

		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	/**
	 * Repeats the columns added in updateFromVersion66, but each ALTER has its own try block. A
	 * "duplicate column" error on one table is logged and the rest still run. In
	 * updateFromVersion66 the same statements are unguarded, so any error there propagates.
	 */
	private void updateFromVersion68(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		try {
			database.execSQL("ALTER TABLE `type_control` ADD COLUMN `conformity_level` VARCHAR");
		} catch (Exception e) {
			mLogger.debug("conformity_level already exist on type_control table", new PlatformException(CodeException.DATABASE_STANDARD, "conformity_level already exist on type_control table", e));
		}
		try {
			database.execSQL("ALTER TABLE `control` ADD COLUMN `conformity_level` VARCHAR");
		} catch (Exception e) {
			mLogger.debug("conformity_level already exist on control table", new PlatformException(CodeException.DATABASE_STANDARD, "conformity_level already exist on control table", e));
		}
		try {
			database.execSQL("ALTER TABLE `type_record_actions_correctives` ADD COLUMN `conformity_level` VARCHAR NOT NULL DEFAULT `NC_MAJOR`");
		} catch (Exception e) {
			mLogger.debug("conformity_level already exist on type_record_actions_correctives table", new PlatformException(CodeException.DATABASE_STANDARD, "conformity_level already exist on type_record_actions_correctives table", e));
		}
		try {
			database.execSQL("ALTER TABLE `nc_interne` ADD COLUMN `conformity_level` VARCHAR NOT NULL DEFAULT `NC_MAJOR`");
		} catch (Exception e) {
			mLogger.debug("conformity_level already exist on nc_interne table", new PlatformException(CodeException.DATABASE_STANDARD, "conformity_level already exist on nc_interne table", e));
		}
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion69(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) {
		// Renames the stored format value DLV_RETAIL_SECONDAIRE to CALENDAR_DLV_RETAIL_SECONDAIRE;
		// rows with any other format are untouched.
		database.execSQL("UPDATE `type_control` SET `format` = 'CALENDAR_DLV_RETAIL_SECONDAIRE' where `format` = 'DLV_RETAIL_SECONDAIRE'");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion70(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) {
		// migrate temperature control
		database.execSQL("UPDATE `type_control` SET `conformity_level` = 'NC_MAJOR' where `format` = 'HEURE_TEMP' OR `format`= 'TEMPERATURE'");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	/**
	 * Controls are matched through their type_control's format, not its conformity_level, so this
	 * step does not depend on the values set in updateFromVersion70.
	 */
	private void updateFromVersion71(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) {
		// migrate temperature controls
		database.execSQL("UPDATE `control` SET `conformity_level` = 'NC_MAJOR' WHERE `typeCtrl_id` IN ( SELECT `id` FROM `type_control` " +
				"WHERE `format` = 'HEURE_TEMP' OR `format`= 'TEMPERATURE')");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion72(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// The unit comes from the app's string resources, so the stored text follows the device
		// configuration at upgrade time. It is inlined between single quotes, so the resource must
		// not contain a single quote.
		String temperatureUnit = EezyTraceApplication.getInstance().getContext().getString(R.string.temperature_unit);
		// Only responses whose type_response_id is one of the three listed values are overwritten.
		database.execSQL("UPDATE `control_response` SET `textResponse` = '" + temperatureUnit + "' " +
				"WHERE `type_response_id` IN ('8','18','21')");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion73(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// createTableIfNotExists makes this step harmless when the node table is already there.
		TableUtils.createTableIfNotExists(connectionSource, Node.class);
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion74(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// NOT NULL with a default, so existing type_control and control rows get CONTROL as their
		// phase.
		database.execSQL("ALTER TABLE `type_control` ADD COLUMN `phase` VARCHAR NOT NULL DEFAULT `CONTROL`");
		database.execSQL("ALTER TABLE `control` ADD COLUMN `phase` VARCHAR NOT NULL DEFAULT `CONTROL`");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}


	private void updateFromVersion75(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {

		// drop old table
		TableUtils.dropTable(connectionSource, TypeAction.class, true);

		// recreate table
		String createTypeActionSQL = "CREATE TABLE `type_action` (" +
				"`id` BIGINT PRIMARY KEY, " +
				"`action_type` VARCHAR NOT NULL, " +
				"`position` INTEGER NOT NULL, " +
				"`phase` VARCHAR NOT NULL, " +
				"`moment_phase` VARCHAR NOT NULL, " +
				"`type_record_id` INTEGER NOT NULL, " +
				"`active` TINYINT NOT NULL)";

		database.execSQL(createTypeActionSQL);
		database.execSQL("CREATE INDEX `type_action_id_idx` ON `type_action` ( `id` )");
		database.execSQL("CREATE INDEX `type_action_type_record_id_idx` ON `type_action` ( `type_record_id` )");
		database.execSQL("CREATE INDEX `type_action_active_idx` ON `type_action` ( `active` )");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion76(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {

		// The calendar tables are created before the calendar_id columns are added. The create
		// calls are idempotent, but the ALTERs below are not.
		TableUtils.createTableIfNotExists(connectionSource, WorkCalendar.class);
		TableUtils.createTableIfNotExists(connectionSource, WorkCalendarException.class);
		TableUtils.createTableIfNotExists(connectionSource, WorkingDay.class);

		// calendar_id has no default, so existing site and section rows keep null until a calendar
		// is assigned.
		database.execSQL("ALTER TABLE `site` ADD COLUMN `calendar_id` BIGINT ");
		database.execSQL("ALTER TABLE `section` ADD COLUMN `calendar_id` BIGINT ");

		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}


	/**
	 * Schema step from version 78: rebuilds the section link tables with camelCase id columns,
	 * moves shared tables under a core_ prefix, adds active flags and uuid columns, then fills
	 * synchro data. Statements run in order and later ones depend on earlier ones, e.g. core_file
	 * must exist before its uuid column is added.
	 */
	private void updateFromVersion78(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
		throws SQLException, PlatformException {
		String newTableName;

		// Added without a default, so every existing anomaly_reason row gets a NULL client_id.
		database.execSQL("ALTER TABLE `anomaly_reason` ADD COLUMN `client_id` BIGINT");
		
		/************
		 * MEALS_SECTION --> add 'idOnTablet' colmn.
		 */
		newTableName = "meals_section";
		// SQLite cannot rename columns or change a primary key in place, so each table is renamed
		// to tmp_, rebuilt and copied back.
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `" + newTableName
				+ "` (`idOnServer` BIGINT, `idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `meals_id` BIGINT, `section_id` BIGINT, `active` SMALLINT NOT NULL)");
		// Old id_on_tablet values are kept as idOnTablet, so rows in other tables that point at
		// them still match.
		database.execSQL("INSERT INTO `" + newTableName + "`(`idOnServer`, `idOnTablet`, `meals_id`, `section_id`, `active`) SELECT `id_on_server`, `id_on_tablet`, `meals_id`, `section_id`, `active` FROM `tmp_" + newTableName + "`");
		// The indexes went with the renamed tmp_ table and are dropped here. They are created
		// after this line because creating them earlier would clash with the names still held by
		// tmp_.
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `meals_section_section_idx` ON `meals_section` ( `section_id` )");
		database.execSQL("CREATE INDEX `meals_section_meals_idx` ON `meals_section` ( `meals_id` )");
		database.execSQL("CREATE INDEX `meals_section_id_idx` ON `meals_section` ( `idOnTablet` )");
		database.execSQL("CREATE INDEX `meals_section_active_idx` ON `meals_section` ( `active` )");

		/************
		 * RESIDUAL_SECTION --> add 'idOnTablet' colmn.
		 */
		newTableName = "residual_section";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `" + newTableName
				+ "` (`idOnServer` BIGINT, `idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `residual_id` BIGINT, `section_id` BIGINT, `active` SMALLINT NOT NULL)");
		database.execSQL("INSERT INTO `" + newTableName + "`(`idOnServer`, `idOnTablet`, `residual_id`, `section_id`, `active`) SELECT `id_on_server`, `id_on_tablet`, `residual_id`, `section_id`, `active` FROM `tmp_" + newTableName + "`");
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `residual_section_section_idx` ON `residual_section` ( `section_id` )");
		database.execSQL("CREATE INDEX `residual_section_residual_idx` ON `residual_section` ( `residual_id` )");
		database.execSQL("CREATE INDEX `residual_section_id_idx` ON `residual_section` ( `idOnTablet` )");
		database.execSQL("CREATE INDEX `residual_section_active_idx` ON `residual_section` ( `active` )");
		
		/************
		 * THING_SECTION --> add 'idOnTablet' colmn.
		 */
		newTableName = "thing_section";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `" + newTableName
				+ "` (`idOnServer` BIGINT, `idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `thing_id` BIGINT, `section_id` BIGINT, `active` SMALLINT NOT NULL)");
		database.execSQL("INSERT INTO `" + newTableName + "`(`idOnServer`, `idOnTablet`, `thing_id`, `section_id`, `active`) SELECT `id_on_server`, `id_on_tablet`, `thing_id`, `section_id`, `active` FROM `tmp_" + newTableName + "`");
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `thing_section_thing_idx` ON `thing_section` ( `thing_id` )");
		database.execSQL("CREATE INDEX `thing_section_section_idx` ON `thing_section` ( `section_id` )");
		database.execSQL("CREATE INDEX `thing_section_id_idx` ON `thing_section` ( `idOnTablet` )");
		database.execSQL("CREATE INDEX `thing_section_active_idx` ON `thing_section` ( `active` )");
		
		/************
		 * ADD CORE_ prefix to concerned tables tables
		 */
		
		newTableName = "client";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `core_" + newTableName
				+ "` (`id` BIGINT PRIMARY KEY, `code` VARCHAR NOT NULL, `name` VARCHAR NOT NULL, `description` TEXT, `active` SMALLINT NOT NULL)");
		// The old table has no active column, so every copied client is set to active = 1.
		database.execSQL("INSERT INTO `core_" + newTableName + "`(`id`, `code`, `name`, `description`, `active`) SELECT `id`, `code`, `name`, `description`, 1 FROM `tmp_" + newTableName + "`");
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `client_id_idx` ON `core_client` ( `id` )");
		
		newTableName = "profile";
		// A plain rename keeps the columns, rows and indexes as they are; only tables that gain a
		// column are rebuilt.
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "profile_right";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "rights";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "section";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		
		newTableName = "site";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `core_" + newTableName
				+ "` (`client_id` BIGINT NOT NULL, `code` VARCHAR NOT NULL, `description` TEXT, `site_father_id` BIGINT, `group_id` BIGINT, `name` VARCHAR NOT NULL, `site_type_id` INTEGER NOT NULL, `revision` BIGINT, `id` BIGINT NOT NULL PRIMARY KEY, `calendar_id` BIGINT, `active` SMALLINT NOT NULL)");
		// As with client, every copied site gets active = 1.
		database.execSQL("INSERT INTO `core_" + newTableName + "` (`client_id`, `code`, `description`, `site_father_id`, `group_id`, `name`, `site_type_id`, `revision`, `id`, `calendar_id`, `active`) SELECT `client_id`, `code`, `description`, `site_father_id`, `group_id`, `name`, `site_type_id`, `revision`, `id`, `calendar_id`, 1 FROM `tmp_" + newTableName + "`");
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `site_id_idx` ON `core_site` ( `id` )");
		
		newTableName = "sites_grouping";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "tablet";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "user";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "user_right";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "user_section";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		/************
		 * Add Active flag to "GED" and "GED_TOPIC" tables
		 */
		newTableName = "ged";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `" + newTableName + "` (`description` TEXT, `dirname` VARCHAR NOT NULL, `name` VARCHAR NOT NULL, `isHelp` SMALLINT NOT NULL, `id` BIGINT NOT NULL PRIMARY KEY, `active` SMALLINT NOT NULL)");
		// Existing documents and topics all become active = 1.
		database.execSQL("INSERT INTO `" + newTableName + "` (`description`, `dirname`, `name`, `isHelp`, `id`, `active`) SELECT `description`, `dirname`, `name`, `isHelp`, `id`, 1 FROM `tmp_" + newTableName + "`");
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `ged_id_idx` ON `ged` ( `id` )");
		
		newTableName = "ged_topic";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `" + newTableName + "` (`description` TEXT, `dirname` VARCHAR NOT NULL, `ged_id` BIGINT NOT NULL, `name` VARCHAR NOT NULL, `id` BIGINT NOT NULL PRIMARY KEY, `active` SMALLINT NOT NULL)");
		database.execSQL("INSERT INTO `" + newTableName + "` (`description`, `dirname`, `ged_id`, `name`, `id`, `active`) SELECT `description`, `dirname`, `ged_id`, `name`, `id`, 1 FROM `tmp_" + newTableName + "`");
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `ged_topic_id_idx` ON `ged_topic` ( `id` )");
		database.execSQL("CREATE INDEX `ged_topic_ged_idx` ON `ged_topic` ( `ged_id` )");
		
		// With true, rows not yet on the server get a uuid at once. With false, every existing row
		// keeps a NULL uuid.
		addUuidColumn(database, "record", true);
		addUuidColumn(database, "control", true);
		addUuidColumn(database, "control_response", true);
		addUuidColumn(database, "nc_interne", true);
		addUuidColumn(database, "nc_interne_actions_correctives", false);
		addUuidColumn(database, "anomaly_sheet", true);
		addUuidColumn(database, "anomaly_sheet_reason", false);
		addUuidColumn(database, "ctrl_element", true);
		addUuidColumn(database, "eezy_error", true);
		addUuidColumn(database, "element", true);
		addUuidColumn(database, "core_file", true);
		addUuidColumn(database, "meals", true);
		addUuidColumn(database, "residual", true);
		addUuidColumn(database, "thing", true);
		addUuidColumn(database, "meals_section", false);
		addUuidColumn(database, "residual_section", false);
		addUuidColumn(database, "thing_section", false);
		addUuidColumn(database, "product_tracking", true);
		
		// Must run before addSynchroParam, which inserts into intern_synchro_param.
		TableUtils.createTableIfNotExists(connectionSource, SynchroParam.class);
		
		// SQLite needs a non-null DEFAULT to add a NOT NULL column to a table that already has
		// rows. Every existing zone starts at 0 until addSynchroParam marks some of them.
		database.execSQL("ALTER TABLE `zone` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0");
		
		addSynchroParam(database);
		
        // Passes oldVersion+1 back to onUpgrade. This must stay the last statement, after all of
        // this step's changes.
        onUpgrade(database,  connectionSource,  oldVersion+1,  newVersion);
	}
	
	// Adds a unique uuid column; when data is set, rows not yet on the server get a random uuid.
	private void addUuidColumn(SQLiteDatabase db, String tableName, boolean data) {
		db.execSQL("ALTER TABLE `" + tableName + "` ADD COLUMN `uuid` VARCHAR");
		// SQLite lets a UNIQUE index hold many NULLs, so rows left without a uuid do not conflict.
		db.execSQL("CREATE UNIQUE INDEX " + tableName + "_uuid_idx ON " + tableName + "(uuid)");
		
		if (data) {
			// A row counts as not on the server when idOnServer is NULL or 0. Rows that already
			// have a uuid are skipped.
			Cursor c = db.rawQuery("Select idOnTablet from `" + tableName + "` where (idOnServer is null or idOnServer = 0) and uuid is null", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while(!c.isAfterLast()) {
					// Rows with no idOnTablet cannot be targeted by the update below, so they are
					// left without a uuid.
					if (!c.isNull(0)) {
						int idOnTablet = c.getInt(0);
						ContentValues cv = new ContentValues();
						cv.put("uuid", UUID.randomUUID().toString());
						db.update(tableName, cv, "idOnTablet=?", new String[] { Integer.toString(idOnTablet) } );
					}
					c.moveToNext();
				}
			}
			c.close();
		}
	}
	
	/**
	 * For each record not yet on the server that points at an unsynced meals, residual, thing,
	 * element or ctrl_element row, stores one (type, param_id, record_id) row. It then flags the
	 * zones of records that have sectioned control responses. Here only a NULL idOnServer counts
	 * as unsynced.
	 */
	private void addSynchroParam(SQLiteDatabase db) {
		
		// The inner join drops records whose meals_id is NULL or points at no row.
		Cursor c = db.rawQuery("select r.idOnTablet, m.idOnTablet from record r, meals m where r.meals_id = m.idOnTablet and r.idOnServer is null and m.idOnServer is null;", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				if (!c.isNull(0)) {
					long recordIdOnTablet = c.getLong(0);
					long param_id = c.getLong(1);
					ContentValues cv = new ContentValues();
					cv.put("param_type", SynchroParam.EnumSynchroParamType.MEALS.name());
					cv.put("param_id", param_id);
					cv.put("record_id", recordIdOnTablet);
					db.insert("intern_synchro_param", null, cv);
				}
				c.moveToNext();
			}
		}
		c.close();
		
		c = db.rawQuery("select r.idOnTablet, m.idOnTablet from record r, residual m where r.residual_id = m.idOnTablet and r.idOnServer is null and m.idOnServer is null;", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				if (!c.isNull(0)) {
					long recordIdOnTablet = c.getLong(0);
					long param_id = c.getLong(1);
					ContentValues cv = new ContentValues();
					cv.put("param_type", SynchroParam.EnumSynchroParamType.RESIDUAL.name());
					cv.put("param_id", param_id);
					cv.put("record_id", recordIdOnTablet);
					db.insert("intern_synchro_param", null, cv);
				}
				c.moveToNext();
			}
		}
		c.close();
		
		c = db.rawQuery("select r.idOnTablet, m.idOnTablet from record r, thing m where r.thing_id = m.idOnTablet and r.idOnServer is null and m.idOnServer is null;", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				if (!c.isNull(0)) {
					long recordIdOnTablet = c.getLong(0);
					long param_id = c.getLong(1);
					ContentValues cv = new ContentValues();
					cv.put("param_type", SynchroParam.EnumSynchroParamType.THING.name());
					cv.put("param_id", param_id);
					cv.put("record_id", recordIdOnTablet);
					db.insert("intern_synchro_param", null, cv);
				}
				c.moveToNext();
			}
		}
		c.close();
		
		c = db.rawQuery("select r.idOnTablet, m.idOnTablet from record r, element m where r.element_id = m.idOnTablet and r.idOnServer is null and m.idOnServer is null;", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				if (!c.isNull(0)) {
					long recordIdOnTablet = c.getLong(0);
					long param_id = c.getLong(1);
					ContentValues cv = new ContentValues();
					cv.put("param_type", SynchroParam.EnumSynchroParamType.ELEMENT.name());
					cv.put("param_id", param_id);
					cv.put("record_id", recordIdOnTablet);
					db.insert("intern_synchro_param", null, cv);
				}
				c.moveToNext();
			}
		}
		c.close();
		
		// Walks record -> control -> control_response -> ctrl_element. One row is inserted per
		// matching response, so a record can get the same ctrl_element several times.
		c = db.rawQuery("select r.idOnTablet, ce.idOnTablet from record r, control c, control_response cr, ctrl_element ce where r.idOnTablet = c.record_id and c.idOnTablet = cr.control_id and cr.ctrl_element_id = ce.idOnTablet and ce.idOnServer is null and r.idOnServer is null;", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				if (!c.isNull(0)) {
					long recordIdOnTablet = c.getLong(0);
					long param_id = c.getLong(1);
					ContentValues cv = new ContentValues();
					cv.put("param_type", SynchroParam.EnumSynchroParamType.CONTROL_ELEMENT.name());
					cv.put("param_id", param_id);
					cv.put("record_id", recordIdOnTablet);
					db.insert("intern_synchro_param", null, cv);
				}
				c.moveToNext();
			}
		}
		c.close();
		
		// A zone hit by several responses is updated several times with the same value.
		c = db.rawQuery("select r.zone_id from record r, control c, control_response cr where r.idOnTablet = c.record_id and c.idOnTablet = cr.control_id and cr.section_id is not null and r.idOnServer is null;", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				if (!c.isNull(0)) {
					long zone_id = c.getLong(0);
					ContentValues cv = new ContentValues();
					cv.put("updated", 1);
					// Relies on the updated column added before this method is called.
					db.update("zone", cv, "id=?", new String[] { Long.toString(zone_id) } );
				}
				c.moveToNext();
			}
		}
		c.close();
	}
	
	private void updateFromVersion79(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
		throws SQLException, PlatformException {
		// The NOT NULL column needs its DEFAULT 0, so existing core_tablet rows read 0.
		database.execSQL("ALTER TABLE `core_tablet` ADD COLUMN `upgradeRequired` TINYINT NOT NULL DEFAULT 0");
		database.execSQL("ALTER TABLE `core_tablet` ADD COLUMN `upgradeRequiredDate` VARCHAR NULL");
        onUpgrade(database,  connectionSource,  oldVersion+1,  newVersion);
	}
	
	/**
	 * Rebuilds nc_interne_actions_correctives so the old id becomes idOnTablet and the idOnServer
	 * column is added.
	 */
	private void updateFromVersion80(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
			throws SQLException, PlatformException {
			
			String newTableName = "nc_interne_actions_correctives";
			
			db.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
			
			db.execSQL("CREATE TABLE `" + newTableName
					+ "` (`idOnServer` BIGINT, `idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `action_corrective_id` BIGINT, `nc_interne_id` BIGINT, `uuid` VARCHAR)");
			
			// idOnServer is not copied, so every existing row ends up with a NULL idOnServer. uuid
			// comes from the column added in version 78.
			db.execSQL("INSERT INTO `" + newTableName
					+ "`(`idOnTablet`, `action_corrective_id`, `nc_interne_id`, `uuid`) SELECT `id`, `action_corrective_id`, `nc_interne_id`, `uuid` FROM `tmp_" + newTableName + "`");
			
			db.execSQL("DROP TABLE `tmp_" + newTableName + "`");
			
			// The uuid index from version 78 was dropped with the tmp_ table and is created again
			// here.
			db.execSQL("CREATE UNIQUE INDEX " + newTableName + "_uuid_idx ON " + newTableName + "(uuid)");
			db.execSQL("CREATE INDEX " + newTableName + "_action_idx ON " + newTableName + "(action_corrective_id)");
			db.execSQL("CREATE UNIQUE INDEX " + newTableName + "_idOnTablet_idx ON " + newTableName + "(idOnTablet)");
			db.execSQL("CREATE INDEX " + newTableName + "_nc_interne_idx ON " + newTableName + "(nc_interne_id)");
			
	        onUpgrade(db,  connectionSource,  oldVersion+1,  newVersion);
	}
	
	private void updateFromVersion81(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
			throws SQLException, PlatformException {
			
			// Existing files all get 'image/jpeg' from the DEFAULT, and the next statement changes
			// some of them.
			db.execSQL("ALTER TABLE `core_file` ADD COLUMN `mime_type` VARCHAR NOT NULL DEFAULT 'image/jpeg'");
			
			// SQLite LIKE ignores ASCII case by default, so names ending in ".PNG" match too.
			db.execSQL("UPDATE `core_file` set `mime_type` = 'application/octet-stream' where name like '%.png'");
			
	        onUpgrade(db,  connectionSource,  oldVersion+1,  newVersion);
	}




	private void updateFromVersion82(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// TABLE `nc_interne_actions_correctives`
		Cursor cursor = database.rawQuery("Select idOnTablet from `nc_interne_actions_correctives` where (idOnServer is null or idOnServer = 0) and uuid is null", null);
		// An empty result skips the loop; the cursor is closed either way.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				// Rows with a null `idOnTablet` are skipped, since the update below could not
				// address them.
				if (!cursor.isNull(0)) {
					// The id is read as an int, so `idOnTablet` values must fit in 32 bits to
					// match the row on update.
					int id = cursor.getInt(0);
					ContentValues cv = new ContentValues();
					// Each row gets its own random UUID, so rerunning assigns new values only to
					// rows still without one.
					cv.put("uuid",UUID.randomUUID().toString());
					database.update("nc_interne_actions_correctives", cv, "idOnTablet=?", new String[]{Integer.toString(id)});
				}
				cursor.moveToNext();
			}
		}
		cursor.close();

		// TABLE `anomaly_sheet_reason`
		String AnomalySheetReasonTable = "anomaly_sheet_reason";
		// SQLite's ALTER TABLE cannot change existing columns, so the table is rebuilt: rename it,
		// create the new shape, copy the rows, drop the copy. Every step must succeed in this
		// order, or both tables are left behind.
		database.execSQL("ALTER TABLE `" + AnomalySheetReasonTable + "` RENAME TO `tmp_" + AnomalySheetReasonTable + "`");
		String CREATE_theTableAnomalySheetReason = "CREATE TABLE `" + AnomalySheetReasonTable + "` (`idOnServer` BIGINT, `idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `anomaly_sheet_id` BIGINT, `anomaly_reason_id` BIGINT, `uuid` VARCHAR)";
		database.execSQL(CREATE_theTableAnomalySheetReason);
		// The old `id` values are copied into `idOnTablet`, so local ids survive the rebuild.
		// `idOnServer` is not copied and is null in every copied row, and AUTOINCREMENT continues
		// above the highest copied id.
		database.execSQL("INSERT INTO `" + AnomalySheetReasonTable + "`(`idOnTablet`, `anomaly_sheet_id`, `anomaly_reason_id`, `uuid`) SELECT `id`, `anomaly_sheet_id`, `anomaly_reason_id`, `uuid` FROM `tmp_" + AnomalySheetReasonTable + "`");
		database.execSQL("DROP TABLE `tmp_" + AnomalySheetReasonTable + "`");
		// The indexes are created only after the temporary table is dropped. Indexes follow a
		// renamed table in SQLite, so any old index with one of these names is removed only by
		// that DROP.
		database.execSQL("CREATE INDEX `anomaly_sheet_reason_sheet_idx` ON `anomaly_sheet_reason` ( `anomaly_sheet_id` )");
		database.execSQL("CREATE INDEX `anomaly_sheet_reason_reason_idx` ON `anomaly_sheet_reason` ( `anomaly_reason_id` )");
		database.execSQL("CREATE INDEX `anomaly_sheet_reason_id_idx` ON `anomaly_sheet_reason` ( `idOnTablet` )");
		database.execSQL("CREATE INDEX `anomaly_sheet_reason_uuid_idx` ON `anomaly_sheet_reason` ( `uuid` )");
		// Because the rebuild left `idOnServer` null, this picks up every copied row whose uuid is
		// still null, not only rows created on the tablet.
		cursor = database.rawQuery("Select idOnTablet from `anomaly_sheet_reason` where (idOnServer is null or idOnServer = 0) and uuid is null", null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				if (!cursor.isNull(0)) {
					int id = cursor.getInt(0);
					ContentValues cv = new ContentValues();
					cv.put("uuid",UUID.randomUUID().toString());
					database.update("anomaly_sheet_reason", cv, "idOnTablet=?", new String[]{Integer.toString(id)});
				}
				cursor.moveToNext();
			}
		}
		cursor.close();

		// Each step hands back to onUpgrade with oldVersion + 1, so steps run one after another
		// until newVersion. A step that throws stops the chain at that version.
		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion83(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// NOT NULL columns added by ALTER TABLE need a default. 0 leaves every existing row not
		// flagged as updated.
		String ALTER_Meals = "ALTER TABLE `meals` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(ALTER_Meals);

		String ALTER_Residual = "ALTER TABLE `residual` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(ALTER_Residual);

		String ALTER_Thing = "ALTER TABLE `thing` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(ALTER_Thing);

		String ALTER_Element = "ALTER TABLE `element` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(ALTER_Element);

		String ALTER_Ctrl_Element = "ALTER TABLE `ctrl_element` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(ALTER_Ctrl_Element);

		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion84(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// Old literal type names are rewritten to the string form of the EnumTypeFile constants.
		// Rows already holding other values are left as they are.
		String updateAudio = "update core_file set type = '" + EnumTypeFile.CONTROL_RESPONSE_AUDIO + "' where type = 'AUDIO'";
		database.execSQL(updateAudio);
		String updatePhoto = "update core_file set type = '" + EnumTypeFile.CONTROL_RESPONSE_PHOTO + "' where type = 'PHOTO'";
		database.execSQL(updatePhoto);
		String updateSignature = "update core_file set type = '" + EnumTypeFile.CONTROL_RESPONSE_SIGNATURE + "' where type = 'SIGNATURE'";
		database.execSQL(updateSignature);
		String updatePhotoNC = "update core_file set type = '" + EnumTypeFile.NC_INTERNE_PHOTO + "' where type = 'nc_interne_photo'";
		database.execSQL(updatePhotoNC);

		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion85(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// `path` starts null for every file. The two passes below fill it only for files reachable
		// from a record.
		String addColumnCoreFile = "ALTER TABLE `core_file` ADD COLUMN `path` VARCHAR";
		database.execSQL(addColumnCoreFile);

		// set path value for nc_interne file
		Cursor cursor = database.rawQuery("select r.idOnTablet, f.idOnTablet, f.name from record r, core_file f, nc_interne nc where r.nc_interne_id = nc.idOnTablet and (nc.file1_id = f.idOnTablet or nc.file2_id = f.idOnTablet or nc.file3_id = f.idOnTablet)",null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				if (!cursor.isNull(0)) {
					long record = cursor.getLong(0);
					long fileId = cursor.getLong(1);
					String fileName = cursor.getString(2);
					ContentValues cv = new ContentValues();
					// The path is built as "/" + record id + "/" + file name, for example record
					// 12 and "a.jpg" give "/12/a.jpg".
					cv.put("path", "/" + record + "/" + fileName);
					database.update("core_file", cv, "idOnTablet=?", new String[]{Long.toString(fileId)});
				}
				cursor.moveToNext();
			}
		}
		cursor.close();

		// set path value for control_response file
		cursor = database.rawQuery("select r.idOnTablet, f.idOnTablet, f.name from record r, core_file f, control c, control_response cr where r.idOnTablet = c.record_id and c.idOnTablet = cr.control_id and cr.file_id = f.idOnTablet;",null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				if (!cursor.isNull(0)) {
					long record = cursor.getLong(0);
					long fileId = cursor.getLong(1);
					String fileName = cursor.getString(2);
					ContentValues cv = new ContentValues();
					cv.put("path", "/" + record + "/" + fileName);
					database.update("core_file", cv, "idOnTablet=?", new String[]{Long.toString(fileId)});
				}
				cursor.moveToNext();
			}
		}
		cursor.close();

		//finally
		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion86(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

		String addColumnCoreFile = "ALTER TABLE `core_file` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(addColumnCoreFile);
		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion87(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

		// Existing icons start as not downloaded, with no hash or mime type.
		String addColumnCoreFile = "ALTER TABLE `core_icon` ADD COLUMN `downloaded` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(addColumnCoreFile);
		addColumnCoreFile = "ALTER TABLE `core_icon` ADD COLUMN `hash` VARCHAR";
		database.execSQL(addColumnCoreFile);
		addColumnCoreFile = "ALTER TABLE `core_icon` ADD COLUMN `mime_type` VARCHAR";
		database.execSQL(addColumnCoreFile);

		String TypeRecordTable = "type_record";
		database.execSQL("ALTER TABLE `" + TypeRecordTable + "` RENAME TO `tmp_" + TypeRecordTable + "`");
		// Every NOT NULL column here must already be non-null in the old rows, or the copy below
		// fails.
		String CREATE_TypeRecordTable = "CREATE TABLE `" + TypeRecordTable + "` (`category_id` BIGINT, `creationDate` VARCHAR NOT NULL, `description` TEXT, `display_format` VARCHAR, `element_list_id` BIGINT, `filter_list_id` BIGINT, `filter_supplier_list_id` BIGINT, `icon_id` BIGINT, `name` VARCHAR NOT NULL, `nc_message` TEXT, `processus_id` BIGINT NOT NULL, `showSummary` SMALLINT NOT NULL, `showSupplier` SMALLINT NOT NULL, `to_validate_on_nc` SMALLINT, `showAllElement` SMALLINT NOT NULL, `showActionCorrectiveInTab` SMALLINT, `printable` SMALLINT NOT NULL, `position` INTEGER NOT NULL, `multiInput` SMALLINT, `anomalySheet` SMALLINT, `id` BIGINT NOT NULL PRIMARY KEY, `active` SMALLINT NOT NULL)";
		database.execSQL(CREATE_TypeRecordTable);
		// `icon_id` is a new column and is not in the copy list, so it is null for every existing
		// type_record.
		database.execSQL("INSERT INTO `" + TypeRecordTable + "`( `category_id`, `creationDate`, `description`, `display_format`, `element_list_id`, `filter_list_id`, `filter_supplier_list_id`, `name`, `nc_message`, `processus_id`, `showSummary`, `showSupplier`, `to_validate_on_nc`, `showAllElement`, `showActionCorrectiveInTab`, `printable`, `position`, `multiInput`, `anomalySheet`, `id`, `active`) SELECT  `category_id`, `creationDate`, `description`, `display_format`, `element_list_id`, `filter_list_id`, `filter_supplier_list_id`, `name`, `nc_message`, `processus_id`, `showSummary`, `showSupplier`, `to_validate_on_nc`, `showAllElement`, `showActionCorrectiveInTab`, `printable`, `position`, `multiInput`, `anomalySheet`, `id`, `active` FROM `tmp_" + TypeRecordTable + "`");
		database.execSQL("DROP TABLE `tmp_" + TypeRecordTable + "`");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_processus_idx` ON `" + TypeRecordTable + "` ( `processus_id` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_id_idx` ON `" + TypeRecordTable + "` ( `id` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_element_list_idx` ON `" + TypeRecordTable + "` ( `element_list_id` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_position_idx` ON `" + TypeRecordTable + "` ( `position` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_active_idx` ON `" + TypeRecordTable + "` ( `active` )");

		TypeRecordTable = "type_control";
		database.execSQL("ALTER TABLE `" + TypeRecordTable + "` RENAME TO `tmp_" + TypeRecordTable + "`");
		CREATE_TypeRecordTable = "CREATE TABLE `" + TypeRecordTable + "` (`comparison` VARCHAR, `conformity_level` VARCHAR, `ctrl_element_list_id` BIGINT, `control_time` BIGINT, `creationDate` VARCHAR NOT NULL, `description` TEXT, `format` VARCHAR NOT NULL, `formula` VARCHAR, `icon_id` BIGINT, `warning_time` BIGINT, `maxValue` DOUBLEPRECISION, `minValue` DOUBLEPRECISION, `name` VARCHAR NOT NULL, `phase` VARCHAR NOT NULL, `typeRecord_id` BIGINT NOT NULL, `tolerance` DOUBLEPRECISION, `printableName` VARCHAR, `result` VARCHAR, `printable` SMALLINT NOT NULL, `position` INTEGER, `visible_in_history` SMALLINT NOT NULL, `mandatory` SMALLINT NOT NULL, `id` BIGINT NOT NULL PRIMARY KEY, `active` SMALLINT NOT NULL)";
		database.execSQL(CREATE_TypeRecordTable);
		// `icon_id` is omitted from the copy here too, so existing type_control rows start with no
		// icon.
		database.execSQL("INSERT INTO `" + TypeRecordTable + "`( `comparison`, `conformity_level`, `ctrl_element_list_id`, `control_time`, `creationDate`, `description`, `format`, `formula`, `warning_time`, `maxValue`, `minValue`, `name`, `phase`, `typeRecord_id`, `tolerance`, `printableName`, `result`, `printable`, `position`, `visible_in_history`, `mandatory`, `id`, `active`) SELECT  `comparison`, `conformity_level`, `ctrl_element_list_id`, `control_time`, `creationDate`, `description`, `format`, `formula`, `warning_time`, `maxValue`, `minValue`, `name`, `phase`, `typeRecord_id`, `tolerance`, `printableName`, `result`, `printable`, `position`, `visible_in_history`, `mandatory`, `id`, `active` FROM `tmp_" + TypeRecordTable + "`");
		database.execSQL("DROP TABLE `tmp_" + TypeRecordTable + "`");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_format_idx` ON `" + TypeRecordTable + "` ( `format` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_id_idx` ON `" + TypeRecordTable + "` ( `id` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_typeRecord_idx` ON `" + TypeRecordTable + "` ( `typeRecord_id` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_position_idx` ON `" + TypeRecordTable + "` ( `position` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_active_idx` ON `" + TypeRecordTable + "` ( `active` )");

		TypeRecordTable = "processus";
		database.execSQL("ALTER TABLE `" + TypeRecordTable + "` RENAME TO `tmp_" + TypeRecordTable + "`");
		// the old orderProcessus column is copied into position
		CREATE_TypeRecordTable = "CREATE TABLE `" + TypeRecordTable + "` (`code` VARCHAR NOT NULL, `color` VARCHAR NOT NULL, `icon_id` BIGINT, `label` VARCHAR NOT NULL, `position` INTEGER NOT NULL, `id` BIGINT NOT NULL PRIMARY KEY, `active` SMALLINT NOT NULL)";
		database.execSQL(CREATE_TypeRecordTable);
		// The old `orderProcessus` values land in `position`, which is NOT NULL. `icon_id` starts
		// null.
		database.execSQL("INSERT INTO `" + TypeRecordTable + "`( `code`, `color`, `label`, `position`, `id`, `active`) SELECT  `code`, `color`, `label`, `orderProcessus`, `id`, `active` FROM `tmp_" + TypeRecordTable + "`");
		database.execSQL("DROP TABLE `tmp_" + TypeRecordTable + "`");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_id_idx` ON `" + TypeRecordTable + "` ( `id` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_position_idx` ON `" + TypeRecordTable + "` ( `position` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_active_idx` ON `" + TypeRecordTable + "` ( `active` )");

		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

	/**
	 * Fills in the uuids still missing in all synchronised tables, including rows already known to
	 * the server.
	 */
	private void updateFromVersion88(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

		// TABLE `record`
		setUuidValue(database, "record");
		// TABLE `control`
		setUuidValue(database, "control");
		// TABLE `control_response`
		setUuidValue(database, "control_response");
		// TABLE `nc_interne`
		setUuidValue(database, "nc_interne");
		// TABLE `nc_interne_actions_correctives`
		setUuidValue(database, "nc_interne_actions_correctives");
		// TABLE `anomaly_sheet`
		setUuidValue(database, "anomaly_sheet");
		// TABLE `anomaly_sheet_reason`
		setUuidValue(database, "anomaly_sheet_reason");
		// TABLE `product_tracking`
		setUuidValue(database, "product_tracking");

		//finally update version
		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

    private void updateFromVersion89(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
        // DEFAULT 1 marks every existing grouping as active.
        String addColumnCoreSiteGrouping = "ALTER TABLE `core_sites_grouping` ADD COLUMN `active` SMALLINT NOT NULL DEFAULT 1";
        // SQLite refuses to add a column that already exists. That failure is only logged, so the
        // step also passes on databases that already have `active`.
        try {
            database.execSQL(addColumnCoreSiteGrouping);
        } catch (Exception exception) {
            mLogger.debug("active already exist on core_sites_grouping table", new PlatformException(CodeException.DATABASE_STANDARD, "active already exist on core_sites_grouping table", exception));
        }

        // finally update version
        onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
    }

	/**
	 * Gives a fresh random UUID to every row of tableName whose uuid is null, whatever its
	 * `idOnServer`. The table must have `idOnTablet` and `uuid` columns. tableName is pasted into
	 * the SQL as given.
	 */
	private void setUuidValue(SQLiteDatabase database, String tableName) {

		Cursor cursor = database.rawQuery("Select idOnTablet from `" + tableName + "` where uuid is null", null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				if (!cursor.isNull(0)) {
					int id = cursor.getInt(0);
					ContentValues cv = new ContentValues();
					cv.put("uuid",UUID.randomUUID().toString());
					database.update(tableName, cv, "idOnTablet=?", new String[]{Integer.toString(id)});
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
	}

	private void updateFromVersion90(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // ajout colonnes
        String ADD_PRINTER_ELEMENT_COLUMN_TO_TYPE_RECORD = "ALTER TABLE `type_record` ADD COLUMN `print_element` SMALLINT NOT NULL DEFAULT 0 ";
        // The column is added without a guard, so this step fails if `print_element` already
        // exists.
        database.execSQL(ADD_PRINTER_ELEMENT_COLUMN_TO_TYPE_RECORD);

        String ADD_PRINTER_SUPPLIER_COLUMN_TO_TYPE_RECORD = "ALTER TABLE `type_record` ADD COLUMN `print_supplier` SMALLINT NOT NULL DEFAULT 0 ";
        database.execSQL(ADD_PRINTER_SUPPLIER_COLUMN_TO_TYPE_RECORD);

        // create table
        String SITE_PRINTER = "CREATE TABLE IF NOT EXISTS `site_printer` (`id` BIGINT PRIMARY KEY, `printer_sn` VARCHAR NOT NULL, `printer_type` VARCHAR NOT NULL CHECK (`printer_type`  in ('BROTHER_QL_720','EPSON_LW_600P','BROTHER_TD_2120N_BLUETOOTH')) , `site_id` BIGINT, `active` SMALLINT NOT NULL)";
        // The tables use IF NOT EXISTS but the indexes do not, so this step expects the indexes to
        // be absent.
        database.execSQL(SITE_PRINTER);
        database.execSQL("CREATE INDEX `site_printer_id_idx` ON `site_printer` ( `id` )");
        database.execSQL("CREATE INDEX `site_printer_section_id_idx` ON `site_printer` ( `site_id` )");


        String SECTION_PRINTER = "CREATE TABLE IF NOT EXISTS `section_printer` (`id` BIGINT PRIMARY KEY, `printer_sn` VARCHAR NOT NULL, `printer_type` VARCHAR NOT NULL CHECK (`printer_type`  in ('BROTHER_QL_720','EPSON_LW_600P','BROTHER_TD_2120N_BLUETOOTH')) , `section_id` BIGINT, `active` SMALLINT NOT NULL)";
        database.execSQL(SECTION_PRINTER);
        database.execSQL("CREATE INDEX `section_printer_id_idx` ON `section_printer` ( `id` )");
        database.execSQL("CREATE INDEX `section_printer_section_id_idx` ON `section_printer` ( `section_id` )");


        // The `downloaded`, `is_delete` and `check_sum` defaults of 0 apply to rows inserted
        // without those values.
        String PRINTER_TEMPLATE = "CREATE TABLE IF NOT EXISTS `printer_template` (`id` BIGINT PRIMARY KEY, `name` VARCHAR NOT NULL, `printer_type` VARCHAR NOT NULL CHECK (`printer_type`  in ('BROTHER_QL_720','EPSON_LW_600P','BROTHER_TD_2120N_BLUETOOTH')) , `active` SMALLINT NOT NULL, `template_file_path` VARCHAR , `mime_type` VARCHAR , `hash` VARCHAR , `downloaded` TINYINT  NOT NULL DEFAULT 0, `is_delete` TINYINT NOT NULL DEFAULT 0 , `template_server_file_path` VARCHAR ,`check_sum` BIGINT NOT NULL DEFAULT 0, "+"`paper_format`VARCHAR )";
        database.execSQL(PRINTER_TEMPLATE);
        database.execSQL("CREATE INDEX `printer_template_id_idx` ON `printer_template` ( `id` )");


        String TYPE_RECORD_PRINTER_TEMPLATE = "CREATE TABLE  IF NOT EXISTS `type_record_printer_template` (`id` BIGINT PRIMARY KEY, `site_id` BIGINT, `section_id` BIGINT, `type_record_id` INTEGER, `printer_template_id` BIGINT, `active` SMALLINT NOT NULL)";
        database.execSQL(TYPE_RECORD_PRINTER_TEMPLATE);
        database.execSQL("CREATE INDEX `type_record_printer_template_id_idx` ON `type_record_printer_template` ( `id` )");
        database.execSQL("CREATE INDEX `type_record_printer_template_site_id_idx` ON `type_record_printer_template` ( `site_id` )");
        database.execSQL("CREATE INDEX `type_record_printer_template_section_id_idx` ON `type_record_printer_template` ( `section_id` )");
        database.execSQL("CREATE INDEX `type_record_printer_template_type_record_id_idx` ON `type_record_printer_template` ( `type_record_id` )");

		/* INCREMENT FOR FUTURE UPDATE */
		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}



	/**
	 * Creates the alert tables. It expects none of the alert_event, alert_event_user or
	 * alert_status tables to exist yet: their CREATE INDEX statements have no IF NOT EXISTS, so an
	 * index that already exists makes execSQL throw and stops the upgrade.
	 */
	private void updateFromVersion91(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		String createAlertEvent = "CREATE TABLE IF NOT EXISTS `alert_event` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR, `alert_param_id` BIGINT NOT NULL, `client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `section_id` BIGINT, `tablet_id` BIGINT NOT NULL, `expiry_date` VARCHAR, `creation_date` VARCHAR NOT NULL, `result` VARCHAR, `message` VARCHAR, `active` TINYINT NOT NULL, `updated` SMALLINT NOT NULL DEFAULT 0)";
		db.execSQL(createAlertEvent);
		// uuid can be NULL. SQLite treats NULLs as distinct in a unique index, so any number of
		// rows without a uuid are allowed, but two rows may not share a uuid.
		db.execSQL("CREATE UNIQUE INDEX `alert_event_uuid_idx` ON `alert_event` (`uuid`)");
		db.execSQL("CREATE INDEX `alert_event_updated_idx` ON `alert_event` (`updated`)");
		db.execSQL("CREATE INDEX `alert_event_id_idx` ON `alert_event` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX `alert_event_section_id_idx` ON `alert_event` ( `section_id` )");
		db.execSQL("CREATE INDEX `alert_event_alert_param_id_idx` ON `alert_event` ( `alert_param_id` )");

		String createAlertEventUser = "CREATE TABLE IF NOT EXISTS `alert_event_user` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR, `alert_event_id` BIGINT NOT NULL, `client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `section_id` BIGINT, `tablet_id` BIGINT NOT NULL, `user_id` BIGINT NOT NULL, `acknowledge_date` VARCHAR NOT NULL)";
		db.execSQL(createAlertEventUser);
		db.execSQL("CREATE UNIQUE INDEX alert_event_user_uuid_idx ON alert_event_user (uuid)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_user_id_idx` ON `alert_event_user` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_user_alert_event_id_idx` ON `alert_event_user` ( `alert_event_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_user_section_id_idx` ON `alert_event_user` ( `section_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_user_user_id_idx` ON `alert_event_user` ( `user_id` )");

		String createAlertNotificationProfiles = "CREATE TABLE IF NOT EXISTS `alert_notification_profiles` (`id` BIGINT PRIMARY KEY, `alert_notifications_id` BIGINT NOT NULL, `profile_id` BIGINT NOT NULL, `active` TINYINT NOT NULL)";
		db.execSQL(createAlertNotificationProfiles);
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_notification_profiles_id_idx` ON `alert_notification_profiles` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_notification_profiles_alert_notifications_id_idx` ON `alert_notification_profiles` ( `alert_notifications_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_notification_profiles_profile_id_idx` ON `alert_notification_profiles` ( `profile_id` )");

		String createAlertParam = "CREATE TABLE IF NOT EXISTS `alert_param` (`id` BIGINT PRIMARY KEY, `inhibit` TINYINT NOT NULL, `code_type` VARCHAR NOT NULL, `severity` VARCHAR, `frequency` VARCHAR, `minutes` SMALLINT, `hour` SMALLINT, `dow` SMALLINT, `dom` SMALLINT, `instantly` TINYINT NOT NULL, `parameters` VARCHAR, `notification_message` VARCHAR, `active` TINYINT NOT NULL)";
		db.execSQL(createAlertParam);
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_param_id_idx` ON `alert_param` ( `id` )");

		String createAlertSections = "CREATE TABLE IF NOT EXISTS `alert_sections` (`id` BIGINT PRIMARY KEY, `alert_param_id` BIGINT NOT NULL, `section_id` BIGINT NOT NULL, `inhibit` TINYINT NOT NULL, `active` TINYINT NOT NULL)";
		db.execSQL(createAlertSections);
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_sections_id_idx` ON `alert_sections` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_sections_alert_param_id_idx` ON `alert_sections` ( `alert_param_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_sections_section_id_idx` ON `alert_sections` ( `section_id` )");

		String createAlertSites = "CREATE TABLE IF NOT EXISTS `alert_sites` (`id` BIGINT PRIMARY KEY, `site_id` BIGINT NOT NULL, `alert_param_id` BIGINT NOT NULL, `inhibit` TINYINT NOT NULL, `active` TINYINT NOT NULL)";
		db.execSQL(createAlertSites);
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_sites_id_idx` ON `alert_sites` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_sites_site_id_idx` ON `alert_sites` ( `site_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_sites_alert_param_id_idx` ON `alert_sites` ( `alert_param_id` )");

		String createAlertNotifications = "CREATE TABLE IF NOT EXISTS `alert_notifications` (`id` BIGINT PRIMARY KEY, `alert_param_id` BIGINT NOT NULL, `code` VARCHAR NOT NULL, `parameters` VARCHAR, `active` TINYINT NOT NULL)";
		db.execSQL(createAlertNotifications);
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_notifications_id_idx` ON `alert_notifications` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_notifications_alert_param_id_idx` ON `alert_notifications` ( `alert_param_id` )");

		String createAlertStatus = "CREATE TABLE IF NOT EXISTS `alert_status` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR, `alert_param_id` BIGINT NOT NULL, `client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `last_run` VARCHAR, `next_run` VARCHAR, `updated` SMALLINT NOT NULL DEFAULT 0)";
		db.execSQL(createAlertStatus);
		db.execSQL("CREATE UNIQUE INDEX alert_status_uuid_idx ON alert_status (uuid)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_status_id_idx` ON `alert_status` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_status_alert_param_id_idx` ON `alert_status` ( `alert_param_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_status_updated_idx` ON `alert_status` ( `updated` )");

		// Calls onUpgrade again with the version one higher, so the next step runs against the
		// schema this step leaves. Every updateFromVersion method ends this way.
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion92(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		String createCoreNodeSectionTable = "CREATE TABLE IF NOT EXISTS `core_node_section` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `node_id` INTEGER NOT NULL, `section_id` BIGINT NOT NULL, `active` SMALLINT NOT NULL)";
		db.execSQL(createCoreNodeSectionTable);
		db.execSQL("CREATE INDEX `core_node_section_id_idx` ON `core_node_section` ( `id` )");
		db.execSQL("CREATE INDEX `core_node_section_node_id_idx` ON `core_node_section` ( `node_id` )");
		db.execSQL("CREATE INDEX `core_node_section_section_id_idx` ON `core_node_section` ( `section_id` )");
		db.execSQL("CREATE INDEX `core_node_section_active_idx` ON `core_node_section` ( `active` )");
		// Adding the column can fail when the database already has it. Any exception here is
		// logged at debug level and skipped, so the rest of the upgrade still runs.
		try {
			db.execSQL("ALTER TABLE `core_node` ADD COLUMN `type_record_id` BIGINT ");
		} catch (Exception e) {
			mLogger.debug("type_record_id already exist on core_node table", new PlatformException(CodeException.DATABASE_STANDARD, "type_record_id already exist on core_node table", e));
		}
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion93(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// None of these drops use IF EXISTS, so all three tables must be present or this step
		// throws.
		db.execSQL("DROP TABLE `ged_document`");
		db.execSQL("DROP TABLE `ged_topic`");
		db.execSQL("DROP TABLE `ged`");
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	/**
	 * Rebuilds alert_param without instantly. The values in that column are dropped, not copied
	 * into alert_status.
	 */
	private void updateFromVersion94(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// Remove instantly column in alert_param
		db.execSQL("ALTER TABLE `alert_param` RENAME TO `tmp_alert_param`");
		String createAlertParam = "CREATE TABLE IF NOT EXISTS `alert_param` (`id` BIGINT PRIMARY KEY, `inhibit` TINYINT NOT NULL, `code_type` VARCHAR NOT NULL, `severity` VARCHAR, `frequency` VARCHAR, `minutes` SMALLINT, `hour` SMALLINT, `dow` SMALLINT, `dom` SMALLINT, `parameters` VARCHAR, `notification_message` VARCHAR, `active` TINYINT NOT NULL)";
		db.execSQL(createAlertParam);
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_param_id_idx` ON `alert_param` ( `id` )");
		db.execSQL("INSERT INTO `alert_param`(`id`, `inhibit`, `code_type`, `severity`, `frequency`, `minutes`, `hour`, `dow`, `dom`, `parameters`, `notification_message`, `active`) SELECT `id`, `inhibit`, `code_type`, `severity`, `frequency`, `minutes`, `hour`, `dow`, `dom`, `parameters`, `notification_message`, `active` FROM `tmp_alert_param`");
		// Dropping the renamed copy also drops any index that moved with it during the rename.
		db.execSQL("DROP TABLE `tmp_alert_param`");

		// Add updated column in alert_param
		db.execSQL("ALTER TABLE `alert_param` ADD COLUMN `updated` TINYINT NOT NULL DEFAULT 0");

		// Add instantly column in alert_status
		db.execSQL("ALTER TABLE `alert_status` ADD COLUMN `instantly` TINYINT NOT NULL DEFAULT 0");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_status_instantly_idx` ON `alert_status` ( `instantly` )");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	/**
	 * Moves filter_condition to the new compare values. REGEX conditions are deleted, not
	 * converted. DIFFERENT becomes EXCLUDE, and rows with any other value are left as they are.
	 */
	private void updateFromVersion95(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// delete regex
		db.execSQL("DELETE FROM `filter_condition` WHERE `compare` = 'REGEX'");

		// rename different into exclude
		db.execSQL("UPDATE `filter_condition` SET `compare` = 'EXCLUDE' where `compare` = 'DIFFERENT'");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}


    /**
     * Migrates one schema step from version 96. Most tables are rebuilt so that `id` becomes a
     * local AUTOINCREMENT key and the server's id moves to `idOnServer`. Columns that pointed at
     * server ids are then rewritten to point at the new local ids. Each table is rebuilt before
     * its remap query reads it, so the steps must stay in this order.
     */
    private void updateFromVersion96(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // Add field "display_format_supp" in table type_record
        db.execSQL("ALTER TABLE `type_record` ADD COLUMN `display_format_supp` VARCHAR");

                /*Supplier*/
        String tableName = "supplier";
        // SQLite's ALTER TABLE cannot change a primary key or move data between columns, so each
        // table is rebuilt: rename to tmp_, create the new shape, copy rows across, then drop
        // tmp_.
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        // After the rename, the old index keeps its name but sits on tmp_supplier. Dropping it
        // here frees the name for the CREATE INDEX below.
        db.execSQL("DROP INDEX " + tableName + "_id_idx ");
        // The new `id` is a local key. The old `id` column's value is kept in `idOnServer`.
        db.execSQL("CREATE TABLE `" + tableName + "` (`idOnServer` BIGINT, `id` INTEGER PRIMARY KEY AUTOINCREMENT,`updated` SMALLINT NOT NULL DEFAULT 0 ,`code_client` VARCHAR , `active` SMALLINT NOT NULL,`description` TEXT ,`editedDate` VARCHAR NULL,`label` VARCHAR NOT NULL, `tag` VARCHAR )");
        // The new `id` is left out of the column list, so SQLite assigns fresh local ids. Old
        // `name` becomes `label`, and `updated` takes its default 0. For example, a row with old
        // id 40 keeps 40 in idOnServer and gets a new local id, say 1.
        db.execSQL("INSERT INTO `" + tableName + "`(`idOnServer`, `code_client`, `active`, `description`, `editedDate`, `label`, `tag`) SELECT `id`, `code_client`, `active`, `description`,`editedDate`,`name`,`tag` FROM  `tmp_" + tableName + "`");
        // Dropping tmp_ also drops the indexes that followed it through the rename.
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        // These run after the DROP TABLE. Until then, old indexes with the same names still exist
        // on tmp_, and IF NOT EXISTS would silently skip them.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_code_client_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");

        // point references that held the server id at the new local id
        Cursor cursor = db.rawQuery("SELECT distinct supplier.id, supplier.idOnServer" +
                " FROM supplier join record on supplier.idOnServer = record.supplier_id", null);
        // On an empty result the loop is skipped, and the cursor is still closed below.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Rows whose local id reads as NULL are left untouched.
                if (!cursor.isNull(0)) {
                    Integer id = cursor.getInt(0);
                    Integer idOnserver = cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("supplier_id", id);
                    // Rewrites every record holding this server id to the local id. Continuing the
                    // example, record rows with supplier_id 40 become 1. DISTINCT in the query
                    // means each server id is updated once, however many records share it.
                    db.update("record", cv, "supplier_id=?", new String[]{Long.toString(idOnserver)});

                }
                cursor.moveToNext();
            }
        }
        cursor.close();


                /*Surface*/
        tableName = "surface";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        // Same local-id rebuild as supplier. `editedDate` is not copied, so every surface row
        // starts with NULL there and `updated` = 0.
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`frequence_id` BIGINT NOT NULL ,`description` TEXT , `zone_id` BIGINT NOT NULL, `label` VARCHAR NOT NULL ,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL , `active` SMALLINT NOT NULL )");
        // The old `id` goes to `idOnServer` and `name` becomes `label`. `zone_id` and
        // `frequence_id` are copied unchanged, so they still hold server ids at this point.
        db.execSQL("INSERT INTO `" + tableName + "` (`idOnServer`,`label`,`frequence_id`,`zone_id`,`description`, `active`) SELECT `id`,`name`,`frequence_id`,`zone_id`,`description`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(code_client)");

        // point references that held the server id at the new local id
        cursor = db.rawQuery("SELECT distinct surface.id, surface.idOnServer " +
                " FROM  surface join control_response on surface.idOnServer= control_response.surface_id", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    Integer id = cursor.getInt(0);
                    Integer idOnserver = cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("surface_id", id);
                    // Rewrites control_response rows that pointed at the surface's server id so
                    // they point at its new local id.
                    db.update("control_response", cv, "surface_id=?", new String[]{Long.toString(idOnserver)});
                }
                cursor.moveToNext();
            }
        }
        cursor.close();


                /*Zone*/
        tableName = "zone";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        // Same local-id rebuild. Zone has no column rename; every listed column copies across by
        // its own name.
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`code_client` VARCHAR ,`description` TEXT , `label` VARCHAR NOT NULL , `section_id` BIGINT ,`site_id` BIGINT NOT NULL , `temperatureMax` DOUBLE PRECISION ,`temperatureMin` DOUBLE PRECISION ,`tolerance` DOUBLE PRECISION ,`zone_type_id` INTEGER NOT NULL ,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL , `tag` VARCHAR , `active` SMALLINT NOT NULL)");
        db.execSQL("INSERT INTO `" + tableName + "` (`idOnServer`,`code_client`,`description`, `label`, `section_id`,`site_id`,`temperatureMax`,`temperatureMin`,`tolerance`,`zone_type_id` ,`editedDate`,`tag`, `active`) SELECT `id`,`code_client`,`description`, `label`, `section_id`,`site_id`,`temperatureMax`,`temperatureMin`,`tolerance`,`zone_type_id` ,`editedDate`,`tag`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_code_client_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX " + tableName + "_tag_idx ON " + tableName + "(tag)");

        // point references that held the server id at the new local id
        cursor = db.rawQuery("SELECT distinct zone.id, zone.idOnServer " +
                " FROM  zone join record on zone.idOnServer= record.zone_id", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    Integer id = cursor.getInt(0);
                    Integer idOnserver = cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("zone_id", id);
                    db.update("record", cv, "zone_id=?", new String[]{Long.toString(idOnserver)});
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        // Surface was rebuilt above with `zone_id` copied as-is, so its values are still zone
        // server ids and can be matched against zone.idOnServer here.
        cursor = db.rawQuery("SELECT distinct  zone.id,zone.idOnServer  FROM surface " +
                " join zone on zone.idOnServer= surface.zone_id", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    Integer id = cursor.getInt(0);
                    Integer idOnserver = cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("zone_id", id);
                    db.update("surface", cv, "zone_id=?", new String[]{Long.toString(idOnserver)});
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

                /*Element*/
        tableName = "element";
        // From here to ctrl_element's section, tables already had a local key in `idOnTablet`.
        // That key is carried into the new `id`.
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`client_id` BIGINT NOT NULL ,`idOnServer` BIGINT, `id` INTEGER PRIMARY KEY AUTOINCREMENT,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL , `active` SMALLINT NOT NULL,`description` TEXT ,`dlc_secondaire` INTEGER ,`element_list_id` BIGINT NOT NULL , `code_client` VARCHAR,`label` VARCHAR NOT NULL,`max_value` DOUBLE PRECISION ,`min_value` DOUBLE PRECISION , `tolerance` DOUBLE PRECISION ,`tag` VARCHAR)");
        // Explicitly copying `idOnTablet` into `id` keeps local ids unchanged, so nothing that
        // references an element by local id needs remapping. `idOnServer` and `updated` are
        // carried over as they were.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`,`code_client`,`element_list_id`, `max_value`,  `min_value`,`description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`client_id` , `idOnServer`,`updated`, `active`)  SELECT  `idOnTablet`,  `code_client`,`element_list_id`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`client_id` , `idOnServer`,`updated`, `active`  FROM  `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_code_client_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");

        /*Meals*/
        tableName = "meals";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL , `active` SMALLINT NOT NULL,`description` TEXT ,`dlc_secondaire` INTEGER ,`code_client` VARCHAR,`label` VARCHAR NOT NULL,`max_value` DOUBLE PRECISION ,`min_value` DOUBLE PRECISION , `tolerance` DOUBLE PRECISION ,`tag` VARCHAR);");
        // Same pattern as element: `idOnTablet` becomes `id`, and `idOnServer` and `updated` are
        // kept.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`,  `code_client`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`idOnServer`,`updated`, `active`) SELECT `idOnTablet`,  `code_client`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`idOnServer`,`updated`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_code_client_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");


        /*Residual*/
        tableName = "residual";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL , `active` SMALLINT NOT NULL,`description` TEXT ,`dlc_secondaire` INTEGER ,`code_client` VARCHAR,`label` VARCHAR NOT NULL,`max_value` DOUBLE PRECISION ,`min_value` DOUBLE PRECISION , `tolerance` DOUBLE PRECISION ,`tag` VARCHAR)");
        // Same pattern as element: local ids are kept, so no reference remap follows.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`,`code_client`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`idOnServer`,`updated`, `active`) SELECT `idOnTablet`,  `code_client`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`idOnServer`,`updated`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_code_client_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");


        /*Thing*/
        tableName = "thing";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT,`idOnServer` BIGINT,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL ,`active` SMALLINT NOT NULL,`code_client` VARCHAR,`description` TEXT ,`dlc_secondaire` INTEGER ,`label` VARCHAR NOT NULL,`max_value` DOUBLE PRECISION ,`min_value` DOUBLE PRECISION , `tolerance` DOUBLE PRECISION ,`tag` VARCHAR)");
        // Same pattern as element: local ids are kept, so no reference remap follows.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`,`code_client`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`idOnServer`,`updated`, `active`) SELECT `idOnTablet`,  `code_client`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`idOnServer`,`updated`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_code_client_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");


        /*Control*/
        tableName = "ctrl_element";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `active` SMALLINT NOT NULL,`value` DOUBLE PRECISION ,`updated` SMALLINT NOT NULL DEFAULT 0,`label` VARCHAR NOT NULL,`description` TEXT , `ctrl_element_list_id` BIGINT NOT NULL ,`client_id` BIGINT NOT NULL )");
        // Local ids from `idOnTablet` are kept. `editedDate` and `tag` do not exist in the new
        // ctrl_element shape.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`,  `client_id`, `value`,  `description`, `label`, `idOnServer`,`updated`,`ctrl_element_list_id`, `active`) SELECT `idOnTablet`,  `client_id`, `value`,  `description`, `label`, `idOnServer`,`updated`,`ctrl_element_list_id`, `active`  FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");


        /*Meals Section*/
        tableName = "meals_section";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`meals_id` INTEGER , `section_id` BIGINT ,`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )");
        // `updated` is not copied, so every migrated meals_section row gets the default 0. The
        // local id comes from `idOnTablet`.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`,  `idOnServer`,`section_id`,`meals_id`, `active`) SELECT `idOnTablet`, `idOnServer`,`section_id`,`meals_id`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");


        /*Residual Section*/
        tableName = "residual_section";
        db.execSQL("ALTER TABLE  `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`residual_id` INTEGER , `section_id` BIGINT ,`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )");
        // Same as meals_section: the local id is kept and `updated` resets to 0.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`, `idOnServer`,`section_id`,`residual_id`, `active`) SELECT `idOnTablet`, `idOnServer`,`section_id`,`residual_id`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");


        /*Thing Section*/
        tableName = "thing_section";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`thing_id` INTEGER , `section_id` BIGINT ,`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )");
        // Same as meals_section: the local id is kept and `updated` resets to 0.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`, `idOnServer`,`section_id`,`thing_id`, `active`) SELECT `idOnTablet`, `idOnServer`,`section_id`,`thing_id`, `active`  FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");


                /*Feedstock_Section*/
        tableName = "feedstock_section";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        // Unlike the other section tables, this one gets fresh local ids. Its old `id` moves to
        // `idOnServer`.
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`feedstock_id` INTEGER , `section_id` BIGINT ,`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )");
        // `feedstock_id` is copied unchanged, so it holds feedstock server ids. It is remapped
        // only after feedstock itself is rebuilt further down.
        db.execSQL("INSERT INTO `" + tableName + "` (`idOnServer`,`section_id`,`feedstock_id`, `active`) SELECT `id`,`section_id`,`feedstock_id`, `active`  FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");


                /*Frequence*/
        tableName = "frequence";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`code` VARCHAR NOT NULL ,`code_client` VARCHAR ,`description` TEXT , `label` VARCHAR NOT NULL , `label_short` VARCHAR ,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL ,`main` SMALLINT NOT NULL ,`position` INTEGER NOT NULL ,`tag` VARCHAR , `active` SMALLINT NOT NULL )");
        // Same local-id rebuild. The old `id` goes to `idOnServer` and `updated` defaults to 0.
        db.execSQL("INSERT INTO `" + tableName + "` (`idOnServer`, `code`,`code_client`,`description`,`label`,`label_short`,`editedDate`,`main`,`position`,`tag`, `active`) SELECT `id`,`code`,`code_client`,`description`,`label`,`label_short`,`editedDate`,`main`,`position`,`tag`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_code_client_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");


        // point references that held the server id at the new local id
        cursor = db.rawQuery("SELECT  distinct frequence.id,frequence.idOnServer " +
                " FROM record  join frequence on frequence.idOnServer= record.frequence_id", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    Integer id = cursor.getInt(0);
                    Integer idOnserver = cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("frequence_id", id);
                    // Rewrites record.frequence_id from the frequency's server id to its new local
                    // id.
                    db.update("record", cv, "frequence_id=?", new String[]{Long.toString(idOnserver)});

                }
                cursor.moveToNext();
            }
        }
        cursor.close();


                /*Feedstock*/
        tableName = "feedstock";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`code_client` VARCHAR ,`description` TEXT ,`dlc_secondaire` INTEGER ,`label` VARCHAR NOT NULL ,`max_value` DOUBLE PRECISION ,`min_value` DOUBLE PRECISION ,`tolerance` DOUBLE PRECISION ,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL ,`tag` VARCHAR , `active` SMALLINT NOT NULL )");
        // The old camelCase `maxValue` and `minValue` columns are copied into snake_case
        // `max_value` and `min_value`.
        db.execSQL("INSERT INTO `" + tableName + "` (`idOnServer`, `code_client`,`description`, `label`, `dlc_secondaire`,`max_value`,`min_value`,`tolerance`,`editedDate`,`tag`, `active`) SELECT `id`,`code_client`,`description`, `label`, `dlc_secondaire`,`maxValue`,`minValue`,`tolerance`,`editedDate`,`tag`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_code_client_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");


        // point references that held the server id at the new local id
        cursor = db.rawQuery("SELECT distinct feedstock.id,feedstock.idOnServer" +
                " FROM  feedstock join record on feedstock.idOnServer= record.feedstocks_id", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    Integer id = cursor.getInt(0);
                    Integer idOnserver = cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("feedstocks_id", id);
                    db.update("record", cv, "feedstocks_id=?", new String[]{Long.toString(idOnserver)});
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        // Feedstock_section was rebuilt before feedstock with `feedstock_id` copied unchanged, so
        // its values are still server ids and can be joined on feedstock.idOnServer.
        cursor = db.rawQuery("SELECT distinct feedstock.id,feedstock.idOnServer" +
                " FROM  feedstock join feedstock_section on feedstock.idOnServer= feedstock_section.feedstock_id", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    Integer id = cursor.getInt(0);
                    Integer idOnserver = cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("feedstock_id", id);
                    db.update("feedstock_section", cv, "feedstock_id=?",
                            new String[]{Long.toString(idOnserver)});

                }
                cursor.moveToNext();
            }
        }
        cursor.close();


        // This method covers a single version step. Calling onUpgrade with oldVersion + 1 moves on
        // to the next step, for example 96 then 97, until newVersion is reached.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);


    }


	/**
	 * Logger
	 */


	  /**
	   * Adds core_node.mime_type and fills it with 'application/pdf' wherever it is null.
	   */
	  private void updateFromVersion97(
      final SQLiteDatabase db,
      final ConnectionSource connectionSource,
      final int oldVersion,
      final int newVersion)
		        throws SQLException, PlatformException {
			// SQLite has no ADD COLUMN IF NOT EXISTS, so a failure here is logged and ignored.
			// This lets the step run again on a table that already has the column.
			try {
				db.execSQL("ALTER TABLE `core_node` ADD COLUMN `mime_type` VARCHAR ");
			} catch (final Exception e) {
				mLogger.debug(
				  "mime_type already exist on core_node table",
				  new PlatformException(
				    CodeException.DATABASE_STANDARD,
				    "mime_type already exist on core_node table",
				    e)
				  );
			}
			// Runs outside the try, so existing rows are filled whether the column was just added
			// or was already there.
			db.execSQL("update core_node set mime_type = 'application/pdf' where mime_type is null");
			// Passes the next version, e.g. 97 becomes 98, so the chain advances one step per
			// call.
			onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

	  private void updateFromVersion98(
      final SQLiteDatabase db,
      final ConnectionSource connectionSource,
      final int oldVersion,
      final int newVersion)
		        throws SQLException, PlatformException {
			// Same guard as for mime_type. An existing editedDate column is logged, not thrown.
			try {
				db.execSQL("ALTER TABLE `ctrl_element` ADD COLUMN `editedDate` VARCHAR NULL ");
			} catch (final Exception e) {
				mLogger.debug(
				  "editedDate already exist on ctrl_element table",
				  new PlatformException(
				    CodeException.DATABASE_STANDARD,
				    "editedDate already exist on ctrl_element table",
				    e)
				  );
			}
			onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

	  /**
	   * Rebuilds the four *_section link tables so both foreign ids become NOT NULL. SQLite cannot
	   * add that constraint to existing columns, so each table is renamed, recreated and copied.
	   */
	  private void updateFromVersion99(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {

		final String tableName =  "meals_section";

		// Must run before the copy. A row with a null id would break the NOT NULL columns of the
		// new table and fail the INSERT.
		db.execSQL("DELETE FROM `"+tableName+"` where `meals_id` is null or `section_id` is null");

		// The old table is moved aside first so the new table can take its name.
		db.execSQL("ALTER TABLE `"+tableName+"` RENAME TO `tmp_"+tableName+"`");

		db.execSQL("CREATE TABLE `"+tableName+"` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,"
				+ "`meals_id` INTEGER NOT NULL, `section_id` BIGINT NOT NULL,"
				+ "`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )"
				);
		// `updated` is not copied, so every copied row gets its default of 0.
		db.execSQL("INSERT INTO `"+tableName+"` (`id`,  `idOnServer`,`section_id`,`meals_id`, `active`) SELECT `id`, `idOnServer`,`section_id`,`meals_id`, `active` FROM `tmp_"+tableName+"`");
		db.execSQL("DROP TABLE `tmp_"+tableName+"`");

		// Indexes are created only after the DROP. Any index still on the renamed tmp_ table keeps
		// its name, so IF NOT EXISTS would skip it until that table is gone.
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableName+"_id_idx ON "+tableName+"(id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableName+"_meals_idx ON "+tableName+"(meals_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableName+"_section_idx ON "+tableName+"(section_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableName+"_updated_idx ON "+tableName+"(updated)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableName+"_active_idx ON "+tableName+"(active)");



		final String tableNameT =  "residual_section";
		db.execSQL("DELETE FROM `"+tableNameT+"` where `residual_id` is null or `section_id` is null");


		db.execSQL("ALTER TABLE  `"+tableNameT+"` RENAME TO `tmp_"+tableNameT+"`");

		db.execSQL("CREATE TABLE `"+tableNameT+"` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,"
				+ "`residual_id` INTEGER NOT NULL, `section_id` BIGINT NOT NULL,"
				+ "`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )"
				);

		db.execSQL("INSERT INTO `"+tableNameT+"` (`id`, `idOnServer`,`section_id`,`residual_id`, `active`) SELECT `id`, `idOnServer`,`section_id`,`residual_id`, `active` FROM `tmp_"+tableNameT+"`");
		db.execSQL("DROP TABLE `tmp_"+tableNameT+"`");

		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameT+"_id_idx ON "+tableNameT+"(id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameT+"_residual_idx ON "+tableNameT+"(residual_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameT+"_section_idx ON "+tableNameT+"(section_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameT+"_updated_idx ON "+tableNameT+"(updated)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameT+"_active_idx ON "+tableNameT+"(active)");


		final String tableNameS =  "thing_section";
		db.execSQL("DELETE FROM `"+tableNameS+"` where `thing_id` is null or `section_id` is null");

		db.execSQL("ALTER TABLE `"+tableNameS+"` RENAME TO `tmp_"+tableNameS+"`");

		db.execSQL("CREATE TABLE `"+tableNameS+"` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,"
				+ "`thing_id` INTEGER NOT NULL, `section_id` BIGINT NOT NULL,"
				+ "`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )"
				);

		db.execSQL("INSERT INTO `"+tableNameS+"` (`id`, `idOnServer`,`section_id`,`thing_id`, `active`) SELECT `id`, `idOnServer`,`section_id`,`thing_id`, `active`  FROM `tmp_"+tableNameS+"`");
		db.execSQL("DROP TABLE `tmp_"+tableNameS+"`");

		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameS+"_id_idx ON "+tableNameS+"(id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameS+"_thing_idx ON "+tableNameS+"(thing_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameS+"_section_idx ON "+tableNameS+"(section_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameS+"_updated_idx ON "+tableNameS+"(updated)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameS+"_active_idx ON "+tableNameS+"(active)");


		final String tableNameE =  "feedstock_section";
		db.execSQL("DELETE FROM `"+tableNameE+"` where `feedstock_id` is null or `section_id` is null");

		db.execSQL("ALTER TABLE `"+tableNameE+"` RENAME TO `tmp_"+tableNameE+"`");

		db.execSQL("CREATE TABLE `"+tableNameE+"` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,"
				+ "`feedstock_id` INTEGER NOT NULL, `section_id` BIGINT NOT NULL,"
				+ "`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )"
				);

		db.execSQL("INSERT INTO `"+tableNameE+"` (`id`, `idOnServer`,`section_id`,`feedstock_id`, `active`) SELECT `id`, `idOnServer`,`section_id`,`feedstock_id`, `active`  FROM `tmp_"+tableNameE+"`");
		db.execSQL("DROP TABLE `tmp_"+tableNameE+"`");

		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameE+"_id_idx ON "+tableNameE+"(id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameE+"_feedstock_idx ON "+tableNameE+"(feedstock_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameE+"_section_idx ON "+tableNameE+"(section_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameE+"_updated_idx ON "+tableNameE+"(updated)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameE+"_active_idx ON "+tableNameE+"(active)");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

	  private void updateFromVersion100(
      final SQLiteDatabase db,
      final ConnectionSource connectionSource,
      final int oldVersion,
      final int newVersion)
		        throws SQLException, PlatformException {
		db.execSQL("CREATE TABLE `intern_alert_event_object_relation` "
				+ "(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `object_id` BIGINT NOT NULL, `object_type` VARCHAR NOT NULL, `alert_event_id` INTEGER NOT NULL)" );
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }



	  /**
	   * Rewrites surface.frequence_id from the server id of a frequence to its local id.
	   */
	  private void updateFromVersion101(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {
		// Replace the server id stored in surface.frequence_id by the local frequence id
		final Cursor cursor=db.rawQuery("SELECT distinct frequence.id,frequence.idOnServer "
				+ " FROM surface "
				+ " join frequence on frequence.idOnServer= surface.frequence_id",null);
				// The join only returns surfaces whose frequence_id matches some
				// frequence.idOnServer. DISTINCT yields each local/server pair once.
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// Pairs with no local id are skipped and their surfaces keep the server
						// id.
						if(!cursor.isNull(0)){
							final Integer id=cursor.getInt(0);
							final Integer idOnserver=cursor.getInt(1);
							final android.content.ContentValues cv = new android.content.ContentValues();
							cv.put("frequence_id", id);
							// Every surface holding this server id gets the local id in one
							// update, e.g. server 512 becomes local 7 on all such rows.
							db.update("surface",cv, "frequence_id"
									+ "=?", new String[] { Long.toString(idOnserver)});

						}
						cursor.moveToNext();
					}
				}
		cursor.close();
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }


	  private void updateFromVersion102(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {
		try{
			// Inserts with an explicit id of 26. If the insert fails, the error is logged and the
			// upgrade goes on.
			db.execSQL("INSERT INTO `type_response` (`label`, `id`) VALUES ('CONNECT_OBJECT_DATA', 26)");
		} catch (final Exception e) {
			mLogger.debug(
			  "insert new type of response",
			  new PlatformException(
			    CodeException.DATABASE_STANDARD,
			    "insert new type of response",
			    e)
			  );
		}
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

	  private void updateFromVersion103(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {
		// Gives every type_record with no display_format_supp the value 'LIST'.
		final Cursor cursor=db.rawQuery("SELECT * FROM type_record WHERE "
				+ " type_record.display_format_supp is null",null);
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						if(!cursor.isNull(0)){
							final android.content.ContentValues cv = new android.content.ContentValues();
							cv.put("display_format_supp", "LIST");
							// The where clause matches all null rows at once, not only the current
							// cursor row.
							db.update("type_record",cv, "display_format_supp is null", null);
						}
						cursor.moveToNext();
					}
				}
		cursor.close();
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

	  private void updateFromVersion104(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {
		// SQLite accepts ADD COLUMN ... NOT NULL only with a non-null DEFAULT. Existing rows get 0
		// from it. This is not guarded, so it fails if the column exists.
		db.execSQL("ALTER TABLE `alert_event` ADD COLUMN `instantly` TINYINT NOT NULL DEFAULT 0");
		// Only events whose alert_param has frequency 'INSTANTLY' become 1. Events with no
		// matching param keep 0.
		db.execSQL("UPDATE `alert_event` SET `instantly` = 1 WHERE `alert_param_id` IN ( SELECT `id` FROM `alert_param` WHERE `frequency` = 'INSTANTLY')");
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

	  private void updateFromVersion105(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {
		// Index creation only. IF NOT EXISTS makes each statement a no-op when the index is
		// already there.
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_active_idx` ON `alert_event` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_expiry_date_idx` ON `alert_event` ( `expiry_date` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_idOnServer_idx` ON `alert_event` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_user_idOnServer_idx` ON `alert_event_user` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_status_idOnServer_idx` ON `alert_status` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `anomaly_sheet_idOnServer_idx` ON `anomaly_sheet` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `anomaly_sheet_reason_idOnServer_idx` ON `anomaly_sheet_reason` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `control_idOnServer_idx` ON `control` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_idOnServer_idx` ON `control_response` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `eezy_error_idOnServer_idx` ON `eezy_error` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `core_file_idOnServer_idx` ON `core_file` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `nc_interne_idOnServer_idx` ON `nc_interne` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `nc_interne_actions_correctives_idOnServer_idx` ON `nc_interne_actions_correctives` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `product_tracking_idOnServer_idx` ON `product_tracking` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `record_idOnServer_idx` ON `record` ( `idOnServer` )");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }


	  private void updateFromVersion106(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {
		 db.execSQL("CREATE INDEX IF NOT EXISTS `alert_param_inhibit_idx` ON `alert_param` ( `inhibit` )");
		 db.execSQL("CREATE INDEX IF NOT EXISTS `alert_param_code_type_idx` ON `alert_param` ( `code_type` )");
		 onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }


	  /**
	   * Adds an indexed barcode column to each listed table, plus code_client and tag on surface.
	   */
	  private void updateFromVersion107(
			      final SQLiteDatabase db,
			      final ConnectionSource connectionSource,
			      final int oldVersion,
			      final int newVersion)
			        throws SQLException, PlatformException {
			 String tableName = "meals";
			 // Not guarded, unlike the mime_type step. A table that already has barcode makes this
			 // throw.
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");

			 tableName = "feedstock";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");



			 tableName = "residual";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");


			 tableName = "thing";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");


			 tableName = "element";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");


			 tableName = "supplier";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");


			 tableName = "zone";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");


			 // tableName stays "surface" for the three column additions that follow.
			 tableName = "surface";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");

			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `code_client` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_code_client_idx` ON `"+tableName+"` ( `code_client` )");

			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `tag` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_tag_idx` ON `"+tableName+"` ( `tag` )");

			 onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

	  }


	  private void updateFromVersion108(
      final SQLiteDatabase db,
      final ConnectionSource connectionSource,
      final int oldVersion,
      final int newVersion)
		        throws SQLException, PlatformException {
			// Guarded like the other ADD COLUMN steps. An existing hmac column is logged and
			// skipped.
			try{
				db.execSQL("ALTER TABLE `core_tablet` ADD COLUMN `hmac` VARCHAR NULL ");
			} catch (final Exception e) {
				mLogger.debug(
				  "hmac already exist on core_tablet table",
				  new PlatformException(
				    CodeException.DATABASE_STANDARD,
				    "hmac already exist on core_tablet table",
				    e)
				  );
			}

			String tableName = "inter_tablet_synchro_data";

			// IF NOT EXISTS on both tables and indexes lets this part run again without error.
			// uuid is the primary key, so a uuid can appear only once.
			db.execSQL("CREATE TABLE IF NOT EXISTS `"
					+ tableName
					+ "` (`uuid` VARCHAR PRIMARY KEY , `type_object` VARCHAR NOT NULL ,`creationDate` VARCHAR NOT NULL )");

			db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_uuid_idx` ON `inter_tablet_synchro_data` ( `uuid` )");

			db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_type_object_idx` ON `inter_tablet_synchro_data` ( `type_object` )");

			tableName = "inter_tablet_synchro_data_tablet";
			// tablet_synchro_data_uuid holds the uuid of a row in inter_tablet_synchro_data.
			// downloaded starts at 0 for each new row.
			db.execSQL("CREATE TABLE IF NOT EXISTS `"
					+ tableName
					+ "` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " `tablet_synchro_data_uuid` VARCHAR NOT NULL , `downloaded` TINYINT  NOT NULL DEFAULT 0,"
					+ "`tablet_id` INTEGER NOT NULL, "
					+ "`creationDate` VARCHAR NOT NULL )");

			db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_tablet_id_idx` ON `inter_tablet_synchro_data_tablet` ( `tablet_id` )");

			db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_uuid_idx` ON `inter_tablet_synchro_data_tablet` ( `tablet_synchro_data_uuid` )");

			db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_uuid_idx` ON `inter_tablet_synchro_data` ( `uuid` )");

			onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

	  private void updateFromVersion109(
      final SQLiteDatabase db,
      final ConnectionSource connectionSource,
      final int oldVersion,
      final int newVersion)
		        throws SQLException, PlatformException {
		// Not guarded. It fails if type_control already has subtitle.
		db.execSQL("ALTER TABLE `type_control` ADD COLUMN `subtitle` VARCHAR");
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }


	private void updateFromVersion110(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// BIGINT PRIMARY KEY is not a rowid alias in SQLite, so no id is generated and each row
		// keeps the id given on insert. IF NOT EXISTS lets this step rerun over existing tables
		// without changing their columns.
		String createTodoSQL = "CREATE TABLE IF NOT EXISTS `todo` " +
				"(`id` BIGINT PRIMARY KEY, `frequence_id` BIGINT NOT NULL, `code_type` VARCHAR NOT NULL, " +
				"`type_record_id` INTEGER, `element_id` BIGINT, " +
				"`zone_id` BIGINT, `surface_id` INTEGER, `meals_id` BIGINT, `active` TINYINT NOT NULL, `updated` TINYINT NOT NULL DEFAULT 0)";
		db.execSQL(createTodoSQL);
		// execSQL runs a single statement, hence one call per index.
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_id_idx` ON `todo` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_frequence_id_idx` ON `todo` ( `frequence_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_type_record_id_idx` ON `todo` ( `type_record_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_element_id_idx` ON `todo` ( `element_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_zone_id_idx` ON `todo` ( `zone_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_surface_id_idx` ON `todo` ( `surface_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_meals_id_idx` ON `todo` ( `meals_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_active_idx` ON `todo` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_updated_idx` ON `todo` ( `updated` )");

		String createTodoProfileSQL = "CREATE TABLE IF NOT EXISTS `todo_profile` " +
				"(`id` BIGINT PRIMARY KEY, `todo_id` BIGINT NOT NULL, `profile_id` INTEGER NOT NULL, `active` TINYINT NOT NULL)";
		db.execSQL(createTodoProfileSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_profile_id_idx` ON `todo_profile` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_profile_todo_id_idx` ON `todo_profile` ( `todo_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_profile_profile_id_idx` ON `todo_profile` ( `profile_id` )");

		String createTodoSectionSQL = "CREATE TABLE IF NOT EXISTS `todo_section` " +
				"(`id` BIGINT PRIMARY KEY, `todo_id` BIGINT NOT NULL, `section_id` BIGINT NOT NULL, `active` TINYINT NOT NULL)";
		db.execSQL(createTodoSectionSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_section_id_idx` ON `todo_section` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_section_todo_id_idx` ON `todo_section` ( `todo_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_section_section_id_idx` ON `todo_section` ( `section_id` )");

		String createTodoSiteSQL = "CREATE TABLE IF NOT EXISTS `todo_site` "
				+ "(`id` BIGINT PRIMARY KEY, `site_id` BIGINT NOT NULL, `todo_id` BIGINT NOT NULL, `active` TINYINT NOT NULL)";
		db.execSQL(createTodoSiteSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_site_id_idx` ON `todo_site` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_site_site_id_idx` ON `todo_site` ( `site_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_site_todo_id_idx` ON `todo_site` ( `todo_id` )");

		// idOnTablet is generated locally by AUTOINCREMENT, while idOnServer stays nullable. The
		// unique index on uuid makes an insert with a duplicate uuid fail. The same layout is used
		// by the tables below.
		String createTodoStatusSQL = "CREATE TABLE IF NOT EXISTS `todo_status` (" +
				"`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, " +
				"`todo_id` BIGINT NOT NULL, `last_run` VARCHAR, `next_run` VARCHAR, " +
				"`client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, " +
				"`active` TINYINT NOT NULL, `updated` SMALLINT NOT NULL DEFAULT 0)";
		db.execSQL(createTodoStatusSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_status_idOnTablet_idx` ON `todo_status` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_status_idOnServer_idx` ON `todo_status` ( `idOnServer` )");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_status_uuid_idx` ON `todo_status` ( `uuid` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_status_todo_id_idx` ON `todo_status` ( `todo_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_status_active_idx` ON `todo_status` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_status_updated_idx` ON `todo_status` ( `updated` )");

		String createTodoEventSQL = "CREATE TABLE IF NOT EXISTS `todo_event` ("
				+ "`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `todo_id` BIGINT NOT NULL, `uuid` VARCHAR NOT NULL, "
				+ "`frequence_id` BIGINT NOT NULL, `section_id` BIGINT, `start_date` VARCHAR NOT NULL, `end_date` VARCHAR NOT NULL, "
				+ "`todo_expected` INTEGER NOT NULL, `todo_done` INTEGER NOT NULL, `todo_type` VARCHAR NOT NULL, "
				+ "`type_record_id` INTEGER NOT NULL, `element_id` BIGINT, `zone_id` BIGINT, `surface_id` INTEGER, `meals_id` BIGINT, "
				+ "`client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `active` TINYINT NOT NULL, `updated` SMALLINT NOT NULL DEFAULT 0)";
		db.execSQL(createTodoEventSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_idOnTablet_idx` ON `todo_event` (`idOnTablet`)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_idOnServer_idx` ON `todo_event` (`idOnServer`)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_todo_id_idx` ON `todo_event` (`todo_id`)");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_uuid_idx` ON `todo_event` ( `uuid` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_frequence_id_idx` ON `todo_event` ( `frequence_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_section_id_idx` ON `todo_event` ( `section_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_type_record_id_idx` ON `todo_event` ( `type_record_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_element_id_idx` ON `todo_event` ( `element_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_zone_id_idx` ON `todo_event` ( `zone_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_surface_id_idx` ON `todo_event` ( `surface_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_meals_id_idx` ON `todo_event` ( `meals_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_active_idx` ON `todo_event` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_updated_idx` ON `todo_event` ( `updated` )");

		String createTodoEventStatusSQL = "CREATE TABLE IF NOT EXISTS `todo_event_status` ("
				+ "`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, "
				+ "`todo_event_id` BIGINT NOT NULL, `client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, "
				+ "`tablet_id` BIGINT NOT NULL, `creation_date` VARCHAR NOT NULL)";
		db.execSQL(createTodoEventStatusSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_status_idOnTablet_idx` ON `todo_event_status` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_status_idOnServer_idx` ON `todo_event_status` ( `idOnServer` )");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_status_uuid_idx` ON `todo_event_status` ( `uuid` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_status_todo_event_id_idx` ON `todo_event_status` ( `todo_event_id` )");

		String createTodoEventProfileSQL = "CREATE TABLE IF NOT EXISTS `todo_event_profile` ("
				+ "`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, "
				+ "`todo_event_id` BIGINT NOT NULL, `profile_id` INTEGER NOT NULL, `client_id` BIGINT NOT NULL)";
		db.execSQL(createTodoEventProfileSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_idOnTablet_idx` ON `todo_event_profile` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_idOnServer_idx` ON `todo_event_profile` ( `idOnServer` )");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_profile_uuid_idx` ON `todo_event_profile` ( `uuid` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_todo_event_id_idx` ON `todo_event_profile` ( `todo_event_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_profile_id_idx` ON `todo_event_profile` ( `profile_id` )");

		String createTodoEventRecordSQL = "CREATE TABLE IF NOT EXISTS `todo_event_record` (" +
				"`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, " +
				"`todo_event_id` BIGINT NOT NULL, `todo_event_shared_uuid` VARCHAR NOT NULL, `record_id` BIGINT NOT NULL, " +
				"`client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL)";
		db.execSQL(createTodoEventRecordSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_record_idOnTablet_idx` ON `todo_event_record` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_record_idOnServer_idx` ON `todo_event_record` ( `idOnServer` )");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_record_uuid_idx` ON `todo_event_record` ( `uuid` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_record_todo_event_id_idx` ON `todo_event_record` ( `todo_event_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_record_record_id_idx` ON `todo_event_record` ( `record_id` )");

		String createElementSectionSQL = "CREATE TABLE " +
				"element_section (" +
				"    element_id INTEGER  NOT NULL," +
				"    section_id   BIGINT   NOT NULL," +
				"    idOnServer   BIGINT," +
				"    id           INTEGER  PRIMARY KEY AUTOINCREMENT," +
				"    active       SMALLINT NOT NULL" +
				")";
		db.execSQL(createElementSectionSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_section_id_idx` ON `element_section` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_section_idOnServer_idx` ON `element_section` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_section_element_id_idx` ON `element_section` ( `element_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_section_section_id_idx` ON `element_section` ( `section_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_section_active_idx` ON `element_section` ( `active` )");

		// IF EXISTS lets these drops succeed when the tables are absent. Their rows are lost, and
		// nothing here copies them.
		String dropOldTodoTypeTable = "DROP TABLE IF EXISTS `todo_list_element`";
		db.execSQL(dropOldTodoTypeTable);
		dropOldTodoTypeTable = "DROP TABLE IF EXISTS `todo_list_type_record`";
		db.execSQL(dropOldTodoTypeTable);
		dropOldTodoTypeTable = "DROP TABLE IF EXISTS `todo_list_zone`";
		db.execSQL(dropOldTodoTypeTable);
		dropOldTodoTypeTable = "DROP TABLE IF EXISTS `todo_list_zone_profiles`";
		db.execSQL(dropOldTodoTypeTable);

		// Rebuild the surface table through a temporary copy
		db.execSQL("ALTER TABLE `surface` RENAME TO `tmp_surface`");
		// The name is free only because the table was renamed just before. The copy and the drop
		// below must follow in that order.
		String createTableSurfaceSQL = "CREATE TABLE `surface` ( " +
				"`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"`idOnServer` BIGINT, " +
				"`zone_id` INTEGER  NOT NULL, " +
				"`label` VARCHAR NOT NULL, " +
				"`description`  TEXT, " +
				"`editedDate` VARCHAR, " +
				"`updated` SMALLINT NOT NULL, " +
				"`barcode` VARCHAR, " +
				"`code_client` VARCHAR, " +
				"`tag` VARCHAR, " +
				"`active` SMALLINT NOT NULL)";
		db.execSQL(createTableSurfaceSQL);
		String insertIntoSurfaceSQL = "INSERT INTO `surface` (" +
				"`id`, `idOnServer`, `zone_id`, `label`, `description`, `editedDate`, `updated`, `barcode`, `code_client`, `tag`, `active`) " +
				"SELECT `id`, `idOnServer`, `zone_id`, `label`, `description`, `editedDate`, `updated`, `barcode`, `code_client`, `tag`, `active` FROM `tmp_surface`";
		db.execSQL(insertIntoSurfaceSQL);
		String dropTempTableSurface = "DROP TABLE `tmp_surface`";
		db.execSQL(dropTempTableSurface);

		// SQLite index names are shared across the whole database, and the old indexes moved with
		// the table to tmp_surface. These are therefore created only after that drop, since
		// earlier an IF NOT EXISTS could match a same-named index and skip the new table.
		db.execSQL("CREATE INDEX IF NOT EXISTS `surface_active_idx` ON `surface` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `surface_updated_idx` ON `surface` ( `updated` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `surface_zone_id_idx` ON `surface` ( `zone_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `surface_barcode_idx` ON `surface` ( `barcode` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `surface_code_client_idx` ON `surface` ( `code_client` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `surface_tag_idx` ON `surface` ( `tag` )");

		// Advances oldVersion by one and re-enters onUpgrade. An exception anywhere above
		// propagates before this call, so no later step runs.
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion111(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// SQLite needs a default when adding a NOT NULL column, and existing rows take 'STANDARD'.
		// This ALTER is not wrapped in a try, so an existing format column makes the step throw.
		String alterTypeRecordMultiInput = "ALTER TABLE `type_record` ADD COLUMN `format` VARCHAR NOT NULL DEFAULT 'STANDARD'";
		db.execSQL(alterTypeRecordMultiInput);
		// Rows with multiInput = 1 are set to MULTI_INPUT here. updateFromVersion114 and
		// updateFromVersion115 later reassign format from multiInput for both values.
		alterTypeRecordMultiInput = "update type_record set format = 'MULTI_INPUT' where multiInput = 1";
		db.execSQL(alterTypeRecordMultiInput);

		String alterControl = "ALTER TABLE `control` ADD COLUMN `title` VARCHAR";
		db.execSQL(alterControl);
		alterControl = "ALTER TABLE `control` ADD COLUMN `subtitle` VARCHAR";
		db.execSQL(alterControl);
		alterControl = "ALTER TABLE `control` ADD COLUMN `description` TEXT";
		db.execSQL(alterControl);

		String alterRecord = "ALTER TABLE `record` ADD COLUMN `title` VARCHAR";
		db.execSQL(alterRecord);
		alterRecord = "ALTER TABLE `record` ADD COLUMN `description` TEXT";
		db.execSQL(alterRecord);

		// These updates must follow the ADD COLUMN statements. A control whose typeCtrl_id matches
		// no type_control row gets NULL, which the nullable columns accept; the record updates
		// below behave the same way.
		String setupControl = "UPDATE control SET title = (SELECT tc.name FROM type_control tc WHERE control.typeCtrl_id = tc.id) ";
		db.execSQL(setupControl);
		setupControl = "UPDATE control SET subtitle = (SELECT tc.subtitle FROM type_control tc WHERE control.typeCtrl_id = tc.id)";
		db.execSQL(setupControl);
		setupControl = "UPDATE control SET description = (SELECT tc.description FROM type_control tc WHERE control.typeCtrl_id = tc.id)";
		db.execSQL(setupControl);
		String setupRecord = "UPDATE record SET title = (SELECT tr.name FROM type_record tr WHERE record.typeRecord_id = tr.id)";
		db.execSQL(setupRecord);
		setupRecord = "UPDATE record SET description = (SELECT tr.description FROM type_record tr WHERE record.typeRecord_id = tr.id)";
		db.execSQL(setupRecord);

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion112(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		try {
			// Wrapped so the step can run on a record table that already has format. Any failure
			// of the ALTER is logged at debug level and the step goes on to the update.
			String alterRecord = "ALTER TABLE `record` ADD COLUMN `format` VARCHAR NOT NULL DEFAULT 'STANDARD'";
			db.execSQL(alterRecord);
		}
		catch(Exception e) {
			mLogger.debug("format already exist on record table",
					new PlatformException(CodeException.DATABASE_STANDARD, "mime_type already exist on record table", e));
		}

		// The WHERE EXISTS limits the update to records whose type_record has a non-null format
		// that differs. Without it, records with no matching type_record, or with a NULL type
		// format, would be set to NULL, which the NOT NULL column rejects. Those records keep
		// their current format, STANDARD by default.
		String setupRecord = "UPDATE record SET format = (SELECT d.format FROM type_record d WHERE record.typeRecord_id = d.id) WHERE EXISTS " +
				"(SELECT d.format FROM type_record d WHERE record.typeRecord_id = d.id AND record.format <> d.format AND d.format IS NOT NULL)";
		db.execSQL(setupRecord);

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion113(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		try {
			// Existing rows get NULL, not 0, because the column has no default. A failing ALTER is
			// logged and skipped, as in updateFromVersion112.
			String alterTodoEvent = "ALTER TABLE `todo_event` ADD COLUMN `is_deleted` TINYINT";
			db.execSQL(alterTodoEvent);
		}
		catch(Exception e) {
			mLogger.debug("is_deleted already exist on todo_event",
					new PlatformException(CodeException.DATABASE_STANDARD, "is_deleted already exist on todo_event", e));
		}

		// This sits outside the try, so it needs is_deleted to exist. IF NOT EXISTS lets it run
		// again.
		String createIndexTodoEvent = "CREATE INDEX IF NOT EXISTS `todo_event_is_deleted_idx` ON `todo_event` ( `is_deleted` )";
		db.execSQL(createIndexTodoEvent);

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion114(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		try {
			// After this and updateFromVersion115, format follows multiInput: 1 gives MULTI_INPUT
			// and 0 gives STANDARD. Other values are left as they are.
			String alterTypeRecordMultiInput = "update type_record set format = 'MULTI_INPUT' where multiInput = 1";
			db.execSQL(alterTypeRecordMultiInput);
		}
		catch(Exception e) {
			// A type_record table without multiInput makes the update fail. That failure is logged
			// and format keeps its current values.
			mLogger.debug("This tablet has not multiInput column.",
					new PlatformException(CodeException.DATABASE_STANDARD, "This tablet has not multiInput column.", e));
		}
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion115(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		try {
			// Counterpart of updateFromVersion114 for multiInput = 0; rows with multiInput = 1 are
			// untouched.
			String alterTypeRecordMultiInput = "update type_record set format = 'STANDARD' where multiInput = 0";
			db.execSQL(alterTypeRecordMultiInput);
		}
		catch(Exception e) {
			mLogger.debug("This tablet has not multiInput column.",
					new PlatformException(CodeException.DATABASE_STANDARD, "This tablet has not multiInput column.", e));
		}
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}



    /**
     * Rebuilds site_printer, section_printer and printer_template by renaming, recreating, copying
     * and dropping. Rows keep their ids. If any statement throws, the remaining statements are
     * skipped and onUpgrade is not called again.
     */
    private void updateFromVersion116(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        String sql = "";

        //Table site_printer
        sql = "ALTER TABLE `site_printer` RENAME TO `tmp_site_printer`";
        // The rename must come first because it frees the table name. Otherwise CREATE TABLE IF
        // NOT EXISTS would find the old table, keep it, and change nothing.
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `site_printer` (`id` BIGINT PRIMARY KEY, `printer_sn` VARCHAR NOT NULL, `printer_type` VARCHAR NOT NULL, `site_id` BIGINT, `active` SMALLINT NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `site_printer_active_idx` ON `site_printer` ( `active` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `site_printer_id_idx` ON `site_printer` ( `id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `site_printer_site_id_idx` ON `site_printer` ( `site_id` )";
        db.execSQL(sql);

        // The columns are listed explicitly, so every listed column must already exist in the old
        // table or the copy fails. Copying id keeps the same primary keys.
        sql = "INSERT INTO `site_printer` (`id`, `printer_sn`, `printer_type`, `site_id`, `active`) SELECT `id`, `printer_sn`, `printer_type`, `site_id`, `active` FROM `tmp_site_printer`";
        db.execSQL(sql);

        // The drop must come after the copy, or the rows would be lost.
        sql = "DROP TABLE `tmp_site_printer`";
        db.execSQL(sql);


        //Table section_printer
        sql = "ALTER TABLE `section_printer` RENAME TO `tmp_section_printer`";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `section_printer` (`id` BIGINT PRIMARY KEY, `printer_sn` VARCHAR NOT NULL, `printer_type` VARCHAR NOT NULL, `section_id` BIGINT, `active` SMALLINT NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `section_printer_id_idx` ON `section_printer` ( `id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `section_printer_section_id_idx` ON `section_printer` ( `section_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `section_printer_active_idx` ON `section_printer` ( `active` )";
        db.execSQL(sql);

        sql = "INSERT INTO `section_printer` (`id`, `printer_sn`, `printer_type`, `section_id`, `active`) SELECT `id`, `printer_sn`, `printer_type`, `section_id`, `active` FROM `tmp_section_printer`";
        db.execSQL(sql);

        sql = "DROP TABLE `tmp_section_printer`";
        db.execSQL(sql);


        //Table printer_template
        sql = "ALTER TABLE `printer_template` RENAME TO `tmp_printer_template`";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `printer_template` (`id` BIGINT PRIMARY KEY, `name` VARCHAR NOT NULL, `printer_type` VARCHAR NOT NULL, `active` SMALLINT NOT NULL, `template_file_path` VARCHAR , `mime_type` VARCHAR , `hash` VARCHAR , `downloaded` TINYINT  NOT NULL DEFAULT 0, `is_delete` TINYINT NOT NULL DEFAULT 0 , `template_server_file_path` VARCHAR , `check_sum` BIGINT NOT NULL DEFAULT 0, `paper_format`VARCHAR )";
        // downloaded, is_delete and check_sum default to 0. The copy below supplies all three from
        // the old table, so the defaults only apply to rows inserted later.
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `printer_template_id_idx` ON `printer_template` ( `id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `printer_template_active_idx` ON `printer_template` ( `active` )";
        db.execSQL(sql);

        sql = "INSERT INTO `printer_template` (`id`, `name`, `printer_type`, `active`, `template_file_path`, `mime_type`, `hash`, `downloaded`, `is_delete`, `template_server_file_path`, `check_sum`, `paper_format` ) SELECT `id`, `name`, `printer_type`, `active`, `template_file_path`, `mime_type`, `hash`, `downloaded`, `is_delete`, `template_server_file_path`, `check_sum`, `paper_format` FROM `tmp_printer_template`";
        db.execSQL(sql);

        sql = "DROP TABLE `tmp_printer_template`";
        db.execSQL(sql);


        //Update version
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion117(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        String sql = "";

        //Table todo
        sql = "ALTER TABLE `todo` RENAME TO `tmp_todo`";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `todo` (`id` BIGINT PRIMARY KEY, `frequence_id` BIGINT NOT NULL, `code_type` VARCHAR NOT NULL, `type_record_id` INTEGER, `element_id` BIGINT, `zone_id` BIGINT, `surface_id` INTEGER, `meals_id` BIGINT, `active` TINYINT NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_id_idx` ON `todo` ( `id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_frequence_id_idx` ON `todo` ( `frequence_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_type_record_id_idx` ON `todo` ( `type_record_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_element_id_idx` ON `todo` ( `element_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_zone_id_idx` ON `todo` ( `zone_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_surface_id_idx` ON `todo` ( `surface_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_meals_id_idx` ON `todo` ( `meals_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_active_idx` ON `todo` ( `active` )";
        db.execSQL(sql);

        sql = "INSERT INTO `todo` (`id`, `frequence_id`, `code_type`, `type_record_id`, `element_id`, `zone_id`, `surface_id`, `meals_id`, `active`) SELECT `id`, `frequence_id`, `code_type`, `type_record_id`, `element_id`, `zone_id`, `surface_id`, `meals_id`, `active` FROM `tmp_todo`";
        db.execSQL(sql);

        sql = "DROP TABLE `tmp_todo`";
        db.execSQL(sql);


        //Table todo_event_profile
        sql = "ALTER TABLE `todo_event_profile` RENAME TO `tmp_todo_event_profile`";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `todo_event_profile` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `todo_event_id` BIGINT NOT NULL, `profile_id` INTEGER NOT NULL, `client_id` BIGINT NOT NULL, `active` TINYINT NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_idOnTablet_idx` ON `todo_event_profile` ( `idOnTablet` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_idOnServer_idx` ON `todo_event_profile` ( `idOnServer` )";
        db.execSQL(sql);

        sql = "CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_profile_uuid_idx` ON `todo_event_profile` ( `uuid` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_todo_event_id_idx` ON `todo_event_profile` ( `todo_event_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_profile_id_idx` ON `todo_event_profile` ( `profile_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_active_idx` ON `todo_event_profile` ( `active` )";
        db.execSQL(sql);

        // active is not read from the old table. Every migrated row gets the literal 1.
        sql = "INSERT INTO `todo_event_profile` (`idOnTablet`, `idOnServer`, `uuid`, `todo_event_id`, `profile_id`, `client_id`, `active`) SELECT `idOnTablet`, `idOnServer`, `uuid`, `todo_event_id`, `profile_id`, `client_id`, 1 FROM `tmp_todo_event_profile`";
        db.execSQL(sql);

        sql = "DROP TABLE `tmp_todo_event_profile`";
        db.execSQL(sql);


        //Table todo_event_profile_history
        sql = "CREATE TABLE IF NOT EXISTS `todo_event_profile_history` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `todo_event_profile_id` BIGINT NOT NULL, `client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `created_at_tablet` VARCHAR NOT NULL, `updated_at_tablet` VARCHAR NOT NULL)";
        // This table is new and nothing is copied into it, so it starts empty.
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_history_idOnTablet_idx` ON `todo_event_profile_history` ( `idOnTablet` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_history_idOnServer_idx` ON `todo_event_profile_history` ( `idOnServer` )";
        db.execSQL(sql);

        sql = "CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_profile_history_uuid_idx` ON `todo_event_profile_history` ( `uuid` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_history_todo_event_profile_id_idx` ON `todo_event_profile_history` ( `todo_event_profile_id` )";
        db.execSQL(sql);


        //Table todo_event_status, moved into todo_event_history
        sql = "ALTER TABLE `todo_event_status` RENAME TO `tmp_todo_event_status`";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `todo_event_history` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `todo_event_id` BIGINT NOT NULL, `client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `created_at_tablet` VARCHAR NOT NULL, `updated_at_tablet` VARCHAR NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_history_idOnTablet_idx` ON `todo_event_history` ( `idOnTablet` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_history_idOnServer_idx` ON `todo_event_history` ( `idOnServer` )";
        db.execSQL(sql);

        sql = "CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_history_uuid_idx` ON `todo_event_history` ( `uuid` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_history_todo_event_id_idx` ON `todo_event_history` ( `todo_event_id` )";
        db.execSQL(sql);

        // Both timestamps come from creation_date, so created_at_tablet and updated_at_tablet are
        // equal on every migrated row.
        sql = "INSERT INTO `todo_event_history` (`idOnTablet`, `idOnServer`, `uuid`, `todo_event_id`, `client_id`, `site_id`, `tablet_id`, `created_at_tablet`, `updated_at_tablet`) SELECT `idOnTablet`, `idOnServer`, `uuid`, `todo_event_id`, `client_id`, `site_id`, `tablet_id`, `creation_date`, `creation_date` FROM `tmp_todo_event_status`";
        db.execSQL(sql);

        sql = "DROP TABLE `tmp_todo_event_status`";
        db.execSQL(sql);


        //Update version
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    /**
     * The rows of inter_tablet_synchro_data_tablet are dropped, not copied, so the table comes
     * back empty. DROP TABLE has no IF EXISTS here, so the step throws if the table is missing.
     */
    private void updateFromVersion118(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        db.execSQL("DROP TABLE `inter_tablet_synchro_data_tablet`");
        String tableName = "inter_tablet_synchro_data_tablet";
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` VARCHAR NOT NULL , `downloaded` TINYINT  NOT NULL DEFAULT 0, `needs_update` TINYINT  NOT NULL DEFAULT 0,`tablet_id` INTEGER NOT NULL, `creationDate` VARCHAR NOT NULL )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_tablet_id_idx` ON `inter_tablet_synchro_data_tablet` ( `tablet_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_uuid_idx` ON `inter_tablet_synchro_data_tablet` ( `uuid` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_uuid_idx` ON `inter_tablet_synchro_data` ( `uuid` )");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion119(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        String sql = "";

        // Any failure creating these three indexes is caught. The step then still moves on to the
        // next version.
        try {
            sql = "CREATE INDEX IF NOT EXISTS `type_record_icon_id_idx` ON `type_record` ( `icon_id` )";
            db.execSQL(sql);

            sql = "CREATE INDEX IF NOT EXISTS `type_control_icon_id_idx` ON `type_control` ( `icon_id` )";
            db.execSQL(sql);

            sql = "CREATE INDEX IF NOT EXISTS `processus_icon_id_idx` ON `processus` ( `icon_id` )";
            db.execSQL(sql);

        } catch (Exception e) {
            // The failure is logged at debug level with code 20 and is not rethrown.
            mLogger.debug("is_deleted already exist on todo_event", new PlatformException(CodeException.DATABASE_STANDARD, "is_deleted already exist on todo_event", e));
        }

        // This call runs whether or not the index statements succeeded.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    /**
     * Rebuilds type_action to add the nullable column redirect_type_record_id. Unlike the earlier
     * steps, the indexes are created after the copy and drop.
     */
    private void updateFromVersion120(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        String sql = "";

        //Table type_action
        sql = "ALTER TABLE `type_action` RENAME TO `tmp_type_action`";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `type_action` (`id` BIGINT PRIMARY KEY, `action_type` VARCHAR NOT NULL, `position` INTEGER NOT NULL, `phase` VARCHAR NOT NULL, `moment_phase` VARCHAR NOT NULL, `type_record_id` INTEGER NOT NULL, `redirect_type_record_id` INTEGER, `active` TINYINT NOT NULL)";
        db.execSQL(sql);

        // redirect_type_record_id is left out of the copy, so existing rows get NULL. The other
        // columns are NOT NULL, so the copy fails if any old row holds NULL in them.
        sql = "INSERT INTO `type_action` (`id`, `action_type`, `position`, `phase`, `moment_phase`, `type_record_id`, `active`) SELECT `id`, `action_type`, `position`, `phase`, `moment_phase`, `type_record_id`, `active` FROM `tmp_type_action`";
        db.execSQL(sql);

        sql = "DROP TABLE `tmp_type_action`";
        db.execSQL(sql);

        // The temporary table is already gone here. These indexes attach only to the new
        // type_action table.
        sql = "CREATE INDEX IF NOT EXISTS `type_action_id_idx` ON `type_action` ( `id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `type_action_type_record_id_idx` ON `type_action` ( `type_record_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `type_action_redirect_type_record_id_idx` ON `type_action` ( `redirect_type_record_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `type_action_active_idx` ON `type_action` ( `active` )";
        db.execSQL(sql);


        //Update version
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    /**
     * Adds the recipe, ingredient and recipe_section tables, all created empty. Adds columns to
     * feedstock, type_control, meals, record and control_response, and inserts one type_response
     * row.
     */
    private void updateFromVersion121(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        String sql = "";

        sql = "CREATE TABLE IF NOT EXISTS `recipe` (`id` BIGINT PRIMARY KEY  NOT NULL, `idOnServer` BIGINT, `active` TINYINT NOT NULL, `label` VARCHAR NOT NULL, `description` VARCHAR, `updated` TINYINT NOT NULL, `editedDate` VARCHAR, `meals_id` BIGINT NOT NULL , `bar_code` VARCHAR , `code_client` VARCHAR, `unit` VARCHAR  NOT NULL, `recipe_time` INTEGER NOT NULL, `dlc` INTEGER, `preservation_temperature` DOUBLE PRECISION, `conditioning` INTEGER, `infos` VARCHAR )";
        // Every new table has id as an explicit BIGINT primary key with no AUTOINCREMENT. Inserts
        // must therefore supply the id.
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_active_idx` ON `recipe` ( `active` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_meals_id_idx` ON `recipe` ( `meals_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_code_client_idx` ON `recipe` ( `code_client` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_bar_code_idx` ON `recipe` ( `bar_code` )";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `ingredient` (`id` BIGINT PRIMARY KEY NOT NULL, `idOnServer` BIGINT, `active` TINYINT NOT NULL, `label` VARCHAR NOT NULL, `description` VARCHAR, `updated` TINYINT NOT NULL, `editedDate` VARCHAR, `recipe_id` BIGINT NOT NULL , `feedstock_id` BIGINT, `meals_id` BIGINT , `quantity` DOUBLE PRECISION, `unit` VARCHAR  NOT NULL, `dlc` INTEGER, `percentage` DOUBLE PRECISION)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `ingredient_active_idx` ON `ingredient` ( `active` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `ingredient_meals_id_idx` ON `ingredient` ( `meals_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `ingredient_recipe_id_idx` ON `ingredient` ( `recipe_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `ingredient_feedstock_id_idx` ON `ingredient` ( `feedstock_id` )";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `recipe_section` (`id` BIGINT PRIMARY KEY NOT NULL, `idOnServer` BIGINT, `active` TINYINT NOT NULL, `recipe_id` BIGINT NOT NULL , `section_id` BIGINT NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_section_recipe_id_idx` ON `recipe_section` ( `recipe_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_section_section_id_idx` ON `recipe_section` ( `section_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_section_active_idx` ON `recipe_section` ( `active` )";
        db.execSQL(sql);

        sql = "ALTER TABLE `feedstock` ADD COLUMN `type` VARCHAR ";
        // SQLite has no IF NOT EXISTS form for ADD COLUMN. If the column is already there, this
        // throws and the rest of the step is skipped. Added columns without a default hold NULL in
        // existing rows.
        db.execSQL(sql);

        sql = "ALTER TABLE `type_control` ADD COLUMN `type_record_controllable` INTEGER";
        db.execSQL(sql);


        sql = "ALTER TABLE `meals` ADD COLUMN `dlv` INTEGER ";
        db.execSQL(sql);

        sql = "ALTER TABLE `record` ADD COLUMN `recipe_id` BIGINT";
        db.execSQL(sql);

        sql = "ALTER TABLE `record` ADD COLUMN `parent_record_id` BIGINT";
        db.execSQL(sql);

        sql = "ALTER TABLE `record` ADD COLUMN `parent_record_uuid` VARCHAR";
        db.execSQL(sql);

        sql = "ALTER TABLE `record` ADD COLUMN `ingredient_id` BIGINT";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `record_parent_record_id_idx` ON `record` ( `parent_record_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `record_ingredient_id_idx` ON `record` ( `ingredient_id` )";
        db.execSQL(sql);

        sql = "INSERT INTO `type_response` (`label`, `id`) VALUES ('INGREDIENT', 28)";
        // The id is the fixed value 28, not a generated one, so every database upgraded through
        // this step gets the same id for INGREDIENT.
        db.execSQL(sql);

        sql = "ALTER TABLE `control_response` ADD COLUMN `ingredient_id` INTEGER NULL";
        db.execSQL(sql);

        sql = "ALTER TABLE `control_response` ADD COLUMN `record_id` INTEGER NULL";
        db.execSQL(sql);

        sql = "ALTER TABLE `control_response` ADD COLUMN `record_uuid` VARCHAR";
        db.execSQL(sql);


        // This hands back to onUpgrade only after every statement above has succeeded.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }


    /**
     * an instance of the {@link Logger} class.
     */

    /**
     * Adds the ingredient_used and recipe_produced tables and rebuilds type_record with a new
     * controllable column. An exception from any execSQL call leaves this method before the next
     * step is requested.
     */
    private void updateFromVersion122(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) throws SQLException, PlatformException {

        // IF NOT EXISTS leaves an already present table untouched, so a table that exists with
        // another column set keeps that set.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient_used` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`idOnServer` BIGINT,`name` VARCHAR NOT NULL,`recipe_produced_id` BIGINT NOT NULL ,`ingredient_id` BIGINT ,`parent_record_id` BIGINT NOT NULL,`quantity` INTEGER NOT NULL,`dlc` VARCHAR NOT NULL,`quantity_final` DOUBLE PRECISION,`percentage` DOUBLE PRECISION)");

        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_recipe_produced_id_idx` ON `ingredient_used` ( `recipe_produced_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_idOnServer_idx` ON `ingredient_used` ( `idOnServer` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_record_id_idx` ON `ingredient_used` ( `parent_record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_ingredient_id_idx` ON `ingredient_used` ( `ingredient_id` )");

        db.execSQL("CREATE TABLE IF NOT EXISTS `recipe_produced` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`idOnServer` BIGINT,`label` VARCHAR NOT NULL,`recipe_record_id` BIGINT NOT NULL ,`recipe_id` BIGINT ,`creation_date` VARCHAR NOT NULL,`quantity` DOUBLE PRECISION,`recipe_dlc` VARCHAR  NOT NULL,`section_id` INTEGER,`site_id` INTEGER NOT NULL,`client_id` INTEGER NOT NULL,`tablet_id` INTEGER NOT NULL,`user_id` INTEGER NOT NULL)");

        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_idOnServer_idx` ON `recipe_produced` ( `idOnServer` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_recipe_record_id_idx` ON `recipe_produced` ( `recipe_record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_recipe_id_idx` ON `recipe_produced` ( `recipe_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_section_id_idx` ON `recipe_produced` ( `section_id` )");

        // The table is rebuilt in four steps: rename, create, copy, drop. The rename must come
        // first so the new table can take the name, and the copy must come before the drop. A
        // leftover tmp_type_record makes the rename fail.
        db.execSQL("ALTER TABLE `type_record` RENAME TO `tmp_type_record`");
        db.execSQL("CREATE TABLE `type_record` (`anomalySheet` SMALLINT , `category_id` BIGINT , `creationDate` VARCHAR NOT NULL , `description` TEXT , `display_format` VARCHAR , `display_format_supp` VARCHAR , `element_list_id` BIGINT , `filter_list_id` BIGINT , `filter_supplier_list_id` BIGINT , `format` VARCHAR NOT NULL , `icon_id` BIGINT , `name` VARCHAR NOT NULL , `nc_message` TEXT , `position` INTEGER NOT NULL , `print_element` SMALLINT , `print_supplier` SMALLINT , `printable` SMALLINT NOT NULL , `processus_id` BIGINT , `showActionCorrectiveInTab` SMALLINT , `showAllElement` SMALLINT NOT NULL , `showSummary` SMALLINT NOT NULL , `showSupplier` SMALLINT NOT NULL , `to_validate_on_nc` SMALLINT , `active` SMALLINT NOT NULL ,`controllable` SMALLINT  NOT NULL DEFAULT 0, `id` BIGINT NOT NULL ,  PRIMARY KEY (`id`) )");
        // Existing rows take controllable from the literal '0'. The SMALLINT column has integer
        // affinity, so SQLite stores it as the integer 0, the same as the column default.
        db.execSQL("INSERT INTO `type_record` (`anomalySheet`, `category_id`, `creationDate`, `description`, `display_format`, `display_format_supp`, `element_list_id`, `filter_list_id`, `filter_supplier_list_id`, `format`, `icon_id`, `name`, `nc_message`, `position`, `print_element`, `print_supplier`, `printable`, `processus_id`, `showActionCorrectiveInTab`, `showAllElement`, `showSummary`, `showSupplier`, `to_validate_on_nc`, `active`, `controllable`, `id`) SELECT `anomalySheet`, `category_id`, `creationDate`, `description`, `display_format`, `display_format_supp`, `element_list_id`, `filter_list_id`, `filter_supplier_list_id`, `format`, `icon_id`, `name`, `nc_message`, `position`, `print_element`, `print_supplier`, `printable`, `processus_id`, `showActionCorrectiveInTab`, `showAllElement`, `showSummary`, `showSupplier`, `to_validate_on_nc`, `active`, '0', `id` FROM `tmp_type_record`");
        db.execSQL("DROP TABLE `tmp_type_record`");

        // The rename moved the old indexes, under their same names, onto tmp_type_record, and the
        // drop removed them. These plain CREATE INDEX statements would fail with a duplicate name
        // if moved above the drop.
        db.execSQL("CREATE INDEX `type_record_processus_id_idx` ON `type_record` ( `processus_id` )");
        db.execSQL("CREATE INDEX `type_record_id_idx` ON `type_record` ( `id` )");
        db.execSQL("CREATE INDEX `type_record_active_idx` ON `type_record` ( `active` )");
        db.execSQL("CREATE INDEX `type_record_position_idx` ON `type_record` ( `position` )");
        db.execSQL("CREATE INDEX `type_record_element_list_id_idx` ON `type_record` ( `element_list_id` )");
        db.execSQL("CREATE INDEX `type_record_icon_id_idx` ON `type_record` ( `icon_id` )");

        // Passing oldVersion + 1 lets onUpgrade pick the step for the version just reached.
        // Removing this call would stop the upgrade here.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    /**
     * Rebuilds recipe and ingredient with the same rename, create, copy and drop pattern. The id
     * values are copied explicitly, so each row keeps its id.
     */
    private void updateFromVersion123(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) throws SQLException, PlatformException {

        db.execSQL("ALTER TABLE `recipe` RENAME TO `tmp_recipe`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `recipe` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`idOnServer` BIGINT,`active` TINYINT NOT NULL,`label` VARCHAR NOT NULL,`description` VARCHAR,`updated` TINYINT NOT NULL,`editedDate` VARCHAR,`meals_id` BIGINT NOT NULL ,`bar_code` VARCHAR ,`unit` VARCHAR  NOT NULL,`recipe_time` INTEGER,`dlc` INTEGER,`preservation_temperature` DOUBLE PRECISION,`conditioning` INTEGER,`infos` VARCHAR )");
        db.execSQL("INSERT INTO `recipe` (`id`,`idOnServer`,`active`,`label`,`description`,`updated`,`editedDate`,`meals_id`,`bar_code`,`unit`,`recipe_time`,`dlc`,`preservation_temperature`,`conditioning`,`infos`) SELECT `id`,`idOnServer`,`active`,`label`,`description`,`updated`,`editedDate`,`meals_id`,`bar_code`,`unit`,`recipe_time`,`dlc`,`preservation_temperature`,`conditioning`,`infos` FROM tmp_recipe");
        db.execSQL("DROP TABLE `tmp_recipe`");

        // These must follow the drop. Until then the old indexes sit on tmp_recipe under these
        // names, so IF NOT EXISTS would silently skip them and the table would end up without
        // them.
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_active_idx` ON `recipe` ( `active` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_meals_id_idx` ON `recipe` ( `meals_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_bar_code_idx` ON `recipe` ( `bar_code` )");

        db.execSQL("ALTER TABLE `ingredient` RENAME TO `tmp_ingredient`");
        db.execSQL(" CREATE TABLE IF NOT EXISTS `ingredient` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`idOnServer` BIGINT,`active` TINYINT NOT NULL,`label` VARCHAR NOT NULL,`description` VARCHAR,`updated` TINYINT NOT NULL,`editedDate` VARCHAR,`recipe_id` BIGINT NOT NULL ,`feedstock_id` BIGINT,`meals_id` BIGINT ,`quantity` DOUBLE PRECISION,`unit` VARCHAR  NOT NULL,`dlc` INTEGER,`percentage` DOUBLE PRECISION)");
        db.execSQL("INSERT INTO `ingredient` (`id`,`idOnServer`,`active`,`label`,`description`,`updated`,`editedDate`,`recipe_id`,`feedstock_id`,`meals_id`,`quantity`,`unit`,`dlc`,`percentage`) SELECT `id`,`idOnServer`,`active`,`label`,`description`,`updated`,`editedDate`,`recipe_id`,`feedstock_id`,`meals_id`,`quantity`,`unit`,`dlc`,`percentage` FROM tmp_ingredient");
        db.execSQL("DROP TABLE `tmp_ingredient`");

        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_active_idx` ON `ingredient` ( `active` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_meals_id_idx` ON `ingredient` ( `meals_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_recipe_id_idx` ON `ingredient` ( `recipe_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_feedstock_id_idx` ON `ingredient` ( `feedstock_id` )");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    /**
     * Same rebuild for recipe_section. Every column is copied, so only the table definition
     * changes.
     */
    private void updateFromVersion124(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) throws SQLException, PlatformException {

        db.execSQL("ALTER TABLE `recipe_section` RENAME TO `tmp_recipe_section`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `recipe_section` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idOnServer` BIGINT, `active` TINYINT NOT NULL, `recipe_id` BIGINT NOT NULL ,`section_id` BIGINT NOT NULL)");
        db.execSQL("INSERT INTO `recipe_section` (`id`,`idOnServer`,`active`,`recipe_id`,`section_id` ) SELECT `id`,`idOnServer`,`active`,`recipe_id`,`section_id` FROM tmp_recipe_section");
        db.execSQL("DROP TABLE `tmp_recipe_section`");

        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_section_recipe_id_idx` ON `recipe_section` ( `recipe_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_section_section_id_idx` ON `recipe_section` ( `section_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_section_active_idx` ON `recipe_section` ( `active` )");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    /**
     * Makes the idOnServer indexes unique, adds indexes on foreign-key and active columns, and
     * drops indexes that are no longer kept.
     */
    private void updateFromVersion125(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) throws SQLException, PlatformException {

        //prev Index
        db.execSQL("DROP INDEX IF EXISTS `inter_tablet_data_tablet_uuid_idx`");
        db.execSQL("DROP INDEX IF EXISTS `inter_tablet_synchro_id_idx`");
        // Dropped so that the unique index with this same name below is actually created. With IF
        // NOT EXISTS, the earlier non-unique index would otherwise stay in place.
        db.execSQL("DROP INDEX IF EXISTS `recipe_produced_idOnServer_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_event_history_idOnTablet_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_event_history_idOnServer_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_event_profile_idOnTablet_idx`");

        // A duplicate non-null idOnServer makes its unique index fail. Any failure ends this
        // block, so every index listed after the failing one is skipped as well. The error is only
        // logged and the upgrade goes on. Rows with a NULL idOnServer never conflict, because a
        // SQLite unique index accepts several NULLs.
        try {

            //new Index
            //unique idOnServer
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `ctrl_element_idOnServer_idx` ON `ctrl_element` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `element_idOnServer_idx` ON `element` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `element_section_idOnServer_idx` ON `element_section` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `feedstock_idOnServer_idx` ON `feedstock` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `feedstock_section_idOnServer_idx` ON `feedstock_section` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `frequence_idOnServer_idx` ON `frequence` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `ingredient_idOnServer_idx` ON `ingredient` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `ingredient_used_idOnServer_idx` ON `ingredient_used` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `inter_tablet_synchro_data_tablet_uuid_idx` ON `inter_tablet_synchro_data_tablet` ( `uuid` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `meals_idOnServer_idx` ON `meals` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `meals_section_idOnServer_idx` ON `meals_section` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `recipe_idOnServer_idx` ON `recipe` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `recipe_produced_idOnServer_idx` ON `recipe_produced` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `recipe_section_idOnServer_idx` ON `recipe_section` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `residual_idOnServer_idx` ON `residual` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `residual_section_idOnServer_idx` ON `residual_section` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `supplier_idOnServer_idx` ON `supplier` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `surface_idOnServer_idx` ON `surface` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `thing_idOnServer_idx` ON `thing` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `thing_section_idOnServer_idx` ON `thing_section` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_history_idOnServer_idx` ON `todo_event_history` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_profile_idOnServer_idx` ON `todo_event_profile` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_profile_history_idOnServer_idx` ON `todo_event_profile_history` ( `idOnServer` )");

        } catch (Exception e) {
            //in case of you have double data with value idONServer you can have problem to add index for unique index

            mLogger.debug("problem to create unique index on inOnServer", new PlatformException(CodeException.DATABASE_STANDARD, "problem to create unique index on inOnServer", e));
        }
        //FK
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_frequence_id_idx` ON `todo` ( `frequence_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_type_record_id_idx` ON `todo` ( `type_record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_element_id_idx` ON `todo` ( `element_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_zone_id_idx` ON `todo` ( `zone_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_surface_id_idx` ON `todo` ( `surface_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_meals_id_idx` ON `todo` ( `meals_id` )");

        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_active_idx` ON `todo` ( `active` )");

        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_todo_event_id_idx` ON `todo_event_profile` ( `todo_event_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_profile_id_idx` ON `todo_event_profile` ( `profile_id` )");

        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_active_idx` ON `todo_event_profile` ( `active` )");

        // This is outside the try block, so duplicate uuid values throw out of this method and
        // stop the upgrade chain.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_profile_uuid_idx` ON `todo_event_profile` ( `uuid` )");

        //clean all index
        db.execSQL("DROP INDEX IF EXISTS `todo_event_profile_history_idOnTablet_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_event_profile_history_idOnServer_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_profile_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_section_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_site_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_action_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_anomaly_reason_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_control_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_record_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_record_actions_correctives_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_record_printer_template_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_record_profiles_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_record_sections_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_response_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_zone_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `work_calendar_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `work_calendar_exception_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `working_day_id_idx`");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    /**
     * Rebuilds ingredient_used so that dlc may be null and a batch_number column exists.
     */
    private void updateFromVersion126(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) throws SQLException, PlatformException {

        db.execSQL("ALTER TABLE `ingredient_used` RENAME TO `tmp_ingredient_used`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient_used` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`idOnServer` BIGINT,`name` VARCHAR NOT NULL,`recipe_produced_id` BIGINT NOT NULL ,`ingredient_id` BIGINT ,`parent_record_id` BIGINT NOT NULL,`quantity` INTEGER NOT NULL,`dlc` VARCHAR,`quantity_final` DOUBLE PRECISION,`batch_number` VARCHAR,`percentage` DOUBLE PRECISION)");
        // batch_number is left out of the copy, so every existing row gets NULL there.
        db.execSQL("INSERT INTO `ingredient_used` (`idOnTablet`,`idOnServer`,`name`,`recipe_produced_id`,`ingredient_id`,`parent_record_id`,`quantity`,`dlc`,`quantity_final`,`percentage`) SELECT `idOnTablet`,`idOnServer`,`name`,`recipe_produced_id`,`ingredient_id`,`parent_record_id`,`quantity`,`dlc`,`quantity_final`,`percentage` FROM tmp_ingredient_used");
        db.execSQL("DROP TABLE `tmp_ingredient_used`");
        // Created after the drop for the same reason as in the earlier rebuilds. The old indexes
        // stay on tmp_ingredient_used under these names until that table is gone.
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_recipe_produced_id_idx` ON `ingredient_used` ( `recipe_produced_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_idOnServer_idx` ON `ingredient_used` ( `idOnServer` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_record_id_idx` ON `ingredient_used` ( `parent_record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_ingredient_id_idx` ON `ingredient_used` ( `ingredient_id` )");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }



	/**
	 * Ajoute la colonne uuid à la table ingredient_used
	 * @param db
	 * @param connectionSource
	 * @throws PlatformException
	 * @throws SQLException 
	 */
	private void updateFromVersion127(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException{

		// A failure here is only logged at debug level and the upgrade goes on, so the column can
		// be missing afterwards without the upgrade stopping.
		try {
			addUuidColumn(db, "ingredient_used", true);
		} catch (Exception e) {
			mLogger.debug("problem to create unique index on uuid", new PlatformException(CodeException.DATABASE_STANDARD, "problem to create unique index on uuid", e));
		}

		// This hands over to the next step, e.g. 127 becomes 128.
		this.onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	/**
	 * Rejoue la migration de la version 119
	 * @param db
	 * @param connectionSource
	 * @throws PlatformException
	 * @throws SQLException 
	 */
	private void updateFromVersion128(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException{
		// No onUpgrade call here: the replayed step already calls onUpgrade with oldVersion plus
		// one, so calling it again would run the later steps twice.
		updateFromVersion119(db, connectionSource, oldVersion, newVersion);
	}

	/**
	 * Recrée les tables ingredient et ingredient_used et remplit unit et dlc de ingredient_used
	 */
	private void updateFromVersion129(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException{
		// SQLite's ALTER TABLE cannot change column constraints, so the table is renamed,
		// recreated with the new definition and refilled from the copy.
		db.execSQL("ALTER TABLE `ingredient` RENAME TO `tmp_ingredient`");
		db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient` (dlc INTEGER,  feedstock_id INTEGER, meals_id INTEGER, "
				+ "percentage DOUBLE PRECISION NOT NULL, quantity DOUBLE PRECISION NOT NULL, recipe_id INTEGER NOT NULL, "
				+ "unit VARCHAR NOT NULL, description TEXT, editedDate VARCHAR, label VARCHAR NOT NULL, "
				+ "updated SMALLINT NOT NULL, idOnServer BIGINT, id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "active SMALLINT NOT NULL)");
		// id is copied as it is, so ingredient_used.ingredient_id still points at the same rows.
		db.execSQL("INSERT INTO `ingredient` (feedstock_id, meals_id, percentage, quantity, dlc, recipe_id, "
				+ "unit, description, editedDate, label, updated, idOnServer, id, active)"
				+ " SELECT feedstock_id, meals_id, percentage, quantity, dlc, recipe_id, unit, description, "
				+ "editedDate, label, updated, idOnServer, id, active FROM tmp_ingredient");
		db.execSQL("DROP TABLE `tmp_ingredient`");
		// Indexes are created only after the drop. The renamed table keeps the old index names, so
		// these IF NOT EXISTS statements would do nothing before the drop, and the indexes would
		// then vanish with tmp_ingredient.
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_idOnServer_idx` ON `ingredient` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_updated_idx` ON `ingredient` ( `updated` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_active_idx` ON `ingredient` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_feedstock_idx` ON `ingredient` ( `feedstock_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_meals_idx` ON `ingredient` ( `meals_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_recipe_idx` ON `ingredient` ( `recipe_id` )");
		// The column is added without NOT NULL so existing rows can take it. It is filled just
		// below and becomes NOT NULL in the rebuilt table.
		db.execSQL("ALTER TABLE `ingredient_used` ADD COLUMN  `unit` VARCHAR");
		Cursor cursor = db.rawQuery("Select ingredient_used.idOnTablet, ingredient.unit from `ingredient_used` "
				+ "join ingredient on ingredient.id = ingredient_used.ingredient_id", null);
		// getCount() runs the query, and an empty result makes no update. Rows with no matching
		// ingredient keep a NULL unit.
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);
				String unit = cursor.getString(1);
				ContentValues cv = new ContentValues();
				cv.put("unit", unit);
				db.update("ingredient_used", cv, "idOnTablet=?", new String[]{Integer.toString(id)});
				cursor.moveToNext();
			}
		}
		cursor.close();
		// This overwrites dlc with the recipe's dlc for every row whose recipe_produced row
		// exists. Rows without one keep their previous dlc.
		cursor = db.rawQuery("Select ingredient_used.idOnTablet, recipe_produced.recipe_dlc from `ingredient_used` join "
				+ "recipe_produced on recipe_produced.idOnTablet = ingredient_used.recipe_produced_id", null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);
				String recipeDlc = cursor.getString(1);
				ContentValues cv = new ContentValues();
				cv.put("dlc", recipeDlc);
				db.update("ingredient_used", cv, "idOnTablet=?", new String[]{Integer.toString(id)});
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.execSQL("ALTER TABLE `ingredient_used` RENAME TO `tmp_ingredient_used`");
		// unit and dlc are NOT NULL here, so the INSERT below fails if any row still holds NULL in
		// either column after the two fill loops.
		db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient_used` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "`idOnServer` BIGINT,"
				+ "`name` VARCHAR NOT NULL,"
				+ "`recipe_produced_id` BIGINT NOT NULL ,"
				+ "`ingredient_id` BIGINT NOT NULL ,"
				+ "`parent_record_id` BIGINT NOT NULL,"
				+ "`quantity` INTEGER NOT NULL,"
				+ "`dlc` VARCHAR NOT NULL,"
				+ "`quantity_final` DOUBLE PRECISION NOT NULL,"
				+ "`batch_number` VARCHAR,"
				+ "`percentage` DOUBLE PRECISION,"
				+ "`unit` VARCHAR NOT NULL)"
				);
		// batch_number is not in the column list, so it starts NULL for every copied row.
		// idOnTablet values are kept as they were.
		db.execSQL("INSERT INTO `ingredient_used` (`idOnTablet`,`idOnServer`,`name`,`recipe_produced_id`,"
				+ "`ingredient_id`,`parent_record_id`,`quantity`,`dlc`,`quantity_final`,`percentage`, `unit`)"
				+ " SELECT `idOnTablet`,`idOnServer`,`name`,`recipe_produced_id`,`ingredient_id`,`parent_record_id`,"
				+ "`quantity`,`dlc`,`quantity_final`,`percentage`, `unit` FROM tmp_ingredient_used");
		db.execSQL("DROP TABLE `tmp_ingredient_used`");
		// These indexes are created after the drop for the same reason as the ingredient indexes
		// above.
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_recipe_produced_id_idx` ON `ingredient_used` ( `recipe_produced_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_idOnServer_idx` ON `ingredient_used` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_record_id_idx` ON `ingredient_used` ( `parent_record_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_ingredient_id_idx` ON `ingredient_used` ( `ingredient_id` )");
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion130(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException{
		// This repeats the uuid step because the ingredient_used table rebuilt in version 129 has
		// no uuid column. Handing over to the next version happens inside that step, with
		// oldVersion 130 becoming 131.
		updateFromVersion127(db, connectionSource, oldVersion, newVersion);
	}

	private void updateFromVersion131(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

		// ADD COLUMN is not guarded, so running this step on a table that already has the column
		// fails. SQLite accepts NOT NULL on an added column only with a non-null DEFAULT, and
		// existing rows get 0.
		db.execSQL("ALTER TABLE `type_control` ADD COLUMN `element_list_id` BIGINT");
		db.execSQL("ALTER TABLE `type_control` ADD COLUMN `filter_list_id` BIGINT");
		db.execSQL("ALTER TABLE `type_control` ADD COLUMN `show_all_element` TINYINT NOT NULL DEFAULT 0");
		db.execSQL("ALTER TABLE `type_control` ADD COLUMN `main` TINYINT NOT NULL DEFAULT 0");

		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_type_record_idx` ON `type_control` ( `typeRecord_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_type_record_controllable_idx` ON `type_control` ( `type_record_controllable` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_format_idx` ON `type_control` ( `format` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_active_idx` ON `type_control` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_icon_id_idx` ON `type_control` ( `icon_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_element_list_idx` ON `type_control` ( `element_list_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_filter_list_idx` ON `type_control` ( `filter_list_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_main_idx` ON `type_control` ( `main` )");

		db.execSQL("ALTER TABLE `control` ADD COLUMN `element_list_id` BIGINT");
		db.execSQL("ALTER TABLE `control` ADD COLUMN `filter_list_id` BIGINT");
		db.execSQL("ALTER TABLE `control` ADD COLUMN `show_all_element` TINYINT NOT NULL DEFAULT 0");
		db.execSQL("ALTER TABLE `control` ADD COLUMN `main` TINYINT NOT NULL DEFAULT 0");

		db.execSQL("CREATE INDEX IF NOT EXISTS `control_type_control_idx` ON `control` ( `typeCtrl_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_state_idx` ON `control` ( `state_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_record_idx` ON `control` ( `record_id` )");
		// Building these unique indexes fails, and stops the upgrade, if existing controls share a
		// uuid or an idOnServer value. Rows whose idOnServer is NULL do not clash with each other
		// in SQLite.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `control_uuid_idx` ON `control` ( `uuid` )");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `control_idOnServer_idx` ON `control` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_element_list_idx` ON `control` ( `element_list_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_filter_list_idx` ON `control` ( `filter_list_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_main_idx` ON `control` ( `main` )");

		// The row is inserted only when no row with id 29 and label 'ELEMENT' exists, so running
		// the step twice does not add a second one.
		db.execSQL("INSERT INTO `type_response` (`label`, `id`) SELECT 'ELEMENT', 29 WHERE NOT EXISTS(SELECT 1 FROM `type_response` WHERE id = 29 AND label = 'ELEMENT')");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `filter_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `element_type` VARCHAR");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `feedstock_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `meals_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `zone_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `residual_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `frequence_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `thing_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `recipe_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `supplier_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `element_id` BIGINT");

		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_filter_id_idx` ON `control_response` ( `filter_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_element_type_idx` ON `control_response` ( `element_type` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_feedstock_id_idx` ON `control_response` ( `feedstock_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_meals_id_idx` ON `control_response` ( `meals_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_zone_id_idx` ON `control_response` ( `zone_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_residual_id_idx` ON `control_response` ( `residual_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_frequence_id_idx` ON `control_response` ( `frequence_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_thing_id_idx` ON `control_response` ( `thing_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_recipe_id_idx` ON `control_response` ( `recipe_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_supplier_id_idx` ON `control_response` ( `supplier_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_element_id_idx` ON `control_response` ( `element_id` )");

		// Existing records get 1 through the DEFAULT.
		db.execSQL("ALTER TABLE `record` ADD COLUMN `record_creation_version` INTEGER NOT NULL DEFAULT 1");
		db.execSQL("CREATE INDEX IF NOT EXISTS `record_creation_version_idx` ON `record` ( `record_creation_version` )");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	/**
	 * The CREATE TABLE and CREATE INDEX statements use IF NOT EXISTS and can run again without
	 * error, unlike the ADD COLUMN statements at the end of this step.
	 */
	private void updateFromVersion132(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// element_list_relation
		db.execSQL("CREATE TABLE IF NOT EXISTS `element_list_relation` ("
				+ "  `id` BIGINT NOT NULL,"
				+ "  `code` VARCHAR NOT NULL,"
				+ "  `src_id` BIGINT NOT NULL,"
				+ "  `dst_id` BIGINT NOT NULL,"
				+ "  `label` VARCHAR NOT NULL,"
				+ "  `src_label` VARCHAR NOT NULL,"
				+ "  `dst_label` VARCHAR NOT NULL,"
				+ "  `src_cardinality` VARCHAR NOT NULL,"
				+ "  `dst_cardinality` VARCHAR NOT NULL,"
				+ "  `src_propagation` TINYINT NOT NULL,"
				+ "  `dst_propagation` TINYINT NOT NULL,"
				+ "  `src_navigable` TINYINT NOT NULL,"
				+ "  `dst_navigable` TINYINT NOT NULL,"
				+ "  `active` TINYINT NOT NULL)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_list_relation_src_id_idx` ON `element_list_relation` ( `src_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_list_relation_dst_id_idx` ON `element_list_relation` ( `dst_id` )");

		// element_relation
		db.execSQL("CREATE TABLE IF NOT EXISTS `element_relation` ("
				+ "  `id` BIGINT NOT NULL,"
				+ "  `src_id` BIGINT NOT NULL,"
				+ "  `dst_id` BIGINT NOT NULL,"
				+ "  `relation_id` BIGINT NOT NULL,"
				+ "  `display` TINYINT NOT NULL,"
				+ "  `active` TINYINT NOT NULL)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_relation_src_id_idx` ON `element_relation` ( `src_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_relation_dst_id_idx` ON `element_relation` ( `dst_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_relation_relation_id_idx` ON `element_relation` ( `relation_id` )");

		// element_list_attribute
		db.execSQL("CREATE TABLE IF NOT EXISTS `element_list_attribute` ("
				+ "  `id` BIGINT NOT NULL,"
				+ "  `code` VARCHAR NOT NULL,"
				+ "  `label` VARCHAR NOT NULL,"
				+ "  `element_list_id` BIGINT NOT NULL,"
				+ "  `type` VARCHAR NOT NULL,"
				+ "  `cardinality` VARCHAR NOT NULL,"
				+ "  `active` TINYINT NOT NULL)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_list_attribute_element_list_id_idx` ON `element_list_attribute` ( `element_list_id` )");

		// element_attribute
		db.execSQL("CREATE TABLE IF NOT EXISTS `element_attribute` ("
				+ "  `id` BIGINT NOT NULL,"
				+ "  `element_id` BIGINT NOT NULL,"
				+ "  `attribute_id` BIGINT NOT NULL,"
				+ "  `type` VARCHAR NOT NULL,"
				+ "  `boolean_value` TINYINT NULL,"
				+ "  `string_value` VARCHAR NULL,"
				+ "  `text_value` TEXT NULL,"
				+ "  `date_value` VARCHAR NULL,"
				+ "  `datetime_value` VARCHAR NULL,"
				+ "  `int_value` BIGINT NULL,"
				+ "  `float_value` DOUBLE NULL,"
				+ "  `active` TINYINT NOT NULL)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_attribute_element_id_idx` ON `element_attribute` ( `element_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_attribute_attribute_id_idx` ON `element_attribute` ( `attribute_id` )");

		// gestion de l'emargement
		db.execSQL("CREATE TABLE IF NOT EXISTS `attendance` ("
				+ "`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "`idOnServer` BIGINT, "
				+ "`uuid` VARCHAR NOT NULL, "
				+ "`record_pre_attendance_id` BIGINT, "
				+ "`record_attendance_id` BIGINT, "
				+ "`consommation_date` VARCHAR NOT NULL, "
				+ "`institution_id` BIGINT NOT NULL, "
				+ "`prestation_id` BIGINT NOT NULL, "
				+ "`attendance_id` BIGINT NOT NULL, "
				+ "`guest_id`  BIGINT NOT NULL, "
				+ "`variant_id` BIGINT, "
				+ "`reservation_id` BIGINT, "
				+ "`checked` TINYINT NOT NULL DEFAULT 0, "
				+ "`client_id` BIGINT NOT NULL, "
				+ "`updated` TINYINT NOT NULL DEFAULT 0)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_idOnServer_idx` ON `attendance` ( `idOnServer` )");
		// Unique index: two attendance rows can never share a uuid.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `attendance_uuid_idx` ON `attendance` ( `uuid` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_pre_attendance_id_idx` ON `attendance` ( `record_pre_attendance_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance` ( `record_attendance_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_institution_id_idx` ON `attendance` ( `institution_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_prestation_id_idx` ON `attendance` ( `prestation_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance` ( `attendance_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_guest_id_idx` ON `attendance` ( `guest_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_variant_id_idx` ON `attendance` ( `variant_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_reservation_id_idx` ON `attendance` ( `reservation_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_client_id_idx` ON `attendance` ( `client_id` )");

		db.execSQL("ALTER TABLE `type_control` ADD COLUMN `magic_filter` TINYINT NOT NULL DEFAULT 0");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_magic_filter_idx` ON `type_control` ( `magic_filter` )");

		db.execSQL("ALTER TABLE `control` ADD COLUMN `magic_filter` TINYINT NOT NULL DEFAULT 0");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_magic_filter_idx` ON `control` ( `magic_filter` )");

		this.onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}


    
    private void updateFromVersion133(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        // Dropping and recreating discards every existing attendance row. Nothing is copied
        // across.
        db.execSQL("DROP TABLE `attendance`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `attendance` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `record_pre_attendance_id` BIGINT, `record_attendance_id` BIGINT, `consommation_date` VARCHAR NOT NULL, `institution_id` BIGINT NOT NULL, `prestation_id` BIGINT NOT NULL, `attendance_id` BIGINT NOT NULL, `guest_id`  BIGINT NOT NULL, `variant_id` BIGINT, `reservation_id` BIGINT, `checked` TINYINT NOT NULL DEFAULT 0, `client_id` BIGINT NOT NULL, `updated` TINYINT NOT NULL DEFAULT 0, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `section_id` BIGINT, `user_attendance_id` BIGINT NOT NULL, `date_attendance` VARCHAR NOT NULL, `user_pre_attendance_id` BIGINT, `date_pre_attendance` VARCHAR)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_idOnServer_idx` ON `attendance` ( `idOnServer` )");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `attendance_uuid_idx` ON `attendance` ( `uuid` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_pre_attendance_id_idx` ON `attendance` ( `record_pre_attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance` ( `record_attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_institution_id_idx` ON `attendance` ( `institution_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_prestation_id_idx` ON `attendance` ( `prestation_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance` ( `attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_guest_id_idx` ON `attendance` ( `guest_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_variant_id_idx` ON `attendance` ( `variant_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_reservation_id_idx` ON `attendance` ( `reservation_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_client_id_idx` ON `attendance` ( `client_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_site_id_idx` ON `attendance` ( `site_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_tablet_id_idx` ON `attendance` ( `tablet_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_section_id_idx` ON `attendance` ( `section_id` )");
        // Each step ends by calling onUpgrade with oldVersion + 1 (for example 133 becomes 134)
        // and the same newVersion, so the steps chain one after another. An exception in any step
        // stops the chain and propagates out of it.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion134(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        // SQLite cannot change a column constraint in place, so the table is rebuilt by rename,
        // create, copy and drop. The only change from the layout built in updateFromVersion133 is
        // that `attendance_id` may now be NULL. idOnTablet is copied explicitly so existing local
        // ids stay the same.
        db.execSQL("ALTER TABLE `attendance` RENAME TO `tmp_attendance`");
        db.execSQL(" CREATE TABLE IF NOT EXISTS `attendance` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `record_pre_attendance_id` BIGINT, `record_attendance_id` BIGINT, `consommation_date` VARCHAR NOT NULL, `institution_id` BIGINT NOT NULL, `prestation_id` BIGINT NOT NULL, `attendance_id` BIGINT, `guest_id`  BIGINT NOT NULL, `variant_id` BIGINT, `reservation_id` BIGINT, `checked` TINYINT NOT NULL DEFAULT 0, `client_id` BIGINT NOT NULL, `updated` TINYINT NOT NULL DEFAULT 0, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `section_id` BIGINT, `user_attendance_id` BIGINT NOT NULL, `date_attendance` VARCHAR NOT NULL, `user_pre_attendance_id` BIGINT, `date_pre_attendance` VARCHAR)");
        
        db.execSQL("INSERT INTO `attendance` (`idOnTablet`, `idOnServer`, `uuid`, `record_pre_attendance_id`, `record_attendance_id`, `consommation_date`, `institution_id`, `prestation_id`, `attendance_id`, `guest_id`, `variant_id`, `reservation_id`, `checked`, `client_id`, `updated`, `site_id`, `tablet_id`, `section_id`, `user_attendance_id`, `date_attendance`, `user_pre_attendance_id`, `date_pre_attendance`) SELECT `idOnTablet`, `idOnServer`, `uuid`, `record_pre_attendance_id`, `record_attendance_id`, `consommation_date`, `institution_id`, `prestation_id`, `attendance_id`, `guest_id`, `variant_id`, `reservation_id`, `checked`, `client_id`, `updated`, `site_id`, `tablet_id`, `section_id`, `user_attendance_id`, `date_attendance`, `user_pre_attendance_id`, `date_pre_attendance` FROM tmp_attendance");
        db.execSQL("DROP TABLE `tmp_attendance`");
        // A renamed table keeps its indexes under their old names, so indexes are rebuilt only
        // after `tmp_attendance` is dropped. If they were created earlier, each IF NOT EXISTS
        // would find the old name and do nothing.
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_idOnServer_idx` ON `attendance` ( `idOnServer` )");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `attendance_uuid_idx` ON `attendance` ( `uuid` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_pre_attendance_id_idx` ON `attendance` ( `record_pre_attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance` ( `record_attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_institution_id_idx` ON `attendance` ( `institution_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_prestation_id_idx` ON `attendance` ( `prestation_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance` ( `attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_guest_id_idx` ON `attendance` ( `guest_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_variant_id_idx` ON `attendance` ( `variant_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_reservation_id_idx` ON `attendance` ( `reservation_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_client_id_idx` ON `attendance` ( `client_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_site_id_idx` ON `attendance` ( `site_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_tablet_id_idx` ON `attendance` ( `tablet_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_section_id_idx` ON `attendance` ( `section_id` )");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
    
    private void updateFromVersion135(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        // Existing type_action rows get NULL in `expression`. ADD COLUMN fails if the column
        // already exists, so this step cannot run twice on the same database.
        db.execSQL("ALTER TABLE `type_action` ADD COLUMN `expression` VARCHAR");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
    
    private void updateFromVersion136(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        // Index names are shared across the whole schema, so this name must be freed before line
        // 81 reuses it for `attendance_record`. Without the drop, IF NOT EXISTS there would
        // quietly create nothing.
        db.execSQL("DROP INDEX IF EXISTS `attendance_record_attendance_id_idx`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `attendance_record` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `record_id` INTEGER NOT NULL, `attendance_id` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_idOnServer_idx` ON `attendance_record` ( `idOnServer` )");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `attendance_record_uuid_idx` ON `attendance_record` ( `uuid` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_record_id_idx` ON `attendance_record` ( `record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance_record` ( `attendance_id` )");

        // This copy must run before `attendance` is rebuilt below, because the new table has no
        // `record_attendance_id` column. Each attendance row's uuid is reused, and
        // `attendance_uuid_idx` keeps those unique, so the unique index on
        // `attendance_record.uuid` holds.
        Cursor cursor = db.rawQuery("Select idOnTablet, uuid, record_attendance_id from `attendance` where record_attendance_id is not null", null);
        
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // `attendanceId` holds the attendance row's idOnTablet, not its `attendance_id`
                // column. That local id is what goes into `attendance_record.attendance_id`.
                int attendanceId = cursor.getInt(0);
                String uuid = cursor.getString(1);
                int record = cursor.getInt(2);

                ContentValues cv = new ContentValues();
                
                cv.put("uuid", uuid);
                cv.put("record_id", record);
                cv.put("attendance_id", attendanceId);
                
                db.insert("attendance_record",  null, cv);
                
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Removing columns needs a full rebuild. Only the columns named in the INSERT survive, so
        // the values of `record_pre_attendance_id`, `record_attendance_id`, `user_attendance_id`,
        // `date_attendance`, `user_pre_attendance_id` and `date_pre_attendance` are lost from here
        // on.
        db.execSQL("ALTER TABLE `attendance` RENAME TO `tmp_attendance`");
        db.execSQL(" CREATE TABLE IF NOT EXISTS `attendance` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `consommation_date` VARCHAR NOT NULL, `institution_id` BIGINT NOT NULL, `prestation_id` BIGINT NOT NULL, `attendance_id` BIGINT, `guest_id`  BIGINT NOT NULL, `variant_id` BIGINT, `reservation_id` BIGINT, `checked` TINYINT NOT NULL DEFAULT 0, `client_id` BIGINT NOT NULL, `updated` TINYINT NOT NULL DEFAULT 0, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `section_id` BIGINT)");
        
        db.execSQL("INSERT INTO `attendance` (`idOnTablet`, `idOnServer`, `uuid`, `consommation_date`, `institution_id`, `prestation_id`, `attendance_id`, `guest_id`, `variant_id`, `reservation_id`, `checked`, `client_id`, `updated`, `site_id`, `tablet_id`, `section_id`) SELECT `idOnTablet`, `idOnServer`, `uuid`, `consommation_date`, `institution_id`, `prestation_id`, `attendance_id`, `guest_id`, `variant_id`, `reservation_id`, `checked`, `client_id`, `updated`, `site_id`, `tablet_id`, `section_id` FROM tmp_attendance");
        db.execSQL("DROP TABLE `tmp_attendance`");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_idOnServer_idx` ON `attendance` ( `idOnServer` )");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `attendance_uuid_idx` ON `attendance` ( `uuid` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_institution_id_idx` ON `attendance` ( `institution_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_prestation_id_idx` ON `attendance` ( `prestation_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance` ( `attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_guest_id_idx` ON `attendance` ( `guest_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_variant_id_idx` ON `attendance` ( `variant_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_reservation_id_idx` ON `attendance` ( `reservation_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_client_id_idx` ON `attendance` ( `client_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_site_id_idx` ON `attendance` ( `site_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_tablet_id_idx` ON `attendance` ( `tablet_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_section_id_idx` ON `attendance` ( `section_id` )");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
    
    private void updateFromVersion137(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        // Rebuilt the same way as `attendance`. The INSERT column list and the SELECT list are
        // paired by position, not by name, so both must keep the same order.
        db.execSQL("ALTER TABLE `type_record` RENAME TO `tmp_type_record`");
        db.execSQL("CREATE TABLE `type_record` " +
                "(`category_id` BIGINT , " +
                "`creationDate` VARCHAR NOT NULL , " +
                "`description` TEXT , " +
                "`format` VARCHAR NOT NULL , " +
                "`icon_id` BIGINT , " +
                "`name` VARCHAR NOT NULL , " +
                "`nc_message` TEXT , " +
                "`processus_id` BIGINT , " +
                "`showSummary` SMALLINT NOT NULL, " +
                "`to_validate_on_nc` SMALLINT , " +
                "`showActionCorrectiveInTab` SMALLINT , " +
                "`printable` SMALLINT NOT NULL , " +
                "`position` INTEGER NOT NULL , " +
                "`controllable` SMALLINT NOT NULL , " +
                "`anomalySheet` SMALLINT , " +
                "`id` BIGINT NOT NULL , " +
                "`active` SMALLINT NOT NULL , " +
                "PRIMARY KEY (`id`)) ");
        
        db.execSQL("INSERT INTO `type_record` " +
                "(`anomalySheet`, `category_id`, `creationDate`, `description`, "
                + "`format`, `icon_id`, `name`, `nc_message`, `position`, `printable`, "
                + "`processus_id`, `showActionCorrectiveInTab`, `showSummary`, "
                + "`to_validate_on_nc`, `active`, `controllable`, `id`) "
                + "SELECT `anomalySheet`, `category_id`, `creationDate`, `description`,"
                + " `format`, `icon_id`, `name`, `nc_message`, `position`, `printable`,"
                + " `processus_id`, `showActionCorrectiveInTab`, `showSummary`,"
                + " `to_validate_on_nc`, `active`, `controllable`, `id` FROM `tmp_type_record`");

        db.execSQL("DROP TABLE `tmp_type_record`");
        // These statements have no IF NOT EXISTS. They succeed only because dropping
        // `tmp_type_record` just above removed the old indexes that carried these names.
        db.execSQL("CREATE INDEX `type_record_processus_id_idx` ON `type_record` ( `processus_id` )");
        db.execSQL("CREATE INDEX `type_record_id_idx` ON `type_record` ( `id` )");
        db.execSQL("CREATE INDEX `type_record_active_idx` ON `type_record` ( `active` )");
        db.execSQL("CREATE INDEX `type_record_position_idx` ON `type_record` ( `position` )");
        db.execSQL("CREATE INDEX `type_record_icon_id_idx` ON `type_record` ( `icon_id` )");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
    
    private void updateFromVersion138(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
            db.execSQL("ALTER TABLE `attendance` RENAME TO `tmp_attendance`");
            db.execSQL(" CREATE TABLE IF NOT EXISTS `attendance` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `state` VARCHAR NOT NULL, `consommation_date` VARCHAR NOT NULL, `institution_id` BIGINT NOT NULL, `prestation_id` BIGINT NOT NULL, `attendance_id` BIGINT, `guest_id`  BIGINT NOT NULL, `variant_id` BIGINT, `reservation_id` BIGINT, `checked` TINYINT NOT NULL DEFAULT 0, `client_id` BIGINT NOT NULL, `updated` TINYINT NOT NULL DEFAULT 0, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `section_id` BIGINT)");
            // `state` is NOT NULL with no default, so every migrated row is given the name of
            // EnumAttendanceState.ATTENDANCE as a string literal. Without a value here the copy
            // would fail on the first row.
            db.execSQL("INSERT INTO `attendance` (`idOnTablet`, `idOnServer`, `uuid`, `state`, `consommation_date`, "
                    + "`institution_id`, `prestation_id`, `attendance_id`, `guest_id`, `variant_id`, `reservation_id`, "
                    + "`checked`, `client_id`, `updated`, `site_id`, `tablet_id`, `section_id`) "
                    + "SELECT `idOnTablet`, `idOnServer`, `uuid`, '"+EnumAttendanceState.ATTENDANCE.name()+"', `consommation_date`, "
                    + "`institution_id`, `prestation_id`, `attendance_id`, `guest_id`, `variant_id`, `reservation_id`, "
                    + "`checked`, `client_id`, `updated`, `site_id`, `tablet_id`, `section_id` FROM tmp_attendance");
            db.execSQL("DROP TABLE `tmp_attendance`");
            // Index names move from the `attendance_record_` prefix to `attendance_`. The old ones
            // went away with `tmp_attendance`, so the two sets never exist together on this table.
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_idOnServer_idx` ON `attendance` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `attendance_uuid_idx` ON `attendance` ( `uuid` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_institution_id_idx` ON `attendance` ( `institution_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_prestation_id_idx` ON `attendance` ( `prestation_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_attendance_id_idx` ON `attendance` ( `attendance_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_guest_id_idx` ON `attendance` ( `guest_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_variant_id_idx` ON `attendance` ( `variant_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_reservation_id_idx` ON `attendance` ( `reservation_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_client_id_idx` ON `attendance` ( `client_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_site_id_idx` ON `attendance` ( `site_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_tablet_id_idx` ON `attendance` ( `tablet_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_section_id_idx` ON `attendance` ( `section_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_state_idx` ON `attendance` ( `state` )");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
    
    private void updateFromVersion139(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        // Existing control_response rows get NULL in `jsonResponse`. As with any ADD COLUMN,
        // running this twice fails.
        db.execSQL("ALTER TABLE `control_response` ADD COLUMN `jsonResponse` VARCHAR NULL");
        
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
        
    }

    private void updateFromVersion140(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        //If a local meals section duplicates one that exists on the server, we delete the local one.
        String sql = "select distinct ms1.id FROM meals_section ms1 join "
                + "meals_section ms2 on (ms1.meals_id = ms2.meals_id and ms1.section_id = ms2.section_id) where "
                + "ms2.idOnServer > 0 and ms1.idOnServer is null";
        // A local row is one whose idOnServer is null. It is deleted only when a row with
        // idOnServer > 0 has the same meals_id and section_id. Rows whose idOnServer is 0 or
        // negative never count as the server copy. DISTINCT stops a local row from being listed
        // twice when it matches several server rows.
        Cursor cursor =db.rawQuery(sql, null);
        
        // An empty result skips the loop, and the cursor is still closed below.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                int id = cursor.getInt(0);
                db.delete("meals_section", "id=?", new String[] {Integer.toString(id)});
                cursor.moveToNext();
            }
        }
        cursor.close();
        
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
    
    private void updateFromVersion141(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        
        // Any exception from addUuidColumn is only logged at debug level and then swallowed. The
        // upgrade goes on to the next version even if the uuid column or its unique index was not
        // created.
        try{
            addUuidColumn(db, "recipe_produced", true);

        } catch (Exception e) {
            mLogger.debug("problem to create unique index on uuid", 
                    new PlatformException(CodeException.DATABASE_STANDARD, "problem to create unique index on uuid", e));
        }
        
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
   }



    private void updateFromVersion142(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // SQLite's ALTER TABLE cannot change the columns or constraints of an existing table, so
        // the table is renamed, rebuilt under its old name, refilled and the copy dropped.
        // Existing idOnTablet values are copied as they are, so rows keep their ids and any rows
        // that point at them stay valid.
        db.execSQL("ALTER TABLE `recipe_produced` RENAME TO `tmp_recipe_produced`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `recipe_produced` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "`idOnServer` BIGINT," +
                "`label` VARCHAR NOT NULL," +
                "`recipe_record_id` BIGINT NOT NULL ," +
                "`recipe_id` BIGINT ," +
                "`creation_date` VARCHAR NOT NULL," +
                "`quantity` DOUBLE PRECISION," +
                "`recipe_dlc` VARCHAR  NOT NULL," +
                "`section_id` INTEGER," +
                "`site_id` INTEGER NOT NULL," +
                "`client_id` INTEGER NOT NULL," +
                "`tablet_id` INTEGER NOT NULL," +
                "`user_id` INTEGER NOT NULL)");

        // Both column lists are matched by position, not by name, so a column added to one list
        // must be added at the same place in the other.
        db.execSQL("INSERT INTO `recipe_produced` (" +
                "`idOnTablet`," +
                "`idOnServer`," +
                "`label`," +
                "`recipe_record_id`," +
                "`recipe_id`," +
                "`creation_date`," +
                "`quantity`," +
                "`recipe_dlc`," +
                "`section_id`, " +
                "`site_id`, " +
                "`client_id`, " +
                "`tablet_id`, " +
                "`user_id`" +
                ") SELECT " +
                "`idOnTablet`," +
                "`idOnServer`," +
                "`label`," +
                "`recipe_record_id`," +
                "`recipe_id`," +
                "`creation_date`," +
                "`quantity`," +
                "`recipe_dlc`," +
                "`section_id`," +
                "`site_id`, " +
                "`client_id`, " +
                "`tablet_id`, " +
                "`user_id` FROM tmp_recipe_produced");
        db.execSQL("DROP TABLE `tmp_recipe_produced`");
        // Runs after the copy and drop, so it works on the rebuilt table that already holds the
        // old rows.
        addUuidColumn(db,"recipe_produced", true);
        // Renaming a table moves its indexes with it and dropping the copy removes them, so the
        // indexes have to be created again on the rebuilt table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_idOnServer_idx` ON `recipe_produced` ( `idOnServer` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_recipe_record_id_idx` ON `recipe_produced` ( `recipe_record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_recipe_id_idx` ON `recipe_produced` ( `recipe_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_section_id_idx` ON `recipe_produced` ( `section_id` )");

        db.execSQL("ALTER TABLE `ingredient_used` RENAME TO `tmp_ingredient_used`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient_used` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "`idOnServer` BIGINT," +
                "`name` VARCHAR NOT NULL," +
                "`recipe_produced_id` BIGINT NOT NULL ," +
                "`ingredient_id` BIGINT NOT NULL ," +
                "`parent_record_id` BIGINT NOT NULL," +
                "`quantity` INTEGER NOT NULL," +
                "`dlc` VARCHAR NOT NULL," +
                "`quantity_final` DOUBLE PRECISION NOT NULL," +
                "`batch_number` VARCHAR," +
                "`percentage` DOUBLE PRECISION," +
                "`unit` VARCHAR NOT NULL)");

        // batch_number exists only in the new table and is not copied, so every row carried over
        // has it as NULL.
        db.execSQL("INSERT INTO `ingredient_used` (" +
                "`idOnTablet`," +
                "`idOnServer`," +
                "`name`," +
                "`recipe_produced_id`," +
                "`ingredient_id`," +
                "`parent_record_id`," +
                "`quantity`," +
                "`dlc`," +
                "`quantity_final`," +
                "`percentage`, " +
                "`unit`" +
                ") SELECT " +
                "`idOnTablet`," +
                "`idOnServer`," +
                "`name`," +
                "`recipe_produced_id`," +
                "`ingredient_id`," +
                "`parent_record_id`," +
                "`quantity`," +
                "`dlc`," +
                "`quantity_final`," +
                "`percentage`, " +
                "`unit` FROM tmp_ingredient_used");
        db.execSQL("DROP TABLE `tmp_ingredient_used`");
        addUuidColumn(db,"ingredient_used", true);
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_recipe_produced_id_idx` ON `ingredient_used` ( `recipe_produced_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_idOnServer_idx` ON `ingredient_used` ( `idOnServer` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_record_id_idx` ON `ingredient_used` ( `parent_record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_ingredient_id_idx` ON `ingredient_used` ( `ingredient_id` )");

        // Every step ends with this call with the version one higher, so a device several versions
        // behind runs each step in turn, in version order.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion143(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // This same call is made again at 146, 153 and 154. A device upgrading from 142 all the
        // way past 154 therefore runs it four times, once for each of those steps.
        FixHelper.fixDuplicateElements(db);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion144(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // Added with no default so that rows the two passes below do not set remain NULL. The
        // second pass depends on this.
        db.execSQL("ALTER TABLE `attendance` ADD COLUMN `last_modified_date` VARCHAR");
        //On valorise les données, pour cela on recherche la plus grande date de record pour chaque attendance
        Cursor cursor = db.rawQuery(
                "select max(r.endDate), attendance_id from attendance_record ar, record r " +
                        "where ar.record_id = r.idOnTablet GROUP by ar.attendance_id ORDER by ar.attendance_id, r.endDate desc",
                null
        );
        // An empty result skips the loop, so a device with no attendance records only goes through
        // the second pass.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String date = cursor.getString(0);
                // idOnTablet is read as an int and bound back as text for the where clause.
                int id = cursor.getInt(1);
                ContentValues cv = new ContentValues();
                cv.put("last_modified_date", date);
                db.update("attendance", cv, "idOnTablet=?", new String[]{Integer.toString(id)});
                cursor.moveToNext();
            }
        }
        // Closed before the cursor variable is used again, so the first cursor is released.
        cursor.close();

        //Pour ceux qui n'ont pas de record, on initialise la valeur avec la date de conso
        cursor = db.rawQuery(
                "select idOnTablet, consommation_date from attendance where last_modified_date is null",
                null
        );
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                String date = cursor.getString(1);
                ContentValues cv = new ContentValues();
                cv.put("last_modified_date", date);
                db.update("attendance", cv, "idOnTablet=?", new String[]{Integer.toString(id)});
                cursor.moveToNext();
            }
        }
        cursor.close();
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion145(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // Only rows at 26 are changed. Running the update again finds nothing to change.
        db.execSQL("update control_response  set type_response_id = 8 where type_response_id =26");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion146(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        FixHelper.fixDuplicateElements(db);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion147(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // These columns are nullable, so the rows that already exist get NULL in each of them.
        db.execSQL("ALTER TABLE `type_control` ADD COLUMN `code` VARCHAR ");
        db.execSQL("ALTER TABLE `type_control` ADD COLUMN `init_expression` VARCHAR ");
        db.execSQL("ALTER TABLE `control` ADD COLUMN `code` VARCHAR ");
        db.execSQL("ALTER TABLE `control` ADD COLUMN `init_expression` VARCHAR ");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion148(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // Each ADD COLUMN is wrapped so that a column that already exists does not stop the step.
        // The catch takes any exception, logs it at debug level and goes on to the next statement.
        try {
            db.execSQL("ALTER TABLE `control` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on control", new PlatformException(CodeException.DATABASE_STANDARD, "max_tolerance already exist control ", e));
        }
        try {
            db.execSQL("ALTER TABLE `control` ADD COLUMN `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance already exist on control", new PlatformException(CodeException.DATABASE_STANDARD, "min_tolerance already exist control ", e));

        }
        // Called only after both tolerance columns of the table have been added. The arguments are
        // the id column, the table, then the max source column before the min one. control is
        // keyed by idOnTablet and every other table here by id.
        dataRecoveryMinMaxToleranceColumn(db, "idOnTablet", "control", "maxValue", "minValue");


        try {
            db.execSQL("ALTER TABLE `type_control` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on type_control", new PlatformException(CodeException.DATABASE_STANDARD, "max_tolerance already exist type_control ", e));

        }
        try {
            db.execSQL("ALTER TABLE `type_control` ADD COLUMN `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance already exist on type_control", new PlatformException(CodeException.DATABASE_STANDARD, "min_tolerance already exist type_control ", e));
        }

        dataRecoveryMinMaxToleranceColumn(db, "id", "type_control", "maxValue", "minValue");

        try {
            db.execSQL("ALTER TABLE `zone` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on zone", new PlatformException(CodeException.DATABASE_STANDARD, "max_tolerance already exist zone ", e));

        }
        try {
            db.execSQL("ALTER TABLE `zone` ADD COLUMN `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance already exist on zone", new PlatformException(CodeException.DATABASE_STANDARD, "min_tolerance already exist zone ", e));
        }
        // zone takes its values from temperatureMax and temperatureMin, not from max_value and
        // min_value.
        dataRecoveryMinMaxToleranceColumn(db, "id", "zone", "temperatureMax", "temperatureMin");

        try {
            db.execSQL("ALTER TABLE `feedstock` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on feedstock", new PlatformException(CodeException.DATABASE_STANDARD, "max_tolerance already exist feedstock ", e));

        }
        try {
            db.execSQL("ALTER TABLE `feedstock` ADD COLUMN `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance already exist on feedstock", new PlatformException(CodeException.DATABASE_STANDARD, "min_tolerance already exist feedstock ", e));
        }
        dataRecoveryMinMaxToleranceColumn(db, "id", "feedstock", "max_value", "min_value");
        try {
            db.execSQL("ALTER TABLE `meals` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on meals", new PlatformException(CodeException.DATABASE_STANDARD, "max_tolerance already exist meals ", e));

        }
        try {
            db.execSQL("ALTER TABLE `meals` ADD COLUMN `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance already exist on meals", new PlatformException(CodeException.DATABASE_STANDARD, "min_tolerance already exist meals ", e));

        }
        dataRecoveryMinMaxToleranceColumn(db, "id", "meals", "max_value", "min_value");

        try {
            db.execSQL("ALTER TABLE `residual` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on residual", new PlatformException(CodeException.DATABASE_STANDARD, "max_tolerance already exist residual ", e));

        }
        try {
            db.execSQL("ALTER TABLE `residual` ADD COLUMN  `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance already exist on residual", new PlatformException(CodeException.DATABASE_STANDARD, "min_tolerance already exist residual ", e));

        }
        dataRecoveryMinMaxToleranceColumn(db, "id", "residual", "max_value", "min_value");

        try {
            db.execSQL("ALTER TABLE `thing` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on thing", new PlatformException(CodeException.DATABASE_STANDARD, "max_tolerance already exist thing ", e));

        }
        try {
            db.execSQL("ALTER TABLE `thing` ADD COLUMN  `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance thing exist on residual", new PlatformException(CodeException.DATABASE_STANDARD, "min_tolerance already exist thing ", e));

        }
        dataRecoveryMinMaxToleranceColumn(db, "id", "thing", "max_value", "min_value");


        try {
            db.execSQL("ALTER TABLE `element` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on thing", new PlatformException(CodeException.DATABASE_STANDARD, "max_tolerance already exist thing ", e));

        }
        try {
            db.execSQL("ALTER TABLE `element` ADD COLUMN  `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance thing exist on residual", new PlatformException(CodeException.DATABASE_STANDARD, "min_tolerance already exist thing ", e));

        }
        dataRecoveryMinMaxToleranceColumn(db, "id", "element", "max_value", "min_value");

        try {
            db.execSQL("ALTER TABLE `element_list` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on thing", new PlatformException(CodeException.DATABASE_STANDARD, "max_tolerance already exist thing ", e));

        }
        try {
            db.execSQL("ALTER TABLE `element_list` ADD COLUMN  `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance thing exist on residual", new PlatformException(CodeException.DATABASE_STANDARD, "min_tolerance already exist thing ", e));

        }
        dataRecoveryMinMaxToleranceColumn(db, "id", "element_list", "max_value", "min_value");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion149(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        try {
            // Same guard as in the step before: a tolerance_control_time column that already
            // exists is only logged.
            db.execSQL("ALTER TABLE `control` ADD COLUMN  `tolerance_control_time` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("tolerance_control_time already exist on control", new PlatformException(CodeException.DATABASE_STANDARD, "tolerance_control_time already exist control ", e));

        }

        try {
            db.execSQL("ALTER TABLE `type_control` ADD COLUMN  `tolerance_control_time` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("tolerance_control_time already exist on type_control", new PlatformException(CodeException.DATABASE_STANDARD, "tolerance_control_time already exist type_control ", e));

        }

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion150(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // These ALTERs have no guard, unlike those in the steps before, so this step throws if
        // either column already exists.
        db.execSQL("ALTER TABLE `ingredient_used` ADD COLUMN `created_at` VARCHAR");
        db.execSQL("ALTER TABLE `ingredient_used` ADD COLUMN `updated_at` VARCHAR");
        // Created with no indexes, and with the uuid column NOT NULL from the start.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient_used_file` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "`idOnServer` BIGINT," +
                "`uuid` VARCHAR NOT NULL," +
                "`ingredient_used_id` BIGINT NOT NULL ," +
                "`file_id` BIGINT NOT NULL)");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion151(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // Changes only rows with the old code. Running it again does nothing.
        db.execSQL("update `frequence` set code = 'DECAQUOTIDIEN' where code = 'DIXQUOTIDIEN'");
        db.execSQL("ALTER TABLE `core_node` ADD COLUMN `recipe_id` BIGINT");
        db.execSQL("ALTER TABLE `core_node` ADD COLUMN `type` VARCHAR");
        // The two updates split the rows on whether type_record_id is NULL, so every existing
        // core_node ends up with a type.
        db.execSQL("update `core_node` set type = 'STANDARD' where type_record_id is null");
        db.execSQL("update `core_node` set type = 'HELP_TYPE_RECORD' where type_record_id is not null");
        // Has no IF NOT EXISTS, so it throws if the index is already there.
        db.execSQL("CREATE INDEX `core_node_recipe_id_idx` ON `core_node` ( `recipe_id` )");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion152(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        //deactivate the active todo events whose type_record no longer exists
        Cursor cursor = db.rawQuery(
                "select idOnTablet from todo_event te left join type_record tr on tr.id = te.type_record_id where te.active = 1 and tr.id is null", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int idOnTablet = cursor.getInt(0);
                int active = 0;
                int updated = 1;
                int is_deleted = 0;
                // These events are deactivated and marked updated, not removed. is_deleted is set
                // to 0 on purpose.
                ContentValues contentValues = new ContentValues();
                contentValues.put("active", active);
                contentValues.put("updated", updated);
                contentValues.put("is_deleted", is_deleted);
                db.update("todo_event", contentValues, "idOnTablet=?", new String[]{Integer.toString(idOnTablet)});
                cursor.moveToNext();
            }
        }
        // Closed whether or not any rows were found.
        cursor.close();

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion153(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        FixHelper.fixDuplicateElements(db);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion154(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        FixHelper.fixDuplicateElements(db);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion155(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // Only rows with a NULL type are set. Types that are already stored are kept.
        db.execSQL("update `feedstock` set type = 'RECEIPT' where type is null");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion156(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        FixHelper.fixMultiIdOnServerElements(db);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion157(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        FixHelper.fixAttendance(db);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion158(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // The new code column is NULL for every reason that already exists.
        db.execSQL("alter table anomaly_reason add column code VARCHAR");
        // Has no IF NOT EXISTS, so this step throws if the table already exists.
        String createAnomalyReasonSectionSQL = "CREATE TABLE anomaly_reason_section (" +
                "    anomaly_reason_id BIGINT NOT NULL," +
                "    section_id   BIGINT   NOT NULL," +
                "    id           INTEGER PRIMARY KEY," +
                "    active       SMALLINT NOT NULL" +
                ")";
        db.execSQL(createAnomalyReasonSectionSQL);
        db.execSQL("CREATE INDEX IF NOT EXISTS `anomaly_reason_section_id_idx` ON `anomaly_reason_section` ( `id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `anomaly_reason_section_anomaly_reason_id_idx` ON `anomaly_reason_section` ( `anomaly_reason_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `anomaly_reason_section_section_id_idx` ON `anomaly_reason_section` ( `section_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `anomaly_reason_section_active_idx` ON `anomaly_reason_section` ( `active` )");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion159(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // Makes no change to the data and only moves the version on by one.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Logs the read-only flag, version and path before the superclass handles the open, so
        // this line is written even if the open fails after it.
        mLogger.debug("Opening of the database, readOnly : " + db.isReadOnly() + ", version : " + db.getVersion() + ", path : " + db.getPath());
        super.onOpen(db);
    }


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
