/*
 * Models one call inside an expression tree: a caller sets the target with setFunction and appends
 * arguments with addParameter, then evaluate hands the whole argument list to the function to
 * compute.
 */
package parsii.eval;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A function call will always have a reference to the function it calls.
 */
public class FunctionCall extends Expression {


    private Function function;
    private List<Expression> parameters;

    public FunctionCall() {
        parameters = new ArrayList<Expression>();
    }


    /**
     * setFunction must have been called first, since function starts unset.
     */
    public double evaluate() {
        return this.function.eval(this.parameters);
    }

    public Expression simplify() {
        // Folds to a Constant only when the function is natural and every argument is constant; a
        // single non-constant argument keeps the call as it is.
        if (this.function.isNaturalFunction()) {
            for (Expression param : this.parameters) {
                if (!param.isConstant()) {
                    return this;
                }
            }
            return new Constant(this.evaluate());
        } else {
            return this;
        }
    }

    public void setFunction(Function function) {
        this.function = function;
    }

    public void addParameter(Expression expression) {
        this.parameters.add(expression);
    }

    /**
     * @return the function parameters
     */
    public List<Expression> getParameters() {
        return this.parameters;
    }

}
