package com.seltaren.eezytrace.app.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.intern.SynchroParam;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fix helper
 */
public final class FixHelper {

    /**
     * Reports a table whose scan query returns no rows; the PlatformException passed along is only
     * logged, never thrown.
     */
    private static final Logger mLogger = Logger.getLogger(FixHelper.class);

    /**
     * Parses editedDate text in year-month-day hour:minute:second form, so two values are compared
     * as points in time rather than as strings; one instance serves every call.
     */
    private static final DateFormat iso8601Format =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Fix duplicate elements
     *
     * @param db Database
     * @throws PlatformException
     */
    public static void fixDuplicateElements(SQLiteDatabase db) throws PlatformException {

        // Fix duplicate elements
        fixDuplicateElement(db,
                           true,
                           "meals",
                           "meals_section",
                           "meals_id",
                           EnumCodeTypeTodo.TODO_MEALS.name(),
                           SynchroParam.EnumSynchroParamType.MEALS.name());

        fixDuplicateElement(db,
                            true,
                            "residual",
                            "residual_section",
                            "residual_id",
                            null,
                            SynchroParam.EnumSynchroParamType.RESIDUAL.name());

        fixDuplicateElement(db,
                            true,
                            "feedstock",
                            "feedstock_section",
                            "feedstock_id",
                            null,
                            SynchroParam.EnumSynchroParamType.FEEDSTOCK.name());

        fixDuplicateElement(db,
                            true,
                            "thing",
                            "thing_section",
                            "thing_id",
                            null,
                            SynchroParam.EnumSynchroParamType.THING.name());

        fixDuplicateElement(db,
                            true,
                            "element",
                            "element_section",
                            "element_id",
                            EnumCodeTypeTodo.TODO_ELEMENT.name(),
                            SynchroParam.EnumSynchroParamType.ELEMENT.name());

        // Supplier has no section table, so section copying and cleanup are skipped, while record
        // and control_response references still move.
        fixDuplicateElement(db,
                            true,
                            "supplier",
                            null,
                            "supplier_id",
                            null,
                            SynchroParam.EnumSynchroParamType.SUPPLIER.name());

        fixDuplicateElementWithoutTag(db,
                                    "ctrl_element",
                                    "ctrl_element_id",
                                    SynchroParam.EnumSynchroParamType.CONTROL_ELEMENT.name());
    }

