package com.dravera.visu.model.model.licensing;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.model.model.LicenseInfo;
import com.dravera.visu.model.model.Project;

import java.util.UUID;

/**
 * Handles the licensing for a project.
 *
 */
public class LicensedProject {

   // JSON constants
   private static final String PROJECT_UUID_KEY = "projectUUID";
   private static final String PROJECT_CREATION_DATE_KEY = "projectCreationDate";

   /**
    * This is null until it is set by the constructor or by populateFromJson. compareProject
    * dereferences it.
    */
   private UUID projectUUID = null;
   private long projectCreationDate = 0;
   private Ledger ledger;

   /**
    * @param project
    *           project ref
    */
   public LicensedProject(LicenseInfo project) {
      // The UUID and creation date together identify the licensed project, and compareProject
      // needs both to match.
      projectUUID = project.getId();
      projectCreationDate = project.getTimestamp();
      ledger = new Ledger();

   }

   /**
    * @return the ledgerTotal
    */
   public long getLedgerTotal() {
      // This sums every ledger entry each time it is called. Nothing is cached.
      return ledger.getTotalAmount();
   }

   /**
    * Adds a PAS license type credit to the ledger.
    *
    * @param licence
    *           the license you would like to add a credit for
    * @param units
    *           the amount of PAS you would like to add
    * @param description
    *           a description of the entry
    */
   public void addCredit(LicenseInfo licence, long units, String description) {
      ledger.addCredit(licence, units, description);
   }

   /**
    * @return the projectUUID
    */
   public UUID getProjectUUID() {
      return projectUUID;
   }

   /**
    * @return the projectCreationDate
    */
   public long getProjectCreationDate() {
      return projectCreationDate;
   }

   /**
    * @return the ledger
    */
   Ledger getLedger() {
      return ledger;
   }

   /**
    * @param projectCreationDate
    *           the projectCreationDate to set
    */
   public void setProjectCreationDate(long projectCreationDate) {
      this.projectCreationDate = projectCreationDate;
   }

   /**
    * Checks whether the given {@link Project} has the same UUID and creation date
    * as this licensed project.
    *
    * @param project2check
    *           the project to check, may be null
    * @return True on equality, false on inequality
    */
   public boolean compareProject(Project project2check) {

      boolean projectHasLicense = false;

      if (project2check != null) {

         // Both the UUID and the creation timestamp must be equal. A project with the same id but
         // a new timestamp counts as unlicensed.
         if ((projectUUID.compareTo(project2check.getId()) == 0) &&
            (projectCreationDate == project2check.getTimestamp())) {
            projectHasLicense = true;
         }

      }

      return projectHasLicense;
   }

   /**
    * Extracts the Licensed Project settings from a {@link JsonObject}.
    *
    * @param jProject
    *           JSON
    * @throws ChainedException
    *            When the Provided argument do not contain a LicensedProjectUUID
    */
   public void populateFromJson(JsonObject jProject) throws ChainedException {
      try {
         // The ledger is not read here. It keeps whatever the reflective Gson pass set, which may
         // be null if the key is absent.
         projectUUID = JsonAccessor.getUuid(jProject, PROJECT_UUID_KEY);
         projectCreationDate = JsonAccessor.getLong(jProject, PROJECT_CREATION_DATE_KEY);
      } catch (FieldNotFoundException e) {
         throw new ChainedException("Json can't be deserialized into this object. " + jProject.toString(), e);
      } catch (ChainedException e) {
         throw new ChainedException("Json can't be deserialized into this object. " + jProject.toString(), e);
      }
   }

}
