/*
 * A three-way result: success, failure, or partial success.
 */
package com.dravera.visu.logic.enums;

public enum Outcome {
    SUCCESS, FAILURE, PARTIAL;
}
