/*
 * Maps days of the week to short codes, from 1 for Sunday to 7 for Saturday, the numbering
 * java.util.Calendar uses.
 */
package com.seltaren.eezytrace.models.calendar;

public enum EnumDayOfWeek {

    SUNDAY((short)1), MONDAY((short)2), TUESDAY((short)3), WEDNESDAY((short)4), THURSDAY((short)5), FRIDAY((short)6), SATURDAY((short)7);

    private short dow;
    EnumDayOfWeek(short dow){
        this.dow=dow;
    }

    public short toInt(){
        return this.dow;
    }
    /**
     * Scans all seven values; a code outside 1–7 returns null.
     */
    public static EnumDayOfWeek fromInt(short dow){
        for(EnumDayOfWeek day: EnumDayOfWeek.values()){
            if(dow==day.toInt()){
                return day;
            }
        }
        return null;
    }
}
