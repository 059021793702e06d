package com.solusi247.matcher;

import java.io.Serializable;

/**
 * A similarity measure that MatcherJoin applies to one field of the left tuple and one field of
 * the right tuple. getSimilarity scores two strings from 0 to 1; the weight counts it in the
 * weighted score, and the parameter is read by measures that need a setting in prepare.
 */
public abstract class Similarity implements Serializable {
	private int firstTupleIndex;
	private int secondTupleIndex;
	private double weight;
	private String parameter;
	private String fromField;
	private String toField;

	public abstract double getSimilarity(String first, String second);

	/**
	 * Called by MatcherJoin once every property is set; does nothing unless a measure overrides it.
	 */
	public void prepare() {
	}

	public int getFirstTupleIndex() {
		return firstTupleIndex;
	}

	public void setFirstTupleIndex(int firstTupleIndex) {
		this.firstTupleIndex = firstTupleIndex;
	}

	public int getSecondTupleIndex() {
		return secondTupleIndex;
	}

	public void setSecondTupleIndex(int secondTupleIndex) {
		this.secondTupleIndex = secondTupleIndex;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public void setFromField(String fromField) {
		this.fromField = fromField;
	}

	public void setToField(String toField) {
		this.toField = toField;
	}
}
