package com.seltaren.eezytrace.database.persister;

import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.DateStringType;

import java.util.Date;

/**
 * Stores a Date as text in the format given by the field (for example "yyyy-MM-dd"), so a plain
 * calendar date is kept without its time.
 */
public class DateSimplePersister extends DateStringType {

    private static final DateSimplePersister singleTon = new DateSimplePersister();

    public static DateSimplePersister getSingleton() {
        return singleTon;
    }

    private DateSimplePersister() {
        super(SqlType.STRING, new Class<?>[] { Date.class });
    }
}
