package com.dravera.visu.model.model.licensing;

/**
 * Enum for actions that can change the Ledger.
 *
 */
public enum LedgerEntryType {
   /**
    * Added Amount of PAS to the ledger.
    */
   PAS_UNITS_CREDIT;

}
