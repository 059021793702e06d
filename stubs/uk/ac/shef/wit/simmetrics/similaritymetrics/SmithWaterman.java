/*
 * Stand-in for SimMetrics 1.6 uk.ac.shef.wit.simmetrics.similaritymetrics.SmithWaterman (not served): local alignment similarity (Gotoh's form with its default costs),
 * handed on to simmetrics-core 4.1.1 StringMetrics.smithWatermanGotoh().
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.simmetrics.StringMetric;
import org.simmetrics.metrics.StringMetrics;

public class SmithWaterman extends AbstractStringMetric {
	@Override
	protected StringMetric createMetric() {
		return StringMetrics.smithWatermanGotoh();
	}
}
