package com.dravera.visu.model.model.licensing;

import java.util.Comparator;

/**
 * Comparator to sort {@code LedgerEntry} objects by timestamp.
 */
class LedgerEntryComparator implements Comparator {

   final Ledger ledger;


   LedgerEntryComparator(Ledger ledger) {
      this.ledger = ledger;
   }

   /**
    * Returns an int to compare them by timestamp.
    *
    * @param entry1
    *           LedgerEntry 1 to compare
    * @param entry2
    *           LedgerEntry 2 to compare
    * @return an int to compare them by timestamp.
    */
   public int compareByTimestamp(LedgerEntry entry1, LedgerEntry entry2) {
      // Comparing the Date objects orders entries by epoch milliseconds, oldest first. Equal
      // timestamps compare as 0.
      return entry1.getTimestamp().compareTo(entry2.getTimestamp());
   }

   @Override
   public int compare(Object o1, Object o2) {
      // Because the Comparator is raw, a non-LedgerEntry argument fails with a ClassCastException.
      return compareByTimestamp((LedgerEntry) o1, (LedgerEntry) o2);
   }
}
