/*
 * Maps a Frequence to a new frequency provider. It compares the frequence's code, ignoring case,
 * with the names of EnumFrequence constants in turn, and the first match decides the provider
 * class. A null or inactive Frequence, or a code that matches none of the listed names, gives
 * null. Nothing is cached, so each call constructs a fresh provider.
 */
package com.seltaren.eezytrace.beans.todo.frequency;

import com.seltaren.eezytrace.beans.Factory;
import com.seltaren.eezytrace.beans.todo.frequency.provider.AnnualTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.BiAnnualTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.BiWeeklyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.BidailyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.BimonthlyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.DailyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.DecaDailyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.EnneaDailyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.FridayTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.HeptaDailyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.HexaDailyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.MondayTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.MonthlyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.OctoDailyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.PentaDailyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.QuadriDailyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.QuadriWeeklyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.QuarterTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.SaturdayTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.SundayTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TenTimesPerYearTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.ThursdayTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TodoFrequencyProvider;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TriDailyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TriMonthlyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TriWeeklyTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TuesdayTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.WednesdayTodo;
import com.seltaren.eezytrace.beans.todo.frequency.provider.WeeklyTodo;
import com.seltaren.eezytrace.common.enums.EnumFrequence;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.common.Frequence;

public class TypeFrequencyFactory extends Factory<TodoFrequencyProvider, Frequence> {

    /**
     * Only the isActive flag and the code of the Frequence are read; getCode() is called again for
     * each comparison until one matches.
     */
    @Override
    public TodoFrequencyProvider getInstanceWithCode(Frequence frequence) throws PlatformException {
        TodoFrequencyProvider result = null;

        if (frequence != null) {
            if (frequence.isActive()) {

                // Comparison uses the constant's name() with equalsIgnoreCase, so codes
                // "quotidien" and "Quotidien" both select DailyTodo.
                if (frequence.getCode().equalsIgnoreCase(EnumFrequence.QUOTIDIEN.name())) {
                    result = new DailyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.HEBDOMADAIRE.name())) {
                    // Every branch compares a distinct constant name, so branch order does not
                    // change the result, only how many comparisons run before a match.
                    result = new WeeklyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.MENSUEL.name())) {
                    result = new MonthlyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.BIMENSUEL.name())) {
                    result = new BimonthlyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.TRIMESTRIEL.name())) {
                    // TRIMESTRIEL maps to QuarterTodo, while TRIMENSUEL, further down, maps to
                    // TriMonthlyTodo; the enum name, not the provider class name, is what the
                    // stored code must match.
                    result = new QuarterTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.ANNUEL.name())) {
                    result = new AnnualTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.DIX_FOIS_PAR_AN.name())) {
                    // Underscores are part of the name, so the stored code must contain them to
                    // match.
                    result = new TenTimesPerYearTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.LUNDI.name())) {
                    // LUNDI through DIMANCHE each have a dedicated provider class, one per branch
                    // in this run.
                    result = new MondayTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.MARDI.name())) {
                    result = new TuesdayTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.MERCREDI.name())) {
                    result = new WednesdayTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.JEUDI.name())) {
                    result = new ThursdayTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.VENDREDI.name())) {
                    result = new FridayTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.SAMEDI.name())) {
                    result = new SaturdayTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.DIMANCHE.name())) {
                    result = new SundayTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.BIQUOTIDIEN.name())) {
                    // BIQUOTIDIEN through DECAQUOTIDIEN each select their own provider class; a
                    // new code needs both an EnumFrequence constant and a branch here, or it
                    // silently yields null.
                    result = new BidailyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.TRIQUOTIDIEN.name())) {
                    result = new TriDailyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.QUADRIQUOTIDIEN.name())) {
                    result = new QuadriDailyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.PENTAQUOTIDIEN.name())) {
                    result = new PentaDailyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.HEXAQUOTIDIEN.name())) {
                    result = new HexaDailyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.HEPTAQUOTIDIEN.name())) {
                    result = new HeptaDailyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.OCTOQUOTIDIEN.name())) {
                    result = new OctoDailyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.ENNEAQUOTIDIEN.name())) {
                    result = new EnneaDailyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.DECAQUOTIDIEN.name())) {
                    result = new DecaDailyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.BIHEBDOMADAIRE.name())) {
                    result = new BiWeeklyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.TRIHEBDOMADAIRE.name())) {
                    result = new TriWeeklyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.QUADRIHEBDOMADAIRE.name())) {
                    result = new QuadriWeeklyTodo();

                } else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.TRIMENSUEL.name())) {
                    result = new TriMonthlyTodo();

                }  else if (frequence.getCode().equalsIgnoreCase(EnumFrequence.SEMESTRIEL.name())) {
                    // SEMESTRIEL is the last name tried; a code matching no branch falls through
                    // with result still null.
                    result = new BiAnnualTodo();
                }
            }
        }
        return result;
    }
}
