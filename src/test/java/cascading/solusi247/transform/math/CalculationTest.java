/*
 * Runs arithmetic steps inside a Cascading flow and compares the tab-joined text rows the flow
 * writes. Each test builds a Transformation247, either directly or through Steps.of, and adds
 * steps that read input columns and write numbered output slots. The first test gives each of two
 * Calculation steps an expression parameter. The second checks single steps and a Calculation
 * chained into AddingByDouble through setNextTransform. The third puts eight arithmetic steps in
 * one row and then feeds a number that does not parse.
 */
package cascading.solusi247.transform.math;

import static org.junit.Assert.assertEquals;

import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Steps;
import cascading.solusi247.transform.Transformation247;
import cascading.tuple.Fields;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CalculationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void evaluatesTheParameterOverTheRowInAFlow() throws Exception {
		Fields in = new Fields("UNIT", "UNIT_PRICE");
		Transformation247 tra = new Transformation247(new Fields("TOTAL_PRICE", "DIFF"), new byte[] { 0, 0 }, new byte[] { 0, 0 });
		// No input indexes are given; the step writes output slot 0 and its expression is the last
		// argument. For row "20\t1500" it gives 20*1500 = 30000.0.
		tra.addTransformation(new Calculation(new HGridLabel("Calculation((UNIT*UNIT_PRICE))")), new int[] {}, new int[] { 0 }, "*(UNIT_PRICE UNIT)");
		// Slot 1 for row "20\t1500" is 1500-20 = 1480.0, and for "5\t1000" it is 1000-5 = 995.0.
		tra.addTransformation(new Calculation(new HGridLabel("Calculation((UNIT_PRICE-UNIT))")), new int[] {}, new int[] { 1 }, "-(UNIT UNIT_PRICE)");
		// Fields.ALL keeps the input columns, so each output line is UNIT, UNIT_PRICE,
		// TOTAL_PRICE, DIFF.
		Pipe pipe = new Each(new Pipe("in"), in, tra, Fields.ALL);

		assertEquals(Arrays.asList("20\t1500\t30000.0\t1480.0", "5\t1000\t5000.0\t995.0"),
				Flows.run(tmp.getRoot(), pipe, in, "20\t1500", "5\t1000"));
	}

	/** A log node takes its one argument, also ahead of an adding step; a string-typed (code 9) subtraction gives a number. */
	@Test
	public void logOfAColumnAndSubtractionOfStrings() throws Exception {
		HGridLabel l = new HGridLabel("math");
		Calculation chained = new Calculation(l);
		AddingByDouble plusOne = new AddingByDouble(l);
		plusOne.setParameter("1");
		// The chained Calculation hands its result to AddingByDouble. Input "1" gives log(1) = 0,
		// plus the parameter 1, which is 1.0.
		chained.setNextTransform(plusOne);
		Steps.check(tmp.getRoot(), new Object[][] { { new Calculation(l), "#(in0)", "8", String.valueOf(Math.log(8)) },
				{ chained, "#(in1)", "1", "1.0" },
				{ new Substracting(l), "", "5\t2", "3.0", (byte) 9 } });
	}

	/** With a reject stream, a row whose number does not parse fails the step and is not emitted. */
	@Test
	public void arithmeticStepsInOneRowAndAMalformedNumber() throws Exception {
		HGridLabel l = new HGridLabel("math");
		// Each binary step reads columns A and B, while Round and Abs read only column 0.
		int[] ab = { 0, 1 };
		Transformation247 t = Steps.of(new Object[][] { { new Adding(l), "", ab }, { new Substracting(l), "", ab },
				{ new Multiplying(l), "", ab }, { new Dividing(l), "", ab }, { new MaxValue(l), "", ab },
				{ new MinValue(l), "", ab }, { new Round(l), "", 0 }, { new Abs(l), "", 0 } });
		t.setSplitted(true);
		// Row "-2.5\t4" gives 1.5, -6.5, -10.0, -0.625, max 4, min -2.5, round(-2.5) = -2 and abs
		// 2.5. The row "7\t4,0" has an unparsable number, so only one line comes out.
		assertEquals(Arrays.asList("1.5\t-6.5\t-10.0\t-0.625\t4\t-2.5\t-2\t2.5"),
				Steps.run(tmp.getRoot(), new Fields("A", "B"), t, "-2.5\t4", "7\t4,0"));
	}
}
