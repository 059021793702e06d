/*
 * Stand-in for SimMetrics 1.6 uk.ac.shef.wit.simmetrics.similaritymetrics.JaroWinkler (not served): Jaro-Winkler similarity,
 * handed on to simmetrics-core 4.1.1 StringMetrics.jaroWinkler().
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.simmetrics.StringMetric;
import org.simmetrics.metrics.StringMetrics;

public class JaroWinkler extends AbstractStringMetric {
	@Override
	protected StringMetric createMetric() {
		return StringMetrics.jaroWinkler();
	}
}
