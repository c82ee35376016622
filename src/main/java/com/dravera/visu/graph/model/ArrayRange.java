package com.dravera.visu.graph.model;

/**
 * In PLC terms, a range for an array index
 */
public class ArrayRange {

	private long min;

	private long max;

	private String cachedDisplayName;

	public ArrayRange() {
	}

	/**
	 * @return the min
	 */
	public long getMin() {
		return min;
	}

	/**
	 * @param min the min to set
	 */
	public void setMin(long min) {
		// Clearing the cache forces getDisplayName to rebuild with the new bounds on its next
		// call.
		this.cachedDisplayName = null;
		this.min = min;
	}

	/**
	 * @return the max
	 */
	public long getMax() {
		return max;
	}

	/**
	 * @param max the max to set
	 */
	public void setMax(long max) {
		this.cachedDisplayName = null;
		this.max = max;
	}

	/**
	 * Return the display name as [min...max]
	 * 
	 * @return the display name
	 */
	public String getDisplayName() {
		/*
		 *  because this method will be called more than once, 
		 *  we can cache the display name
		 * */
		if (cachedDisplayName == null) {
			// Built once and kept until min or max changes, e.g. min 0 and max 9 give "[0...9]".
			cachedDisplayName = new StringBuilder().append('[').append(min).append("...").append(max)
					.append(']').toString();
		}
		return cachedDisplayName;
	}

}