    /**
     * Fix duplicate element
     *
     * @param db Database
     * @param updateRecord Update into record table
     * @param elementTableName Element table name (meals, thing etc ...)
     * @param elementSectionTableName Element section table name (meals_section, thing_section etc ...)
     * @param elementIdName Element id column name (meals_id, element_id etc ...)
     */
    private static void fixDuplicateElement(SQLiteDatabase db, boolean updateRecord, @NonNull String elementTableName, @Nullable String elementSectionTableName, @NonNull String elementIdName, @Nullable String typeTodo, @NonNull String internSynchroParamType) {
        // SELECT e1.id, e1.tag, e2.id, e2.tag FROM meals e1 LEFT JOIN meals e2 ON (e1.label = e2.label AND e1.id <> e2.id)
        Cursor cursorElementDuplicate = db.rawQuery(new StringBuilder().append("SELECT e1.id, e1.tag, e2.id, e2.tag").append(" FROM ").append(elementTableName).append(" e1")
                .append(" LEFT JOIN ").append(elementTableName).append(" e2 ON (e1.label = e2.label AND e1.id <> e2.id)")
                .append(" WHERE e1.idOnServer < 0 or e1.idOnServer is null").toString(), null);
        // The LEFT JOIN gives one row for each pairing of a local element (idOnServer null or
        // negative) with a different row of the same label, and one row with null e2 columns when
        // there is no such row; a null label never matches. With local rows 5 and 8 sharing a
        // label, both (5,8) and (8,5) come back.
        if(cursorElementDuplicate.getCount() > 0) {
            cursorElementDuplicate.moveToFirst();
            while (!cursorElementDuplicate.isAfterLast()) {
                // Duplicate element
                int elementId1 = cursorElementDuplicate.getInt(0);
                // Skip a pair whose other element was already merged and deleted
                if (!cursorElementDuplicate.isNull(2) && DatabaseUtils.queryNumEntries(db, elementTableName, "id=?", new String[]{cursorElementDuplicate.getString(2)}) == 0) {
                    cursorElementDuplicate.moveToNext();
                    continue;
                }
                // A non-null e2 id means a same-label row exists, so the e1 element is merged into
                // it and then deleted; otherwise the else branch keeps the element.
                if (!cursorElementDuplicate.isNull(2)) {
                    int elementId2 = cursorElementDuplicate.getInt(2);
                    // With a null e1 tag there is nothing to carry over, and the e2 tag stays as
                    // it is.
                    if (!cursorElementDuplicate.isNull(1)) {
                        String elementTag1 = cursorElementDuplicate.getString(1);
                        boolean isUpdatedTag = false;
                        String elementTag2;
                        // Update element tag
                        if (!cursorElementDuplicate.isNull(3)) {
                            elementTag2 = cursorElementDuplicate.getString(3);
                            // contains is a substring test: e1 tag cold and e2 tag hot give hot
                            // cold, while an e2 tag of cold dish is left unchanged. An e1 tag that
                            // is only part of a longer word in the e2 tag also counts as present.
                            if (!elementTag2.contains(elementTag1)) {
                                elementTag2 += " " + elementTag1;
                                isUpdatedTag = true;
                            }
                        } else {
                            // A missing e2 tag simply takes the e1 tag.
                            elementTag2 = elementTag1;
                            isUpdatedTag = true;
                        }
                        if (isUpdatedTag) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("tag", elementTag2);
                            // Written only when the tag changed, and keyed by the kept element's
                            // id.
                            db.update(elementTableName, contentValues, "id=?", new String[]{Integer.toString(elementId2)});
                        }
                    }

                    // Update element section relation
                    if (elementSectionTableName != null) {
                        // Find sections for current element
                        Cursor cursorRelationSection = db.rawQuery(new StringBuilder().append("SELECT section_id, active FROM ").append(elementSectionTableName).append(" WHERE ").append(elementIdName).append(" = ?").toString(), new String[]{Integer.toString(elementId1)});
                        // Records whether the kept element gained any section link, so that its
                        // updated flag is raised only then.
                        boolean isRelationSectionUpdated = false;

                        // An e1 element with no section rows adds nothing and leaves the kept
                        // element's updated flag alone.
                        if (cursorRelationSection.getCount() > 0) {
                            cursorRelationSection.moveToFirst();
                            while (!cursorRelationSection.isAfterLast()) {
                                long sectionId = cursorRelationSection.getLong(0);
                                int active = cursorRelationSection.getInt(1);

                                // Find section row for elementId2 for sectionId of elementId1
                                Cursor cursorFindRelationSectionWithIdAndSectionId = db.rawQuery(new StringBuilder().append("SELECT id FROM ").append(elementSectionTableName).append(" WHERE section_id = ? AND ").append(elementIdName).append(" = ?").toString(), new String[]{Long.toString(sectionId), Integer.toString(elementId2)});
                                // Insert row if it not exist
                                if (cursorFindRelationSectionWithIdAndSectionId.getCount() == 0) {
                                    // Copies the e1 link into the kept element with the same
                                    // active value. A link the kept element already has to that
                                    // section is left as it is, active value included.
                                    db.execSQL(new StringBuilder().append("INSERT INTO ").append(elementSectionTableName).append(" (")
                                            .append(elementIdName).append(", ").append("section_id, active) VALUES (")
                                            .append(Integer.toString(elementId2)).append(", ").append(Long.toString(sectionId)).append(", ").append(Integer.toString(active))
                                            .append(")").toString());

                                    isRelationSectionUpdated = true;
                                }
                                // Closed inside the loop, so the lookup cursor opened for one
                                // section row is not left open when the next row is read.
                                cursorFindRelationSectionWithIdAndSectionId.close();
                                // Next element
                                cursorRelationSection.moveToNext();
                            }
                            // Element was updated
                            if (isRelationSectionUpdated) {
                                // Setting updated to 1 marks the kept element as changed after it
                                // gained sections.
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("updated", 1);
                                db.update(elementTableName, contentValues, "id=?", new String[]{Integer.toString(elementId2)});
                            }
                        }
                        cursorRelationSection.close();
                    }

                    // When updateRecord is false, record rows are not repointed; every call shown
                    // passes true.
                    if (updateRecord) {
                        String eltIdName = elementIdName;
                        // Special case: the record column for feedstock is named differently
                        if (elementTableName.equals("feedstock")) {
                            // The record table names the feedstock column feedstocks_id, while the
                            // section and control_response tables use feedstock_id.
                            eltIdName = "feedstocks_id";
                        }
                        // Update record table
                        // SELECT idOnTablet FROM record WHERE feedstocks_id = ?
                        Cursor cursorRelationRecord = db.rawQuery(new StringBuilder().append("SELECT idOnTablet FROM record WHERE ").append(eltIdName).append(" = ?").toString(), new String[]{Integer.toString(elementId1)});
                        // Each record that points at the e1 element is repointed to the kept
                        // element one row at a time, by its idOnTablet.
                        if (cursorRelationRecord.getCount() > 0) {
                            cursorRelationRecord.moveToFirst();
                            while (!cursorRelationRecord.isAfterLast()) {
                                int recordIdOnTablet = cursorRelationRecord.getInt(0);

                                ContentValues contentValues = new ContentValues();
                                contentValues.put(eltIdName, elementId2);
                                db.update("record", contentValues, "idOnTablet=?", new String[]{Integer.toString(recordIdOnTablet)});

                                // Next element
                                cursorRelationRecord.moveToNext();
                            }
                        }
                        cursorRelationRecord.close();
                    }

                    // Update control response table
                    // SELECT idOnTablet FROM control_response WHERE element_id = ?
                    Cursor cursorRelationControlResponse = db.rawQuery(new StringBuilder().append("SELECT idOnTablet FROM control_response WHERE ").append(elementIdName).append(" = ?").toString(), new String[]{Integer.toString(elementId1)});
                    // control_response is rewritten for every table and uses the same column name
                    // as the section table.
                    if(cursorRelationControlResponse.getCount() > 0) {
                        // Control
                        cursorRelationControlResponse.moveToFirst();
                        while (!cursorRelationControlResponse.isAfterLast()) {
                            int controlResponseIdOnTablet = cursorRelationControlResponse.getInt(0);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put(elementIdName, elementId2);
                            db.update("control_response", contentValues, "idOnTablet=?", new String[]{Integer.toString(controlResponseIdOnTablet)});

                            // Next element
                            cursorRelationControlResponse.moveToNext();
                        }
                    }
                    cursorRelationControlResponse.close();

                    // Update product_tracking table
                    if(elementTableName.compareTo("meals") == 0) {
                        // Update product tracking table
                        // SELECT idOnTablet FROM product_tracking WHERE meals_id = ?
                        Cursor cursorRelationProductTracking = db.rawQuery(new StringBuilder().append("SELECT idOnTablet FROM product_tracking WHERE ").append(elementIdName).append(" = ?").toString(), new String[]{Integer.toString(elementId1)});
                        // product_tracking rows are rewritten only for the meals table.
                        if (cursorRelationProductTracking.getCount() > 0) {
                            cursorRelationProductTracking.moveToFirst();
                            while (!cursorRelationProductTracking.isAfterLast()) {
                                int productTrackingIdOnTablet = cursorRelationProductTracking.getInt(0);

                                ContentValues contentValues = new ContentValues();
                                contentValues.put(elementIdName, elementId2);
                                db.update("product_tracking", contentValues, "idOnTablet=?", new String[]{Integer.toString(productTrackingIdOnTablet)});

                                cursorRelationProductTracking.moveToNext();
                            }
                        }
                        cursorRelationProductTracking.close();
                    }

                    // Update Todo event
                    if(typeTodo != null) {
                        Cursor cursorRelationTodoEvent = db.rawQuery(new StringBuilder().append("SELECT idOnTablet FROM todo_event WHERE todo_type = '").append(typeTodo).append("' AND ").append(elementIdName).append(" = ?").toString(), new String[]{Integer.toString(elementId1)});
                        if (cursorRelationTodoEvent.getCount() > 0) {
                            cursorRelationTodoEvent.moveToFirst();
                            while (!cursorRelationTodoEvent.isAfterLast()) {
                                int todoEventIdOnTablet = cursorRelationTodoEvent.getInt(0);

                                ContentValues contentValues = new ContentValues();
                                contentValues.put(elementIdName, elementId2);
                                db.update("todo_event", contentValues, "idOnTablet=?", new String[]{Integer.toString(todoEventIdOnTablet)});

                                cursorRelationTodoEvent.moveToNext();
                            }
                        }
                        cursorRelationTodoEvent.close();
                    }

                    // Remove
                    db.delete("intern_synchro_param", new StringBuilder().append("param_type = '").append(internSynchroParamType).append("' and param_id=?").toString(), new String[]{Integer.toString(elementId1)});
                    // The element row goes only after all its references have moved. Later cursor
                    // rows that name it as e2, such as (8,5) after 5 is merged, then fail the
                    // queryNumEntries check and are skipped.
                    db.delete(elementTableName, "id=?", new String[]{Integer.toString(elementId1)});
                    // The e1 section links were copied to the kept element above, so the element's
                    // own links are deleted here.
                    if (elementSectionTableName != null) {
                        db.delete(elementSectionTableName, new StringBuilder().append(elementIdName).append("=?").toString(), new String[]{Integer.toString(elementId1)});
                    }
                } else {
                    // No same-label row: the element stays, and its idOnServer is cleared, so a
                    // negative value becomes null.
                    ContentValues contentValues = new ContentValues();
                    contentValues.putNull("idOnServer");
                    db.update(elementTableName, contentValues, "id=?", new String[]{Integer.toString(elementId1)});

                    // Find records in progress using this element
                    Cursor cursor = db.rawQuery(new StringBuilder().append("select r.idOnTablet, m.id from record r, control c, control_response cr, ")
                            .append(elementTableName).append(" m where r.idOnTablet = c.record_id and c.idOnTablet = cr.control_id and cr.").append(elementIdName)
                            .append(" = m.id and r.idOnServer is null and m.id = ?;").toString(),
                            new String[]{Integer.toString(elementId1)});
                    // Each row links a record that still has no idOnServer to this element through
                    // control and control_response. One intern_synchro_param row is inserted per
                    // result row, so a record reached through two responses gets two rows.
                    if(cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while(!cursor.isAfterLast()) {
                            if (!cursor.isNull(0)) {
                                long recordId = cursor.getLong(0);
                                long paramId = cursor.getLong(1);
                                ContentValues cv = new ContentValues();
                                // param_type holds the caller's synchro type name, param_id the
                                // element id and record_id the pending record, which ties this
                                // element to each pending record that uses it.
                                cv.put("param_type", internSynchroParamType);
                                cv.put("param_id", paramId);
                                cv.put("record_id", recordId);
                                db.insert("intern_synchro_param", null, cv);
                            }
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
                // Next element
                cursorElementDuplicate.moveToNext();
            }
        } else {
            // Reached only when the scan returns nothing, which means the table holds no element
            // whose idOnServer is null or negative.
            mLogger.error("No duplicate element for table '" + elementTableName + "'", new PlatformException(CodeException.DATABASE_UPDATE, "No duplicate element for table '" + elementTableName + "'"));
        }
        cursorElementDuplicate.close();
    }

    private static void fixDuplicateElementWithoutTag(SQLiteDatabase db, @NonNull String elementTableName, @NonNull String elementIdName, @NonNull String internSynchroParamType) {
        Cursor cursorElementDuplicate = db.rawQuery("SELECT e1.id, e2.id FROM " + elementTableName + " e1"
                + " LEFT JOIN " + elementTableName + " e2 ON (e1.label = e2.label AND e1.id <> e2.id)"
                + " WHERE e1.idOnServer < 0 or e1.idOnServer is null", null);
        if(cursorElementDuplicate.getCount() > 0) {
            cursorElementDuplicate.moveToFirst();
            while(!cursorElementDuplicate.isAfterLast()) {
                // Duplicate element
                int elementId1 = cursorElementDuplicate.getInt(0);
                // Skip a pair whose other element was already merged and deleted
                if(!cursorElementDuplicate.isNull(1) && DatabaseUtils.queryNumEntries(db, elementTableName, "id=?", new String[]{cursorElementDuplicate.getString(1)}) == 0) {
                    cursorElementDuplicate.moveToNext();
                    continue;
                }
                if(!cursorElementDuplicate.isNull(1)) {
                    int elementId2 = cursorElementDuplicate.getInt(1);

                    // Update control response table
                    // SELECT idOnTablet FROM control_response WHERE element_id = ?
                    Cursor cursorRelationControlResponse = db.rawQuery("SELECT idOnTablet FROM control_response WHERE " + elementIdName + " = ?", new String[]{Integer.toString(elementId1)});
                    if(cursorRelationControlResponse.getCount() > 0) {
                        // Control
                        cursorRelationControlResponse.moveToFirst();
                        while (!cursorRelationControlResponse.isAfterLast()) {
                            int controlResponseIdOnTablet = cursorRelationControlResponse.getInt(0);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put(elementIdName, elementId2);
                            db.update("control_response", contentValues, "idOnTablet=?", new String[]{Integer.toString(controlResponseIdOnTablet)});

                            // Next element
                            cursorRelationControlResponse.moveToNext();
                        }
                    }
                    cursorRelationControlResponse.close();

                    // Remove
                    db.delete("intern_synchro_param", "param_type = '" + internSynchroParamType + "' and param_id=?", new String[]{Integer.toString(elementId1)});
                    // Deleting the element here makes later cursor rows that name it as e2 fail
                    // the queryNumEntries check, so they are skipped.
                    db.delete(elementTableName, "id=?", new String[]{Integer.toString(elementId1)});
                } else {
                    // No same-label row: idOnServer is cleared, and pending records are registered
                    // as in fixDuplicateElement.
                    ContentValues contentValues = new ContentValues();
                    contentValues.putNull("idOnServer");
                    db.update(elementTableName, contentValues, "id=?", new String[]{Integer.toString(elementId1)});

                    // Find records in progress using elements not yet on server
                    Cursor cursor = db.rawQuery("select r.idOnTablet, ce.id from record r, control c, control_response cr, " + elementTableName + " ce"
                            + " where r.idOnTablet = c.record_id and c.idOnTablet = cr.control_id and cr." + elementIdName + " = ce.id"
                            + " and ce.idOnServer is null and ce.id = ? and r.idOnServer is null;", new String[]{Integer.toString(elementId1)});
                    // This query is limited to elementId1. It lists every record without
                    // idOnServer that uses this control element, whose idOnServer was just
                    // cleared.
                    if(cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while(!cursor.isAfterLast()) {
                            if (!cursor.isNull(0)) {
                                long recordId = cursor.getLong(0);
                                long paramId = cursor.getLong(1);
                                ContentValues cv = new ContentValues();
                                cv.put("param_type", internSynchroParamType);
                                cv.put("param_id", paramId);
                                cv.put("record_id", recordId);
                                db.insert("intern_synchro_param", null, cv);
                            }
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
                // Next element
                cursorElementDuplicate.moveToNext();
            }
        } else {
            // As in fixDuplicateElement, an empty scan is only logged.
            mLogger.error("No duplicate element for table '" + elementTableName + "'", new PlatformException(CodeException.DATABASE_UPDATE, "No duplicate element for table '" + elementTableName + "'"));
        }
        cursorElementDuplicate.close();
    }

    /**
     * Fix multi idOnServer elements
     *
     * @param db Database
     * @throws PlatformException Platform exception
     */
    public static void fixMultiIdOnServerElements(SQLiteDatabase db) throws PlatformException {
        // Each table is handled on its own, and only rows of the same table that share an
        // idOnServer are compared.
        fixMultiIdOnServerElement(db, "meals");
        fixMultiIdOnServerElement(db, "residual");
        fixMultiIdOnServerElement(db, "feedstock");
        fixMultiIdOnServerElement(db, "thing");
        fixMultiIdOnServerElement(db, "element");
        fixMultiIdOnServerElement(db, "supplier");
        fixMultiIdOnServerElement(db, "ctrl_element");
    }

    /**
     * Fix multi idOnServer element
     *
     * @param db Database
     */
    private static void fixMultiIdOnServerElement(SQLiteDatabase db, @NonNull String elementTableName) {
        // Pairs rows that share idOnServer with e1.id < e2.id, and only an active e1 deactivates
        // its e2, so the lowest active id of a group stays active and every higher id ends
        // inactive. Rows with null idOnServer never pair, since NULL = NULL is not true in SQL.
        // Ids 1, 2 and 3 sharing one idOnServer give (1,2), (1,3) and (2,3); with row 1 active,
        // rows 2 and 3 end inactive, and with row 1 inactive and row 2 active, row 1 stays
        // inactive, row 2 stays active and row 3 ends inactive.
        Cursor cursorElementMulti = db.rawQuery("SELECT e1.id, e1.editedDate, e1.active, e2.id, e2.editedDate, e2.active FROM " + elementTableName + " e1"
                + " LEFT JOIN " + elementTableName + " e2 ON (e1.idOnServer = e2.idOnServer AND e1.id < e2.id)"
                + " WHERE e2.id is not null ORDER by e1.id asc", null);
        // The e2.id is not null filter keeps only real pairs, so a group of n rows sharing an
        // idOnServer yields n*(n-1)/2 cursor rows, ordered by e1.id.
        if(cursorElementMulti.getCount() > 0) {
            cursorElementMulti.moveToFirst();
            while(!cursorElementMulti.isAfterLast()) {
                int elementId1 = cursorElementMulti.getInt(0);
                String date1 = cursorElementMulti.getString(1);
                boolean active1;
                // Any positive active value counts as active.
                if(cursorElementMulti.getInt(2) > 0) {
                    active1 = true;
                } else {
                    active1 = false;
                }
                // The e2 active value is not read; only e1's value decides whether this pair is
                // acted on.
                int elementId2 = cursorElementMulti.getInt(3);
                String date2 = cursorElementMulti.getString(4);

                // Update active Element
                if(active1) {
                    // The e1 row takes the e2 editedDate when it has none or when its own is
                    // earlier, and is left as it is when e2 has none.
                    boolean updatedDate1 = false;
                    if(date1 == null && date2 != null) {
                        date1 = date2;
                        updatedDate1 = true;
                    } else if(date1 != null && date2 != null) {
                        try {
                            // Replace date
                            Date d1 = iso8601Format.parse(date1);
                            Date d2 = iso8601Format.parse(date2);
                            // before is strict, so equal dates leave the e1 date unchanged.
                            if(d1.before(d2)) {
                                date1 = date2;
                                updatedDate1 = true;
                            }
                        } catch (ParseException e) {
                            // A date that fails to parse leaves the e1 date unchanged, and e2 is
                            // still deactivated below.
                            Log.e("ContentValues", "Parsing ISO8601 datetime failed", e);
                        }
                    }
                    if(updatedDate1) {
                        ContentValues cv = new ContentValues();
                        cv.put("editedDate", date1);
                        db.update(elementTableName, cv, "id=?", new String[]{Integer.toString(elementId1)});
                    }
                    // Deactivate duplicate element
                    ContentValues cv = new ContentValues();
                    // The e2 row is set inactive for every pair whose e1 is active, whatever the
                    // dates.
                    cv.put("active", 0);
                    db.update(elementTableName, cv, "id=?", new String[]{Integer.toString(elementId2)});
                }

                // Next element
                cursorElementMulti.moveToNext();
            }

        }
        cursorElementMulti.close();
    }

    /**
     * Fix attendance records
     *
     * @param db Database
     */
    public static void fixAttendance(SQLiteDatabase db) {
        // Pairs attendance rows that are equal on institution, prestation, attendance_id, guest
        // and consommation_date, where the higher idOnTablet has no idOnServer yet. The lower row
        // is kept whether or not it is on the server, and a null in any key column never matches,
        // so such rows are left alone.
        Cursor cursorAttendances = db.rawQuery("select att.idOnTablet, att2.idOnTablet "
                                              + "from attendance att "
                                              + "LEFT JOIN attendance att2 ON att.institution_id = att2.institution_id and att.prestation_id = att2.prestation_id "
                                              + "and att.attendance_id = att2.attendance_id "
                                              + "and att.guest_id = att2.guest_id "
                                              + "AND att.consommation_date = att2.consommation_date "
                                              + "and att.idOnTablet < att2.idOnTablet "
                                              + "and att2.idOnServer is null "
                                              + "where att2.idOnTablet is not null "
                                              + "order by att.institution_id, att.prestation_id, att.attendance_id, att.guest_id, att.consommation_date", null);
        if(cursorAttendances.getCount() > 0) {
            cursorAttendances.moveToFirst();
            while(!cursorAttendances.isAfterLast()) {
                int attendanceIdOnTablet = cursorAttendances.getInt(0);
                int attendanceIdOnTablet2 = cursorAttendances.getInt(1);

                // Move attendance records of the duplicate to the kept attendance
                Cursor cursorAttendanceRecord2 = db.rawQuery("SELECT idOnTablet FROM attendance_record WHERE attendance_id = ?", new  String[] {Integer.toString(attendanceIdOnTablet2)});
                // With ids 1, 2 and 3 all alike, the pairs are (1,2), (1,3) and (2,3): the records
                // of 2 and 3 move to 1 and both rows are deleted. The (2,3) pair then finds no
                // records, and its update and delete affect no row.
                if(cursorAttendanceRecord2.getCount() > 0) {
                    cursorAttendanceRecord2.moveToFirst();
                    while(!cursorAttendanceRecord2.isAfterLast()) {
                        int attendanceRecordIdOnTablet = cursorAttendanceRecord2.getInt(0);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("attendance_id", attendanceIdOnTablet);
                        db.update("attendance_record", contentValues, "idOnTablet=?", new String[]{Integer.toString(attendanceRecordIdOnTablet)});

                        cursorAttendanceRecord2.moveToNext();
                    }
                }
                cursorAttendanceRecord2.close();

                // Mark attendance as updated
                ContentValues cv = new ContentValues();
                cv.put("updated", 1);
                // updated=1 flags the kept attendance as changed after it gained records.
                db.update("attendance", cv, "idOnTablet=?", new String[]{Integer.toString(attendanceIdOnTablet)});

                // Remove
                db.delete("attendance", "idOnTablet=?", new String[]{Integer.toString(attendanceIdOnTablet2)});

                // Next
                cursorAttendances.moveToNext();
            }
        }
        cursorAttendances.close();
    }

    /**
     * Fix multi relation section
     *
     * @param db Database
     * @throws PlatformException Platform exception
     */
    public static void fixMultiRelationSections(SQLiteDatabase db) throws PlatformException {
        // Each element-section table is deduplicated on its own element column together with
        // section_id.
        fixMultiRelationSection(db, "meals_section", "meals_id");
        fixMultiRelationSection(db, "residual_section", "residual_id");
        fixMultiRelationSection(db, "feedstock_section", "feedstock_id");
        fixMultiRelationSection(db, "thing_section", "thing_id");
        fixMultiRelationSection(db, "element_section", "element_id");
    }

    /**
     * Fix multi relation section
     *
     * @param db Database
     */
    private static void fixMultiRelationSection(SQLiteDatabase db, @NonNull String elementTableName, @NonNull String relationColumn) {
        // In each group sharing an element id and section_id, every row above the lowest id
        // appears as e2 and is deleted, so the lowest id survives with its active value. Ids 4, 7
        // and 9 give (4,7), (4,9) and (7,9), which delete 7 and then 9, and the repeat delete of 9
        // removes nothing.
        Cursor cursorRelationMulti = db.rawQuery("SELECT e1.id, e2.id FROM " + elementTableName + " e1"
                + " LEFT JOIN " + elementTableName + " e2 ON (e1." + relationColumn + " = e2." + relationColumn + " and e1.section_id = e2.section_id AND e1.id < e2.id)"
                + " WHERE e2.id is not null ORDER by e1.id asc", null);
        if(cursorRelationMulti.getCount() > 0) {
            cursorRelationMulti.moveToFirst();
            while(!cursorRelationMulti.isAfterLast()) {
                // Duplicate element
                int elementId2 = cursorRelationMulti.getInt(1);

                // Remove element
                db.delete(elementTableName, "id=?", new String[]{Integer.toString(elementId2)});

                // Next element
                cursorRelationMulti.moveToNext();
            }

        } else {
            // Logged whenever the table has no element linked twice to the same section.
            mLogger.error("No multi relation section for table '" + elementTableName + "'", new PlatformException(CodeException.DATABASE_UPDATE, "No multi relation section for table '" + elementTableName + "'"));
        }
        cursorRelationMulti.close();
    }
}
