package com.seltaren.eezytrace.database;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.MultiProductFlavorsHelper;
import com.seltaren.eezytrace.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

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
			PlatformException pe = new PlatformException( 20, "Can't create database",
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
			    20, "Error during recreate database", e ) );
			// Throwing out of onUpgrade makes SQLiteOpenHelper roll back its upgrade transaction,
			// so no step's changes are kept and the stored version stays at its old value. The
			// next open then retries the whole upgrade from that value.
			throw new RuntimeException( e );
		}
	}

}
