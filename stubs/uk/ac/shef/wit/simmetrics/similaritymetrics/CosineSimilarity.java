/*
 * Stand-in for SimMetrics 1.6 uk.ac.shef.wit.simmetrics.similaritymetrics.CosineSimilarity (not served): cosine similarity over whitespace tokens,
 * handed on to simmetrics-core 4.1.1 StringMetrics.cosineSimilarity().
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.simmetrics.StringMetric;
import org.simmetrics.metrics.StringMetrics;

public class CosineSimilarity extends AbstractStringMetric {
	@Override
	protected StringMetric createMetric() {
		return StringMetrics.cosineSimilarity();
	}
}
