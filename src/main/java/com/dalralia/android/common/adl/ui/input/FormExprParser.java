package com.dalralia.android.common.adl.ui.input;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Parser for the form display expressions.
 *
 */
public class FormExprParser {
	private LinkedList<FormExpr> exprs = new LinkedList<FormExpr>();
	private LinkedList<FormExprType> ops = new LinkedList<FormExprType>();

	/**
	 * Executes operator or manipulates expressions based on the current operator symbol.
	 * The algorithm for this comes from a modified version of the Shunting-Yard Algorithm
	 * that builds a tree rather than Reverse Polish Notation.
	 * 
	 * @param op the token representing the operator being processed
	 */
	private void processOperator(FormExprType op) throws ParseException {
		switch (op) {
		case  PARSER_COMMA:	
			while (!ops.isEmpty() && ops.getLast() != FormExprType.PARSER_LEFT_PAREN)
				applyOperator(ops.removeLast());
			// After draining to the nearest left parenthesis, a comma is only legal inside a
			// function call, so at least that parenthesis and the PARSER_OPEN_FUNCTION beneath it
			// must remain on the operator stack.
			if (ops.size() < 2 || ops.getLast() != FormExprType.PARSER_LEFT_PAREN) {
				throw new ParseException("Misplaced comma or mismatched parenthesis", 0);
			}
			{
				// The finished argument is moved into the open function node just below it, so
				// after each comma the open function is again the last expression.
				FormExpr operand = exprs.removeLast();
				FormExpr function = exprs.getLast();
				if (function.getType() != FormExprType.PARSER_OPEN_FUNCTION) {
					throw new ParseException("Malformed function expression", 0);
				}
				function.addOperand(operand);
			}
			break;

		case  PARSER_LEFT_PAREN:
			ops.addLast(op);
			break;

		case  PARSER_RIGHT_PAREN: {
			while (!ops.isEmpty() && ops.getLast() != FormExprType.PARSER_LEFT_PAREN) 
				applyOperator(ops.removeLast());
			if (ops.isEmpty()) 
				throw new ParseException("Mismatched parenthesis", 0);

			//check for function key special handling
			ops.removeLast();
			// With the parenthesis popped, a PARSER_OPEN_FUNCTION beneath it means this
			// parenthesis closed a function call rather than plain grouping.
			if (!ops.isEmpty() && 
					ops.getLast() == FormExprType.PARSER_OPEN_FUNCTION) {
				FormExpr function = exprs.getLast();
				// If the last expression is still the open function, the call was empty, as in
				// "f()", or its last argument was already attached; otherwise the last expression
				// is the final argument.
				if (function.getType() != FormExprType.PARSER_OPEN_FUNCTION) {
					FormExpr operand = exprs.removeLast();
					function = exprs.getLast();
					if (function.getType() != FormExprType.PARSER_OPEN_FUNCTION) {
						throw new ParseException("Malformed function expression", 0);
					}
					function.addOperand(operand);
				}
				// Retyping to FUNCTION closes the call, so a later comma or right parenthesis no
				// longer attaches operands to this node.
				function.setType(FormExprType.FUNCTION);
				ops.removeLast();
			}
		}
		break;

		// Unary minus is pushed without popping anything, so "--x" nests; its precedence of 6
		// means any following binary operator applies it first.
		case  UNARY_MINUS:
			ops.addLast(op);
			break;

		default: // binary operators
			int prec = precedence(op);
			// Using <= makes equal precedence left associative, so "a-b-c" groups as "(a-b)-c";
			// this also applies to POWER, so "2^3^2" is "(2^3)^2".
			while (!ops.isEmpty() && prec <= precedence(ops.getLast()))
				applyOperator(ops.removeLast());
			ops.addLast(op);
			break;
		}			
	}

	/**
	 * Executes expression token or operator token.
	 * 
	 * @param token expression or operator token
	 */
	private void processToken(Token token) throws ParseException {
		switch (token.getType()) {
		case NUMBER:
			exprs.add(new FormExpr(FormExprType.NUMBER, token.getNumber()));				
			break;

		case STRING:
			exprs.add(new FormExpr(FormExprType.STRING, token.getText()));				
			break;

		case OPERATOR:
			processOperator(token.getOp());
			break;

		case NAME:
			exprs.add(new FormExpr(FormExprType.VARIABLE, token.getText()));
			break;

		case FUNCTION_NAME:
			// The function is tracked on both stacks: the operator marks where its arguments end
			// and the expression node gathers the operands.
			ops.add(FormExprType.PARSER_OPEN_FUNCTION);				
			exprs.add(new FormExpr(FormExprType.PARSER_OPEN_FUNCTION, 
					token.getText()));
			break;

		default:
			throw new ParseException("Unknown token type " + 
					token.getType(), 0);
		}
	}

	/**
	 * Marks names followed by a left parenthesis as function names and
	 * subtractions without a left operand as unary minus.
	 * 
	 * @param tokens the tokens read from the expression string
	 */
	private void resolveOperators(List<Token> tokens) {
		Iterator<Token> it = tokens.iterator();
		Token lastToken = null;
		if (it.hasNext()) {
			Token token = it.next();

			while (token != null) {
				Token nextToken = null;
				if (it.hasNext()) {
					nextToken = it.next();
				}
				// A name directly followed by "(" is a call, so "f(x)" is a function while "f (x)"
				// is also a function because whitespace produces no token.
				if (token.getType() == TokenType.NAME &&
						nextToken != null && 
						nextToken.getType() == TokenType.OPERATOR &&
						nextToken.getOp() == FormExprType.PARSER_LEFT_PAREN) {
					token.setType(TokenType.FUNCTION_NAME);			
				} else if (token.getType() == TokenType.OPERATOR &&
						token.getOp() == FormExprType.SUBTRACT &&
						(lastToken == null || 
						 (lastToken.getType() == TokenType.OPERATOR &&
						  lastToken.getOp() != FormExprType.PARSER_RIGHT_PAREN &&
						  lastToken.getOp() != FormExprType.PERCENT)
						 )
						) {
					token.setOp(FormExprType.UNARY_MINUS);
				}
				lastToken = token;
				token = nextToken;
			}
		}
	}

