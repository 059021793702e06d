/*
 * Stand-in for SimMetrics 1.6 uk.ac.shef.wit.simmetrics.similaritymetrics.DiceSimilarity (not served): Dice coefficient over whitespace tokens,
 * handed on to simmetrics-core 4.1.1 StringMetrics.dice().
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.simmetrics.StringMetric;
import org.simmetrics.metrics.StringMetrics;

public class DiceSimilarity extends AbstractStringMetric {
	@Override
	protected StringMetric createMetric() {
		return StringMetrics.dice();
	}
}
