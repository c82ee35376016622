package com.dravera.visu.model.enums;

/**
 * Synchronization status of a dataset against its linked data block element.
 */
public enum SyncState {
  /**
   * No field of the dataset is bound.
   */
  NOT_CONFIGURED,

  /**
   * The dataset is up to date.
   */
  SYNCED,

  /**
   * The dataset needs an update.
   */
  UPDATE,

  /**
   * Linked element could not be found in the data block.
   */
  MISSING,

  /**
   * The linked element in the data block is the wrong kind.
   */
  CORRUPTED,

  /**
   * Synchronization of the dataset failed.
   */
  FAILED,

  /**
   * Critical project changes, the dataset is about to be updated.
   */
  UPDATING,

  /**
   * We do not handle 0..1:N associations yet
   */
  AMBIGUOUS_MULTI_1131,
}