	/**
	 * Reads source string and populates list of expression and operator tokens.
	 * 
	 * @param expr the string to be parsed
	 * @return List of tokens that need to be processed.
	 * @throws ParseException when an invalid character is encountered
	 */
	private List<Token> tokenize(String expr) throws ParseException {
		List<Token> ret = new ArrayList<Token>();
		int i = 0;		
		while (i < expr.length()) {
			// skipping whitespace
			while (i < expr.length() && " \t\r\n".indexOf(expr.charAt(i)) >= 0) 
				i++;
			if (i < expr.length()) {
				Token token = new Token();
				i = token.read(expr, i);
				ret.add(token);
			}
		}
		return ret;
	}	

	/**
	 * Applies the operator to the last expressions on the expression stack
	 * and pushes the result onto it.
	 * Throws a ParseException if there are not enough 
	 * elements on the expression stack.  
	 * 
	 * @param operator operator to apply to the last expressions
	 */
	private void applyOperator(FormExprType operator) 
	throws ParseException  {
		FormExpr expr;
		expr = new FormExpr(operator);
		// FUNCTION takes no operands here because its arguments are already attached through
		// addOperand.
		if (operator != FormExprType.FUNCTION) {
			int a = arity(operator);

			if (a > exprs.size()) {
				throw new ParseException("Wrong number of arguments for operation " + operator, 0);
			}
			// Operands are popped last first and prepended, so "a-b" keeps a as the first operand.
			for (int i = 0; i < a; i++) 
				expr.prependOperand(exprs.removeLast());
		}
		exprs.addLast(expr);
	}	

	/**
	 * Returns precedence as an integer.
	 * 
	 * @param operator the operator token to be evaluated
	 * @return the precedence of the operator token, with higher number have higher precedence
	 */
	private int precedence (FormExprType operator) {
		switch (operator) {
		case PERCENT:
			// Percent binds tightest, so "2*50%" applies percent to 50 before multiplying.
			return 5;

		case POWER:
			return 4;

		case MULTIPLY:
		case DIVIDE:
			return 3;

		case ADD:
		case SUBTRACT:
			return 2;

		case EQUAL:
		case LESS_THAN:
		case GREATER_THAN:
		case LESS_EQUAL:
		case NOT_EQUAL:
		case GREATER_EQUAL:
			return 1;

		case UNARY_MINUS:
			return 6;

		case PARSER_LEFT_PAREN:
		case PARSER_OPEN_FUNCTION:
			// Below every operator, so no binary operator pops them.
			return -1;

		default:
			// CONCATENATE: "&" binds more loosely than comparisons.
			return 0;
		}
	}

	/**
	 * Returns the number of operands accepted for this current operator.
	 * 
	 * @param operator the operator token to be evaluated
	 * @return the number of operands accepted for this current operator.
	 */
	private int arity(FormExprType operator) {
		switch (operator) {
		case UNARY_MINUS:
		case PERCENT:
			return 1;

		case CONCATENATE:
		case POWER:
		case MULTIPLY:
		case DIVIDE:
		case ADD:
		case SUBTRACT:
		case EQUAL:
		case LESS_THAN:
		case GREATER_THAN:
		case LESS_EQUAL:
		case NOT_EQUAL:
		case GREATER_EQUAL:
			return 2;

		default:
			return 0;
		}		
	}

	/**
	 * This parses source string and returns FormExpr.
	 *  
	 * @param expr the string to be parsed
	 * @return the parsed expression or {@code null} if the 
	 * string contains nothing but whitespace
	 * @throws ParseException if there is an error during parsing
	 */
	public FormExpr parse(String expr) throws ParseException {
		// The stacks are fields, so they are reset to let one parser be reused; concurrent calls
		// on the same instance would share them.
		exprs.clear();
		ops.clear();
		List<Token> tokens = tokenize(expr);

		if (tokens.size() == 0) 
			return null;

		resolveOperators(tokens);
		for (Token token: tokens) {					
			processToken(token);
		}

		// apply each operator remaining on the operator stack
		while (!ops.isEmpty()) {
			applyOperator(ops.removeLast());
		}

		// Leftovers such as "1 2" leave two expressions, and an unclosed "f(1" leaves the open
		// function, so both are rejected here.
		if (exprs.size() != 1)
			throw new ParseException("Invalid expression: "+expr, 0);
		return exprs.removeLast();
	}	

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("FormExprParser(exprs=[");
		boolean first = true;
		for (FormExpr expr: exprs) {
			if (!first) 
				sb.append(", ");
			sb.append(expr.toString());	
			first = false;
		}	
		sb.append("], ops=[");
		first = true;
		for (FormExprType op: ops) {
			if (!first) 
				sb.append(", ");
			sb.append(op);	
			first = false;
		}	
		sb.append("])");
		return sb.toString();		
	} 
}
