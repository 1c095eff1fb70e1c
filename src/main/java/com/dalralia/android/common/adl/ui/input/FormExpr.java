package com.dalralia.android.common.adl.ui.input;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a kind of tree whose leaves tend to be constants and whose nodes
 * tend to be operators or functions with arguments as children.  The value of
 * the tree is the value of the top node.
 * 
 * The tree can be evaluated and it can do basic comparisons.
 */
public class FormExpr {
	/**
	 * Type decides which of number, text and operands hold meaning; the other fields keep their
	 * defaults.
	 */
	private FormExprType type;
	private double number;
	private String text;
	private List<FormExpr> operands;

	/**
	 * Creates an expression that is just a container for operands
	 */
	public FormExpr(FormExprType type) {
		this.type = type;
		// Every node gets its own operand list, so leaves have an empty list rather than null.
		operands = new ArrayList<FormExpr>();
	}

	/**
	 * Creates a constant number
	 */
	public FormExpr(FormExprType type, double number) {
		this(type);
		this.number = number;
	}

	/**
	 * Creates a constant with a string like a string constant or a string
	 * representing an error
	 */
	public FormExpr(FormExprType type, String text) {
		this(type);
		this.text = text;
	}

	/**
	 * Evaluates the expression only assuming that the operands are string
	 * constants and returns an expression of type STRING.
	 */
	private FormExpr evalConcatenate(VariableResolver resolver) {
		List<String> opStrings = new ArrayList<String>();
		for (FormExpr operand : getOperands()) {
			FormExpr result = operand.evaluate(resolver);
			// The first operand that yields an error stops the join and that error is returned
			// unchanged.
			if (result.getType() == FormExprType.ERROR) {
				return result;
			}
			// Numbers are joined in Double.toString form, so 1 followed by "a" gives "1.0a".
			opStrings.add(result.asString());
		}

		switch (getType()) {
		case CONCATENATE:
			StringBuilder sb = new StringBuilder();
			for (String opStr : opStrings) {
				sb.append(opStr);
			}
			return new FormExpr(FormExprType.STRING, sb.toString());
		default:
			throw new RuntimeException("Unknown FormExpr Operator: " + getType());
		}
	}

	/**
	 * Evaluates the expression only assuming that the operands are numeric
	 * constants and returns an expression of type NUMBER.
	 */
	private FormExpr evalArithmetic(VariableResolver resolver) {
		List<Double> opNumbers = new ArrayList<Double>();
		for (FormExpr operand : getOperands()) {
			FormExpr result = operand.evaluate(resolver);
			// Operands are evaluated left to right, and the first error is returned before any
			// later operand is looked at.
			if (result.getType() == FormExprType.ERROR) {
				return result;
			}
			try {
				opNumbers.add(result.toDouble());
			} catch (NumberFormatException nfe) {
				// A string operand that is not numeric, such as "abc", turns the whole operation
				// into #VALUE!.
				return new FormExpr(FormExprType.ERROR, "#VALUE!");
			}
		}

		double answer;
		switch (getType()) {
		case PERCENT:
			// Unary operators read only operand 0, and binary ones read operands 0 and 1; any
			// further operands are evaluated but ignored.
			answer = opNumbers.get(0) / 100;
			break;
		case UNARY_MINUS:
			answer = -opNumbers.get(0);
			break;
		case ADD:
			answer = opNumbers.get(0) + opNumbers.get(1);
			break;
		case SUBTRACT:
			answer = opNumbers.get(0) - opNumbers.get(1);
			break;
		case MULTIPLY:
			answer = opNumbers.get(0) * opNumbers.get(1);
			break;
		case DIVIDE:
			// Dividing by zero returns #DIV/0! instead of producing Infinity or NaN.
			if (opNumbers.get(1) == 0) {
				return new FormExpr(FormExprType.ERROR, "#DIV/0!");
			}
			answer = opNumbers.get(0) / opNumbers.get(1);
			break;
		case POWER:
			answer = Math.pow(opNumbers.get(0), opNumbers.get(1));
			break;
		default:
			throw new RuntimeException("Unknown FormExpr Operator: " + getType());
		}

		return new FormExpr(FormExprType.NUMBER, answer);
	}

