/*
 * Declares an empty package-private class with no members.
 */
package com.dravera.visu.model.model.migrators.v2;

class ComponentTypeOrdinalMap {
}
