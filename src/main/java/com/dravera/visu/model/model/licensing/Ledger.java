package com.dravera.visu.model.model.licensing;

import com.dravera.visu.model.model.LicenseInfo;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Ledger to keep track of licensing steps like adding PAS credit to the local
 * server.
 */
public final class Ledger {

   private LinkedList<LedgerEntry> ledgerEntries = new LinkedList<LedgerEntry>();

   /**
    * Add a PAS credit entry to the ledger.
    *
    * @param licence
    *           The license you like to add as an credit.
    * @param units
    *           Amount of PAS you would like to add.
    * @param description
    *           A description of the entry.
    */
   public void addCredit(LicenseInfo licence, long units, String description) {
      // Every credit gets the current time and the user.name of the JVM.
      addTypedEntry(LedgerEntryType.PAS_UNITS_CREDIT, licence, units, description);
   }

   /**
    * Returns a LinkedList of LedgerEntries sorted by timestamp.
    *
    * @return sorted LinkedList of LedgerEntries
    */
   public LinkedList<LedgerEntry> getSortedEntries() {
      // This sorts the stored list in place and returns that same list, so callers get the live
      // list and any change they make affects the ledger.
      Collections.sort(ledgerEntries, new LedgerEntryComparator(this));
      return ledgerEntries;
   }

   /**
    * Adds a new LedgerEntry to the list of entries.
    *
    * @param entry
    *           entry to add
    */
   public void addEntry(LedgerEntry entry) {
      ledgerEntries.add(entry);
   }

   /**
    * Returns the total amount of all entries.
    *
    * @return the total amount of all entries.
    */
   public long getTotalAmount() {
      // The sum is of type long and is not checked for overflow. Negative amounts lower the total.
      long total = 0L;
      for (LedgerEntry entry : ledgerEntries) {
         total += entry.getAmount();
      }
      return total;
   }

   void addTypedEntry(LedgerEntryType type, LicenseInfo licence, long units, String description) {
      LedgerEntry entry = new LedgerEntry(type, licence, units, description);
      addEntry(entry);
   }
}
