package cascading.solusi247.transform.math;

import static org.junit.Assert.assertEquals;

import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.solusi247.transform.HGridLabel;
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
		tra.addTransformation(new Calculation(new HGridLabel("Calculation((UNIT*UNIT_PRICE))")), new int[] {}, new int[] { 0 }, "*(UNIT_PRICE UNIT)");
		tra.addTransformation(new Calculation(new HGridLabel("Calculation((UNIT_PRICE-UNIT))")), new int[] {}, new int[] { 1 }, "-(UNIT UNIT_PRICE)");
		Pipe pipe = new Each(new Pipe("in"), in, tra, Fields.ALL);

		assertEquals(Arrays.asList("20\t1500\t30000.0\t1480.0", "5\t1000\t5000.0\t995.0"),
				Flows.run(tmp.getRoot(), pipe, in, "20\t1500", "5\t1000"));
	}
}
