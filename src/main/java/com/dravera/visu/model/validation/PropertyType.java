/*
 * Value types for ExpressionValidator properties, each choosing how its value is bound.
 */
package com.dravera.visu.model.validation;

enum PropertyType {
    STRING, BOOL, NUMBER
}
