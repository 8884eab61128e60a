package com.seltaren.eezytrace.helper;

import android.text.TextUtils;
import android.util.Patterns;

import com.seltaren.eezytrace.common.enums.EnumComparisons;
import com.seltaren.eezytrace.log.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parsii.eval.Parser;
import parsii.eval.Scope;
import parsii.tokenizer.ParseException;

/**
 * This class is responsible for extracting variables from expressions, splitting
 * comparisons into terms and returning the result of an expression.
 */
public class ExpressionHelper {

    /**
     * Component used to logging.
     */
    private static final Logger mLogger = Logger.getLogger(ExpressionHelper.class);

    /**
     * Method responsible for return a list of variable extracted from expression.
     *
     * @param formulaString Formula string.
     * @return List of variable names found between ## markers.
     */
    public static ArrayList<String> getVariablesFromExpression(final String formulaString) throws NumberFormatException {
        ArrayList<String> formulaVars = new ArrayList<>();
        if (formulaString != null) {
            // The non-greedy match takes the shortest text between markers. For example, "##a## +
            // ##b##" gives a and b, not "a## + ##b".
            Pattern pattern = Pattern.compile(Pattern.quote("##") + "(.*?)" + Pattern.quote("##"));
            Matcher matcher = pattern.matcher(formulaString);
            while (matcher.find()) {
                String variable = matcher.group(1).trim();
                // Duplicates are dropped and names keep the order of their first appearance. For
                // example, "##x##*##x##+##y##" gives [x, y].
                if (!formulaVars.contains(variable)) {
                    formulaVars.add(variable);
                }
            }
        }
        return formulaVars;
    }

    /**
     * Method responsible for splitting a comparison into its two terms and its comparison symbol.
     *
     * @param comparison Expression string.
     * @return List<String> with left term, right term and symbol, or empty if no symbol is found.
     */
    public static ArrayList<String> getExpressionTerms(final String comparison) {
        ArrayList<String> terms = new ArrayList<String>();
        String key = "";
        // Labels are checked in this fixed order and the first one contained wins. A label that
        // contains another label must be checked before it.
        if (comparison.contains(EnumComparisons.EQUAL_TO.getLabel())) {
            key = EnumComparisons.EQUAL_TO.getLabel();
        } else if (comparison.contains(EnumComparisons.LESS_OR_EQUAL_TO.getLabel())) {
            key = EnumComparisons.LESS_OR_EQUAL_TO.getLabel();
        } else if (comparison.contains(EnumComparisons.GREATER_OR_EQUAL_TO.getLabel())) {
            key = EnumComparisons.GREATER_OR_EQUAL_TO.getLabel();
        } else if (comparison.contains(EnumComparisons.DIFFERENT.getLabel())) {
            key = EnumComparisons.DIFFERENT.getLabel();
        } else if (comparison.contains(EnumComparisons.GREATER_THAN.getLabel())) {
            key = EnumComparisons.GREATER_THAN.getLabel();
        } else if (comparison.contains(EnumComparisons.LESS_THAN.getLabel())) {
            key = EnumComparisons.LESS_THAN.getLabel();
        }
        if (key != null && !key.isEmpty()) {
            // split treats the label as a regular expression. Only the first two pieces are kept,
            // so for a symbol that appears twice, text after the second one is dropped.
            String[] splitString = comparison.split(key);
            terms.add(0, splitString[0].trim());
            terms.add(1, splitString[1].trim());
            terms.add(2, key);
        }
        return terms;
    }

    /**
     * Method responsible for update the expression string with values.
     *
     * @param formulaString Expression string.
     * @param formulaResult Formula for calculation result.
     * @param formula Comparison template containing ##FORMULA## and ##RESULT##.
     * @return updated expression string.
     */
    public static String getExpressionWithIds(final String formulaString, final String formulaResult,
            final String formula) {
        String exp = formula;
        // Each side is wrapped in parentheses so operators in the template cannot bind into it.
        // For example, template "##FORMULA## >= ##RESULT##" with "a+b" and "c" gives "(a+b) >=
        // (c)". replace substitutes every occurrence.
        exp = exp.replace("##FORMULA##", "(" + formulaString + ")");
        exp = exp.replace("##RESULT##", "(" + formulaResult + ")");
        return exp;
    }

    /**
     * Method responsible for return result in double by string expression.
     *
     * @param expString expression string.
     * @return the Double information.
     */
    public static Double evaluateExpression(final String expString) throws ParseException {
        Double result = null;
        // Null or empty input gives null rather than a number.
        if (expString != null && !expString.isEmpty()) {
            // A new scope per call keeps variables from one evaluation out of the next. Parse
            // errors propagate to the caller as ParseException.
            Scope scope = Scope.create();
            result = Parser.parse(expString, scope).evaluate();
        }
        return result;
    }

    /**
     * Checks whether or not an email address is valid.
     *
     * @param target The email to check.
     * @return Whether or not the email is valid.
     */
    public final static boolean isValidEmail(final CharSequence target) {
        // Null or empty input is invalid and is never passed to the matcher. Otherwise the whole
        // string must match the platform email pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