	/**
	 * Evaluates the expression, assuming it is an =, <>, <, <=, >, or >=. If
	 * the operands are numbers, uses a numeric comparison. Otherwise, just
	 * compares the string representations of the operands.
	 * <p>
	 * Returns either 1.0 (true) or 0.0 (false).
	 */
	private FormExpr evalComparison(VariableResolver resolver) {
		FormExpr result1 = getOperands().get(0).evaluate(resolver);
		FormExpr result2 = getOperands().get(1).evaluate(resolver);
		// Both operands are evaluated before either error is checked, and the left operand's error
		// wins.
		if (result1.getType() == FormExprType.ERROR) {
			return result1;
		}
		if (result2.getType() == FormExprType.ERROR) {
			return result2;
		}

		boolean answer = false;
		try {
			// Numeric comparison applies only if both sides parse as numbers; if either fails,
			// both sides are compared as strings.
			double num1 = result1.toDouble();
			double num2 = result2.toDouble();
			switch (getType()) {
			case EQUAL:
				answer = num1 == num2;
				break;
			case NOT_EQUAL:
				answer = num1 != num2;
				break;
			case LESS_THAN:
				answer = num1 < num2;
				break;
			case LESS_EQUAL:
				answer = num1 <= num2;
				break;
			case GREATER_THAN:
				answer = num1 > num2;
				break;
			case GREATER_EQUAL:
				answer = num1 >= num2;
				break;
			default:
				throw new RuntimeException("Unknown FormExpr Operator: " + getType());
			}
		} catch (NumberFormatException nfe) {
			// String comparison is case-sensitive and lexicographic, so "10" < "9" holds when
			// either side is not numeric.
			int c = result1.asString().compareTo(result2.asString());
			switch (getType()) {
			case EQUAL:
				answer = (c == 0);
				break;
			case NOT_EQUAL:
				answer = (c != 0);
				break;
			case LESS_THAN:
				answer = (c < 0);
				break;
			case LESS_EQUAL:
				answer = (c <= 0);
				break;
			case GREATER_THAN:
				answer = (c > 0);
				break;
			case GREATER_EQUAL:
				answer = (c >= 0);
				break;
			default:
				throw new RuntimeException("Unknown FormExpr Operator: " + getType());
			}
		}
		return new FormExpr(FormExprType.NUMBER, answer ? 1 : 0);
	}

	/**
	 * Evaluates a function and returns the result
	 */
	private FormExpr evalFunction(VariableResolver resolver) {
		FormExpr answer;
		// Function names are matched without regard to case; an unknown name gives #NAME?.
		if (getText().equalsIgnoreCase("ABS")) {
			answer = evalAbs(resolver);
		} else if (getText().equalsIgnoreCase("AND")) {
			answer = evalAnd(resolver);
		} else if (getText().equalsIgnoreCase("IF")) {
			answer = evalIf(resolver);
		} else if (getText().equalsIgnoreCase("INT")) {
			answer = evalInt(resolver);
		} else if (getText().equalsIgnoreCase("MAX")) {
			answer = evalMax(resolver);
		} else if (getText().equalsIgnoreCase("MIN")) {
			answer = evalMin(resolver);
		} else if (getText().equalsIgnoreCase("NOT")) {
			answer = evalNot(resolver);
		} else if (getText().equalsIgnoreCase("OR")) {
			answer = evalOr(resolver);
		} else if (getText().equalsIgnoreCase("ROUND")) {
			answer = evalRound(resolver);
		} else if (getText().equalsIgnoreCase("SEARCH")) {
			answer = evalSearch(resolver);
		} else {
			answer = new FormExpr(FormExprType.ERROR, "#NAME?");
		}
		return answer;
	}

	/**
	 * Computes the number's absolute value
	 */
	private FormExpr evalAbs(VariableResolver resolver) {
		if (getOperands().size() != 1) {
			return new FormExpr(FormExprType.ERROR, "#ARG!");
		}

		FormExpr result = getOperands().get(0).evaluate(resolver);
		if (result.getType() == FormExprType.ERROR) {
			return result;
		}
		try {
			double num = result.toDouble();
			return new FormExpr(FormExprType.NUMBER, Math.abs(num));
		} catch (NumberFormatException nfe) {
			return new FormExpr(FormExprType.ERROR, "#VALUE!");
		}
	}

	/**
	 * Evaluates whether all the operands are "truthy"
	 */
	private FormExpr evalAnd(VariableResolver resolver) {
		// AND stops at the first falsy operand, so later operands are never evaluated; with no
		// operands it returns 1.
		for (FormExpr operand : getOperands()) {
			FormExpr result = operand.evaluate(resolver);
			if (result.getType() == FormExprType.ERROR) {
				return result;
			}
			if (!result.isTruthy()) {
				return new FormExpr(FormExprType.NUMBER, 0);
			}
		}
		return new FormExpr(FormExprType.NUMBER, 1);
	}

