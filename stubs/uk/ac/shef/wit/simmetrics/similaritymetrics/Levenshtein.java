/*
 * Stand-in for SimMetrics 1.6 uk.ac.shef.wit.simmetrics.similaritymetrics.Levenshtein (not served): edit distance similarity,
 * handed on to simmetrics-core 4.1.1 StringMetrics.levenshtein().
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.simmetrics.StringMetric;
import org.simmetrics.metrics.StringMetrics;

public class Levenshtein extends AbstractStringMetric {
	@Override
	protected StringMetric createMetric() {
		return StringMetrics.levenshtein();
	}
}
