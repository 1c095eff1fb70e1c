/*
 * Token reads one lexeme of an expression string starting at a given index. read looks at the
 * first character and hands off to readName, readNumber, readString or readOperator. Each of these
 * sets type plus text, number or op, then returns the index just past the lexeme, so a caller can
 * loop by feeding that index back in. readName and readNumber take their substring from the
 * startIndex field that read stores, so they rely on read having set it. setType and setOp let a
 * later pass reclassify a token after it is read.
 */
package com.dalralia.android.common.adl.ui.input;

import java.text.ParseException;

/**
 * A token read from an expression string.
 *
 */
class Token {
	/**
	 * Stays UNDEFINED until one of the read methods completes.
	 */
	private TokenType type = TokenType.UNDEFINED;
	private FormExprType op;		
	private double number;
	private String text;
	private int startIndex;
	
	
	private int readName(String expr, int index){
		// Digits and dot may continue a name even though read only starts one on a letter or
		// underscore, so "a.b1" is one NAME token.
		while (index < expr.length() && "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_.".indexOf(expr.charAt(index)) >= 0) 
			index++;
		type = TokenType.NAME;
		text = expr.substring(startIndex, index);
		return index;
	}
	
	/**
	 * Creates a new instance.
	 */
	public Token() {
	}
	

	/**
	 * Calls charAt on startIndex without a bounds check, so the caller must pass an index below
	 * expr.length().
	 */
	public int read(String expr, int startIndex) throws ParseException {
		int ret = 0;		
		this.startIndex = startIndex;
		char c = expr.charAt(startIndex);
		
		// variable name
		if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_".indexOf(c) >= 0) {
			ret = readName(expr, startIndex);
		}
		// number
		else if ("0123456789".indexOf(c) >= 0 || c == '.') {
			ret = readNumber(expr, startIndex);
		}
		// string
		else if (c == '\'') {
			//single quote 
			ret = readString(expr, startIndex);
		}
		else if (c == '"') {
			//double quote
			ret = readString(expr, startIndex);
		}
		//operator
		else if ("^*/+-&%<>=(),".indexOf(c) >= 0) {
			ret = readOperator(expr, startIndex);
		}
		else {
			throw new ParseException(
					"Invalid character at position "+startIndex+
					" for expression: "+expr, startIndex);
		}
		return ret;
	}

	
	public TokenType getType() {
		return type;
	}
	
	public void setOp(FormExprType op) {
		this.op = op;		
	}

	public void setType(TokenType type) {
		this.type = type;		
	}

	public int readNumber(String expr, int index) 
		throws ParseException {
		while (index < expr.length() && "0123456789".indexOf(expr.charAt(index)) >= 0) {
			index++;
		}
		
		// Only one dot is taken, so "1.2.3" ends this token at the second dot and leaves ".3" for
		// the next read.
		if (index < expr.length() && expr.charAt(index) == '.') {
			index++;
			while (index < expr.length() && "0123456789".indexOf(expr.charAt(index)) >= 0) {
				index++;					
			}
		}
		
		if (startIndex == index + 1 && expr.charAt(startIndex) == '.') {
			throw new ParseException("Invalid character at position "+index+
					" for expression: "+expr, index);
		}
		String num = expr.substring(startIndex, index);
		try {
			// A lone "." reaches here and fails to parse, which becomes a ParseException; "3."
			// parses as 3.0.
			number = Double.parseDouble(num);
		}
		catch (NumberFormatException e) {
			throw new ParseException("Unable to parse number at position "+
					index+
					" for expression: "+expr, index);
		}	
		type = TokenType.NUMBER;	
		return index;
	}
	
	public FormExprType getOp() {
		return op;
	}

	public double getNumber() {
		return number;
	}
	
	public int readString(String expr, int index) 
		throws ParseException {
		StringBuilder sb = new StringBuilder();
		// The opening quote character also closes the string, and a doubled quote inside stands
		// for one literal quote: 'it''s' yields it's.
		char quoteChar = expr.charAt(index);
		index++;
		while (index < expr.length()) {
			char c = expr.charAt(index);
			if (c != quoteChar) {
				sb.append(c);
				index++;
			}
			else if (index + 1 < expr.length() && expr.charAt(index+1) == quoteChar) {
				// escaped quote
				sb.append(quoteChar);
				index += 2;
			}
			else {
				break;
			}
		}		
		// The loop only ends before the end of the string through the break on a closing quote, so
		// running out of input means the quote was never closed.
		if (index >= expr.length())
			throw new ParseException("Missing closing quote for string in expression: "+expr, index-1);
		// Steps past the closing quote so that it is not read again.
		index++;
		type = TokenType.STRING;
		text = sb.toString();
		return index;
	}

	/**
	 * This parses characters from the source string to form an operator token.
	 * 	
	 * @param expr the string being parsed
	 * @param index the current position in the {@code expr}.  This is the position of the operator
	 * @return position after the read
	 * @throws ParseException thrown if the operator is not valid
	 */
	public int readOperator(String expr, int index) 
		throws ParseException {
		// a simple operator
		char c = expr.charAt(index);
		// A space never matches a second operator character, so at the end of the string only the
		// single-character form is chosen.
		char peekc = ' ';
		if (index+1 < expr.length())
			peekc = expr.charAt(index+1);
		switch (c) {
		case '^':
			op = FormExprType.POWER;
			break;
	
		case '*':
			op = FormExprType.MULTIPLY;
			break;
	
		case '/':
			op = FormExprType.DIVIDE;
			break;
	
		case '+':
			op = FormExprType.ADD;
			break;
	
		case '-':
			op = FormExprType.SUBTRACT;
			break;
	
		case '&':
			op = FormExprType.CONCATENATE;
			break;
	
		case '%':
			op = FormExprType.PERCENT;
			break;
	
		case '<':
			// Two-character operators advance index once here; the final index + 1 then skips both
			// characters, for example "<=" returns start + 2.
			if (peekc == '>') {
				op = FormExprType.NOT_EQUAL;
				index++;
			}
			else if (peekc == '=') {
				op = FormExprType.LESS_EQUAL;
				index++;
			}
			else {
				op = FormExprType.LESS_THAN;
			}
			break;
	
		case '=':
			op = FormExprType.EQUAL;
			break;
		
		case '>':
			if (peekc == '=') {
				op = FormExprType.GREATER_EQUAL;
				index++;
			}
			else {
				op = FormExprType.GREATER_THAN;
			}
			break;
			
		case '(':
			op = FormExprType.PARSER_LEFT_PAREN;
			break;
					
		case ')':
			op = FormExprType.PARSER_RIGHT_PAREN;
			break;
			
		case ',':
			op = FormExprType.PARSER_COMMA;
			break;
					
		// read only passes characters from its operator set, so this branch is reached only
		// through direct calls.
		default:
			throw new ParseException("Invalid character at position "+
					index+
					" for expression: "+expr, index);
		}
		this.type = TokenType.OPERATOR;
		return index + 1;
	}
	
	/**
	 * Returns value of the token.
	 */
	public String getText() {
		return text;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Token(");
		sb.append("type="+type);
		sb.append(", op="+op);	
		sb.append(", number="+number);	
		sb.append(", string="+text);	
		sb.append(", startIndex="+startIndex);	
		sb.append(")");
		return sb.toString();		
	}

}
