package com.dravera.visu.model.model.licensing;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.model.model.LicenseInfo;

import java.util.Date;

/**
 * An entry for our License Ledger. It holds some information about the action for
 * a PAS activation.
 */
public final class LedgerEntry {

   // JSON stuff.
   private static final String TIMESTAMP_KEY = "timestamp";
   private static final String ENTRY_TYPE_KEY = "entryType";
   private static final String AMOUNT_KEY = "amount";
   private static final String PROJECT_NAME_KEY = "projectName";
   private static final String USER_NAME_KEY = "userName";
   private static final String DESCRIPTION_KEY = "description";
   private static final String SOURCE_KEY = "source";
   private static final String PROJECT_ID_KEY = "projectID";

   private long timestamp;
   private LedgerEntryType entryType;
   private long amount;
   private String projectName;
   private String source;
   private String projectID;
   private String userName;
   private String description;

   /**
    * Creates a new empty instance.
    */
   public LedgerEntry() {
   }

   /**
    * Creates a new Instance with the given Params.
    *
    * @param type
    *           Entry type for the Ledger
    * @param lic
    *           License
    * @param desc
    *           Source of the entry
    * @param amount
    *           Amount of PAS you add to the ledger.
    */
   public LedgerEntry(LedgerEntryType type, LicenseInfo lic, String desc, long amount) {
      // Here desc is placed in the "source" slot and the description is left empty. This is the
      // reverse of the constructor below.
      this(new Date().getTime(), System.getProperty("user.name"), type, lic.getName(),
         desc, lic.getId().toString(), amount, "");
   }

   /**
    * Creates a new Instance with the given Params.
    *
    * @param type
    *           Entry type for the Ledger
    * @param lic
    *           License
    * @param amount
    *           Amount of PAS you add to the ledger.
    * @param description
    *           Some description.
    */
   public LedgerEntry(LedgerEntryType type, LicenseInfo lic, long amount, String description) {
      // The timestamp and user.name are captured at construction. user.name may be null if the
      // property is not set.
      this(new Date(), System.getProperty("user.name"), type, lic, amount, description);
   }

   /**
    * Creates a new Instance with the given Params.
    *
    * @param timestamp
    *           the time of activation.
    * @param userName
    *           The username.
    * @param entryType
    *           Entry type for the Ledger.
    * @param lic
    *           Related license.
    * @param amount
    *           The Amount you have added to the ledger.
    * @param description
    *           Some description.
    */
   LedgerEntry(Date timestamp, String userName, LedgerEntryType entryType, LicenseInfo lic, long amount,
      String description) {

      // Here source is empty and the description is kept. lic must be non-null, since its name and
      // id are read.
      this(timestamp.getTime(), userName, entryType, lic.getName(),
         "", lic.getId().toString(), amount, description);
   }

   /**
    * Creates a new Instance with the given Params.
    *
    * @param timestamp
    *           Timestamp from the activation.
    * @param userName
    *           Comprehensible username
    * @param entryType
    *           Entry Type for the Ledger
    * @param projectName
    *           Name of the project.
    * @param source
    *           Some justification or description why you added PAS to the ledger.
    * @param projectID
    *           ProjectID of the LicensedProject
    * @param amount
    *           Amount of PAS you added.
    * @param description
    *           Some description.
    */
   LedgerEntry(long timestamp, String userName, LedgerEntryType entryType, String projectName, String source,
      String projectID, long amount, String description) {

      // The time is stored as epoch milliseconds, so the entry stays the same size no matter what
      // Date was passed in.
      this.timestamp = timestamp;
      this.entryType = entryType;
      this.userName = userName;
      this.projectName = projectName;
      this.amount = amount;
      this.description = description;
      this.source = source;
      this.projectID = projectID;
   }

   /**
    * @return the timestamp
    */
   public Date getTimestamp() {
      // A new Date is returned on each call, so callers cannot change the stored timestamp.
      return new Date(timestamp);
   }

   /**
    * @return the entryType
    */
   public LedgerEntryType getEntryType() {
      return entryType;
   }

   /**
    * @return the amount
    */
   public long getAmount() {
      return amount;
   }

   /**
    * @return the description
    */
   public String getDescription() {
      return description;
   }

   /**
    * @return the userName
    */
   public String getUserName() {
      return userName;
   }

   /**
    * @return the projectName
    */
   public String getProjectName() {
      return projectName;
   }

   /**
    * @return the source
    */
   public String getSource() {
      return source;
   }

   /**
    * @return the projectID
    */
   public String getProjectID() {
      return projectID;
   }

   /**
    * Extracts the LedgerEntry settings from a {@link JsonObject}.
    *
    * @param jLedger
    *           JSON.
    * @throws ChainedException
    *            When the Provided argument do not contain a JsonLedgerEntry
    */
   public void populateFromJson(JsonObject jLedger) throws ChainedException {
      try {
         // These keys must match the field names that Gson writes by reflection, so renaming a
         // field breaks files that were already saved.
         timestamp = JsonAccessor.getLong(jLedger, TIMESTAMP_KEY);
         // valueOf throws IllegalArgumentException for an unknown name. That exception is not
         // caught here, so it is not wrapped as a ChainedException.
         entryType = LedgerEntryType.valueOf(JsonAccessor.getString(jLedger, ENTRY_TYPE_KEY));
         amount = JsonAccessor.getLong(jLedger, AMOUNT_KEY);
         projectName = JsonAccessor.getString(jLedger, PROJECT_NAME_KEY);
         userName = JsonAccessor.getString(jLedger, USER_NAME_KEY);
         description = JsonAccessor.getString(jLedger, DESCRIPTION_KEY);
         source = JsonAccessor.getString(jLedger, SOURCE_KEY);
         projectID = JsonAccessor.getString(jLedger, PROJECT_ID_KEY);

      } catch (FieldNotFoundException e) {
         // The whole JSON text is added to the message, so the failing input shows up in logs.
         throw new ChainedException("Json can't be deserialized into this object. " + jLedger.toString(), e);
      } catch (ChainedException e) {
         throw new ChainedException("Json can't be deserialized into this object. " + jLedger.toString(), e);
      }
   }
}
