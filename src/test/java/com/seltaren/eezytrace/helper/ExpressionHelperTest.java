package com.seltaren.eezytrace.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import parsii.tokenizer.ParseException;

/**
 * Formula controls: the formula and its expected result are built from other controls' values,
 * then compared; the comparison decides the control's conformity.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionHelperTest {

    @Test
    public void evaluatesAFormulaAgainstItsResultAsTheFormulaControlDoes() throws Exception {
        // Variables are the ids of other controls between ##, once each, in order.
        assertEquals(Arrays.asList("12", "7"), ExpressionHelper.getVariablesFromExpression("##12## * 2 + ##7## - ##12##"));

        assertEquals(8.0, ExpressionHelper.evaluateExpression("3.5 * 2 + 1"), 0.0);
        // The evaluator gives 1.0 for a true comparison, 0.0 for a false one.
        assertEquals(1.0, ExpressionHelper.evaluateExpression(
                ExpressionHelper.getExpressionWithIds("3.5 * 2 + 1", "10 - 2", "##FORMULA## >= ##RESULT##")), 0.0);
        assertEquals(0.0, ExpressionHelper.evaluateExpression(
                ExpressionHelper.getExpressionWithIds("3.5 * 2 + 1", "10 - 2", "##FORMULA## < ##RESULT##")), 0.0);
        // Each side is bracketed, so the template's operators do not bind into it.
        assertEquals(1.0, ExpressionHelper.evaluateExpression(
                ExpressionHelper.getExpressionWithIds("1 + 1", "3 - 1", "##FORMULA## * 2 != ##RESULT## * 3")), 0.0);

        // A comparison is split on its longest symbol first.
        assertEquals(Arrays.asList("a + b", "c", "<="), ExpressionHelper.getExpressionTerms("a + b <= c"));
        assertEquals(0, ExpressionHelper.getExpressionTerms("a + c").size());

        assertNull(ExpressionHelper.evaluateExpression(""));
        try {
            ExpressionHelper.evaluateExpression("3 * * 2");
            fail("an expression that does not parse is refused");
        } catch (ParseException expected) {
        }
    }
}
