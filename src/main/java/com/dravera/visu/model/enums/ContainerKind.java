/*
 * Lists three container kinds: simple, table and master.
 */
package com.dravera.visu.model.enums;

public enum ContainerKind {
  SIMPLE, TABLE, MASTER
}
