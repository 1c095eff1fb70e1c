package com.dalralia.android.common.adl.ui.input;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class FormExprParserTest {

	private final Map<String, FormExpr> fields = new HashMap<String, FormExpr>();

	private FormExpr eval(String expr) throws Exception {
		return new FormExprParser().parse(expr).evaluate(new VariableResolver() {
			@Override
			public FormExpr resolve(String variable) {
				// Lookups lower-case the name, so "Qty" and "qty" both resolve. Keys in fields
				// must be stored in lower case.
				return fields.get(variable.toLowerCase());
			}
		});
	}

	private double number(String expr) throws Exception {
		return eval(expr).getNumber();
	}

	private String text(String expr) throws Exception {
		return eval(expr).getText();
	}

	@Test
	public void arithmeticFollowsPrecedence() throws Exception {
		assertEquals(14, number("2+3*4"), 0);
		assertEquals(20, number("(2+3)*4"), 0);
		assertEquals(1, number("-1+2"), 0);
		// A minus right after an operator is unary: 2^3 is 8, and 8 * -1 is -8.
		assertEquals(-8, number("2^3*-1"), 0);
		// A trailing % divides by 100.
		assertEquals(0.5, number("50%"), 0);
	}

	@Test
	public void functionsComparisonsAndConcatenation() throws Exception {
		fields.put("qty", new FormExpr(FormExprType.NUMBER, 3));
		fields.put("name", new FormExpr(FormExprType.STRING, "Ann"));
		assertEquals("many", text("IF(Qty>2,\"many\",\"few\")"));
		assertEquals("Hi Ann", text("\"Hi \"&Name"));
		assertEquals("Ann!", text("IF(qty>=3, (name & \"!\"), \"\")"));
		// ROUND(5.6) is 6, so the maximum of 3, 5 and 6 is 6.
		assertEquals(6, number("MAX(qty, 5, ROUND(5.6))"), 0);
	}

	@Test
	public void errorsBecomeErrorValues() throws Exception {
		assertEquals("#DIV/0!", text("1/0"));
		// An unknown name resolves to null, which the evaluation turns into #NAME? rather than an
		// exception.
		assertEquals("#NAME?", text("nosuchfield+1"));
	}
}