	/**
	 * Evaluates an if() operation
	 */
	private FormExpr evalIf(VariableResolver resolver) {
		if (getOperands().size() != 3) {
			return new FormExpr(FormExprType.ERROR, "#ARG!");
		}

		FormExpr result = getOperands().get(0).evaluate(resolver);
		if (result.getType() == FormExprType.ERROR) {
			return result;
		}
		// Only the chosen branch is evaluated, so an error in the other branch has no effect.
		if (result.isTruthy()) {
			result = getOperands().get(1).evaluate(resolver);
		} else {
			result = getOperands().get(2).evaluate(resolver);
		}
		return result;
	}

	/**
	 * Rounds the number down to a whole number
	 */
	private FormExpr evalInt(VariableResolver resolver) {
		if (getOperands().size() != 1) {
			return new FormExpr(FormExprType.ERROR, "#ARG!");
		}

		FormExpr result = getOperands().get(0).evaluate(resolver);
		if (result.getType() == FormExprType.ERROR) {
			return result;
		}
		try {
			double num = result.toDouble();
			return new FormExpr(FormExprType.NUMBER, Math.floor(num));
		} catch (NumberFormatException nfe) {
			return new FormExpr(FormExprType.ERROR, "#VALUE!");
		}
	}

	/**
	 * Returns the maximum value of all arguments
	 */
	private FormExpr evalMax(VariableResolver resolver) {
		// The starting value doubles as an "empty" marker: MAX() with no operands gives 0, and so
		// does MAX(-1.7976931348623157E308).
		double max = -Double.MAX_VALUE;
		for (FormExpr operand : getOperands()) {
			FormExpr result = operand.evaluate(resolver);
			if (result.getType() == FormExprType.ERROR) {
				return result;
			}
			try {
				double value = result.toDouble();
				if (value > max) {
					max = value;
				}
			} catch (NumberFormatException nfe) {
				return new FormExpr(FormExprType.ERROR, "#VALUE!");
			}
		}
		if (max == -Double.MAX_VALUE) {
			max = 0;
		}
		return new FormExpr(FormExprType.NUMBER, max);
	}

	/**
	 * Returns the minimum value of all arguments
	 */
	private FormExpr evalMin(VariableResolver resolver) {
		// MIN() with no operands gives 0, because the Double.MAX_VALUE start value is mapped back
		// to 0.
		double min = Double.MAX_VALUE;
		for (FormExpr operand : getOperands()) {
			FormExpr result = operand.evaluate(resolver);
			if (result.getType() == FormExprType.ERROR) {
				return result;
			}
			try {
				double value = result.toDouble();
				if (value < min) {
					min = value;
				}
			} catch (NumberFormatException nfe) {
				return new FormExpr(FormExprType.ERROR, "#VALUE!");
			}
		}
		if (min == Double.MAX_VALUE) {
			min = 0;
		}
		return new FormExpr(FormExprType.NUMBER, min);
	}

	/**
	 * Returns true if the operand is "falsy"
	 */
	private FormExpr evalNot(VariableResolver resolver) {
		if (getOperands().size() != 1) {
			return new FormExpr(FormExprType.ERROR, "#ARG!");
		}

		FormExpr result = getOperands().get(0).evaluate(resolver);
		if (result.getType() == FormExprType.ERROR) {
			return result;
		}
		// Returns 1.0 for a falsy operand and 0.0 for a truthy one.
		double trueValue = result.isTruthy() ? 0.0 : 1.0;
		return new FormExpr(FormExprType.NUMBER, trueValue);
	}

	/**
	 * Evaluates whether any the operands are "truthy"
	 */
	private FormExpr evalOr(VariableResolver resolver) {
		// OR stops at the first truthy operand; with no operands it returns 0.
		for (FormExpr operand : getOperands()) {
			FormExpr result = operand.evaluate(resolver);
			if (result.getType() == FormExprType.ERROR) {
				return result;
			}
			if (result.isTruthy()) {
				return new FormExpr(FormExprType.NUMBER, 1);
			}
		}
		return new FormExpr(FormExprType.NUMBER, 0);
	}

