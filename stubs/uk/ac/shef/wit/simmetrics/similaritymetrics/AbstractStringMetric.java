/*
 * Stand-in for SimMetrics 1.6 uk.ac.shef.wit.simmetrics.similaritymetrics.AbstractStringMetric, the
 * base of the metrics below (SimMetrics 1.6 is not served). getSimilarity hands on to a
 * simmetrics-core 4.1.1 metric, built on first use and kept out of serialisation.
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.simmetrics.StringMetric;

import java.io.Serializable;

public abstract class AbstractStringMetric implements Serializable {
	private transient StringMetric metric;

	/** The simmetrics-core metric that does the work. */
	protected abstract StringMetric createMetric();

	public float getSimilarity(String first, String second) {
		if (metric == null) {
			metric = createMetric();
		}
		return metric.compare(first, second);
	}
}
