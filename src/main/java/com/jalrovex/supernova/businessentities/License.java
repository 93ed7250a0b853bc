package com.jalrovex.supernova.businessentities;

/**
 *
 * Representative object of a License
 *
 */
public class License {

    private String licenseName; //< The printable name of the license
    private boolean isUnlocked; //< If license is unlocked or locked
    private int licenseId; //< The database id of the license (not neccesary in most cases)

    /**
     * Constructs a new License object
     * @param licenseName printable name of the license
     * @param isUnlocked if license is unlocked or not
     * @param licenseId database id of the license (DEFAULT: 0)
     */
    public License(String licenseName, boolean isUnlocked, int licenseId) {
        this.licenseName = licenseName;
        this.isUnlocked = isUnlocked;
        this.licenseId = licenseId;
    }

    /**
     * Constructs a new License object with license id 0
     * @param licenseName printable name of the license
     * @param isUnlocked if license is unlocked or not
     */
    public License(String licenseName, boolean isUnlocked) {
        // Delegates with id 0, the value used when no database id is known.
        this(licenseName, isUnlocked, 0);
    }

    /**
     * Gets the license's printable name
     * @return printable name
     */
    public String getLicenseName() {
        return licenseName;
    }

    /**
     * Checks if the license is unlocked
     * @return true if unlocked, else false
     */
    public boolean isUnlocked() {
        return isUnlocked;
    }

    /**
     * Gets the database id of the licsense
     * @return the database id of the license
     */
    public int getLicenseId() {
        return licenseId;
    }

    /**
     * Shows the printable name, so the object can be placed directly where a string is displayed.
     * Returns null if the name is null.
     */
    @Override
    public String toString() {
        return this.getLicenseName();
    }
}