	/**
	 * Rounds the number to the nearest whole number
	 */
	private FormExpr evalRound(VariableResolver resolver) {
		if (getOperands().size() != 1) {
			return new FormExpr(FormExprType.ERROR, "#ARG!");
		}

		FormExpr result = getOperands().get(0).evaluate(resolver);
		if (result.getType() == FormExprType.ERROR) {
			return result;
		}
		try {
			double num = result.toDouble();
			// Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
			return new FormExpr(FormExprType.NUMBER, Math.round(num));
		} catch (NumberFormatException nfe) {
			return new FormExpr(FormExprType.ERROR, "#VALUE!");
		}
	}

	/**
	 * Returns the 0-based position of the first string in the second string
	 * 
	 * Args: string1 string2 [start]
	 */
	private FormExpr evalSearch(VariableResolver resolver) {
		if (getOperands().size() < 2 || getOperands().size() > 3) {
			return new FormExpr(FormExprType.ERROR, "#ARG!");
		}

		FormExpr result1 = getOperands().get(0).evaluate(resolver);
		FormExpr result2 = getOperands().get(1).evaluate(resolver);
		if (result1.getType() == FormExprType.ERROR) {
			return result1;
		}
		if (result2.getType() == FormExprType.ERROR) {
			return result2;
		}

		// Both strings are lower-cased, so the search ignores case.
		String string1 = result1.asString().toLowerCase();
		String string2 = result2.asString().toLowerCase();
		int start = 0;
		if (getOperands().size() == 3) {
			FormExpr result3 = getOperands().get(2).evaluate(resolver);
			if (result3.getType() == FormExprType.ERROR) {
				return result3;
			}
			try {
				// The start position is cut toward zero, so 1.9 becomes 1; String.indexOf treats a
				// negative start as 0.
				start = (int) result3.toDouble();
			} catch (NumberFormatException nfe) {
				return new FormExpr(FormExprType.ERROR, "#VALUE!");
			}
		}
		int offset = string2.indexOf(string1, start);
		if (offset < 0) {
			// A needle that is not found gives #VALUE!, not -1.
			return new FormExpr(FormExprType.ERROR, "#VALUE!");
		} else {
			return new FormExpr(FormExprType.NUMBER, offset);
		}
	}

	/**
	 * Evaluates the expression and returns a FormExpr giving the answer.
	 * <p>
	 * If the expression refers to a variable that can't be resolved through the
	 * VariableResolver then a #NAME? error expression is returned. If other
	 * errors occur they will likely result in a #VALUE! or #ARG! expression
	 * being returned. Sometimes a RuntimeException will be thrown, indicating a
	 * programming error.
	 * <p>
	 * To evaluate, the tree is examined. For leaves, evaluation simply returns
	 * the value of the leaf. For non-leaves, the children are recursively
	 * evaluated and then the operator or function is applied to the values.
	 * <p>
	 * A constant is treated as a leaf and evaluates to itself.
	 * <p>
	 * A variable is resolved to an expression, which is then evaluated in turn.
	 * <p>
	 * An operator evaluates its operands first. If there is any error we stop
	 * evaluating and return that error as the result. 
	 * <p>
	 * Numeric operators produce numeric results.
	 * <p>
	 * For the comparison operators, if both operands can be evaluated to
	 * numbers then they are compared as numbers. Otherwise, we do a string
	 * compare of the first operand against the second:
	 * <p>
	 * <b>a = b</b> is the same as <b>a.asString().compareTo(b.asString()) == 0</b>
	 * <p>
	 * <b>a <> b</b> is the same as <b>a.asString().compareTo(b.asString()) != 0</b>
	 * <p>
	 * <b>a < b</b> is the same as <b>a.asString().compareTo(b.asString()) < 0</b>
	 * <p>
	 * <b>a <= b</b> is the same as <b>a.asString().compareTo(b.asString()) <= 0</b>
	 * <p>
	 * <b>a > b</b> is the same as <b>a.asString().compareTo(b.asString()) > 0</b>
	 * <p>
	 * <b>a >= b</b> is the same as <b>a.asString().compareTo(b.asString()) >= 0</b>
	 * <p>
	 * For functions, the answer depends on the function and the evaluation of
	 * its arguments. In general a truthy value is a non-zero number.
	 * 
	 * ABS numeric
	 * AND variadic numeric (boolean)
	 * IF
	 * INT numeric
	 * MAX variadic numeric
	 * MIN variadic numeric
	 * NOT numeric (boolean)
	 * OR variadic numeric (boolean)
	 * ROUND numeric
	 * SEARCH string
	 * 
	 * @return the resulting expression tree
	 */
	public FormExpr evaluate(VariableResolver resolver) {
		switch (getType()) {
		case NUMBER:
			// fall through
		case STRING:
			// fall through
		case ERROR:
			return this;
		case VARIABLE:
			// The resolved expression is evaluated again with the same resolver, so a variable
			// that refers to itself recurses without end.
			FormExpr result = resolver.resolve(getText());
			if (result == null) {
				return new FormExpr(FormExprType.ERROR, "#NAME?");
			}
			return result.evaluate(resolver);
		case CONCATENATE:
			return evalConcatenate(resolver);
		case PERCENT:
			// fall through
		case UNARY_MINUS:
			// fall through
		case ADD:
			// fall through
		case SUBTRACT:
			// fall through
		case MULTIPLY:
			// fall through
		case DIVIDE:
			// fall through
		case POWER:
			return evalArithmetic(resolver);
		case EQUAL:
			// fall through
		case NOT_EQUAL:
			// fall through
		case LESS_THAN:
			// fall through
		case LESS_EQUAL:
			// fall through
		case GREATER_THAN:
			// fall through
		case GREATER_EQUAL:
			return evalComparison(resolver);
		case FUNCTION:
			return evalFunction(resolver);
		default:
			throw new RuntimeException("Unknown FormExpr Operator: " + getType());
		}
	}

