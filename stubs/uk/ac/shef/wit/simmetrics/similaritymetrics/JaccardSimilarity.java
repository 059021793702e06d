/*
 * Stand-in for SimMetrics 1.6 uk.ac.shef.wit.simmetrics.similaritymetrics.JaccardSimilarity (not served): Jaccard index over whitespace tokens,
 * handed on to simmetrics-core 4.1.1 StringMetrics.jaccard().
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.simmetrics.StringMetric;
import org.simmetrics.metrics.StringMetrics;

public class JaccardSimilarity extends AbstractStringMetric {
	@Override
	protected StringMetric createMetric() {
		return StringMetrics.jaccard();
	}
}