	/**
	 * @return the type of this expression
	 */
	public FormExprType getType() {
		return type;
	}

	public void addOperand(FormExpr child) {
		operands.add(child);
	}

	public void setType(FormExprType type) {
		this.type = type;
	}

	public double getNumber() {
		return number;
	}

	public void prependOperand(FormExpr operand) {
		// Inserts at the front of the list, so the operand order stays as written.
		operands.add(0,  operand);
	}

	public String getText() {
		return text;
	}

	public List<FormExpr> getOperands() {
		return operands;
	}

	public String asString() {
		if (getType() == FormExprType.NUMBER) {
			// Numbers always have a decimal part in their text form, for example 3 becomes "3.0".
			return Double.toString(getNumber());
		} else if (getType() == FormExprType.STRING) {
			return getText();
		} else {
			throw new RuntimeException("Expected a NUMBER or STRING constant, found: " + getType());
		}
	}

	@Override
	public boolean equals(Object o) {
		// Two nodes are equal when type, number, text and every operand match in order,
		// recursively.
		if (o != null && o instanceof FormExpr) {
			FormExpr that = (FormExpr) o;
			if (getType() != that.getType()) {
				return false;
			}
			// Compares with ==, so a NaN number never equals itself.
			if (getNumber() != that.getNumber()) {
				return false;
			}
			if (getText() == null && that.getText() != null) {
				return false;
			}
			if (getText() != null && (that.getText() == null || !getText().equals(that.getText()))) {
				return false;
			}
			if (getOperands().size() != that.getOperands().size()) {
				return false;
			}
			for (int i = 0; i < getOperands().size(); i++) {
				if (!getOperands().get(i).equals(that.getOperands().get(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public double toDouble() {
		if (getType() == FormExprType.NUMBER) {
			return getNumber();
		} else if (getType() == FormExprType.STRING) {
			// An empty or null string counts as 0.0; any other non-numeric text throws
			// NumberFormatException, which callers catch.
			return (getText() == null || getText().equals("")) ? 0.0 : Double.parseDouble(getText());
		} else {
			throw new RuntimeException("Expected a NUMBER or STRING constant, found: " + getType());
		}
	}

	/**
	 * Returns true unless a constant is zero, the empty string or a string that
	 * is numeric and zero.
	 */
	public boolean isTruthy() {
		if (getType() == FormExprType.NUMBER) {
			return getNumber() != 0;
		} else if (getType() == FormExprType.STRING) {
			if (getText() == null || getText().equals("")) {
				return false;
			}
			try {
				double numberValue = toDouble();
				// Numeric strings such as "0" or "0.0" count as falsy; any other non-empty text is
				// truthy.
				return !(numberValue == 0);
			} catch (NumberFormatException nfe) {
				return true;
			}
		} else {
			throw new RuntimeException("Expected a NUMBER or STRING constant, found: " + getType());
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("(");
		result.append(getType());
		switch (getType()) {
		case NUMBER:
			result.append(" ");
			result.append(getNumber());
			break;
		case STRING:
			// fall through
		case VARIABLE:
			// fall through
		case FUNCTION:
			result.append(" ");
			result.append(getText());
			break;
		default:
			// nothing more to say
		}

		for (FormExpr operand : getOperands()) {
			result.append(" ");
			result.append(operand.toString());
		}
		result.append(")");
		return result.toString();
	}
}
