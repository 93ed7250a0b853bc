package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.RdmParameters;

/**
 *
 * Representative object of a slot in a Dynamic Fixture Personality
 *
 */
public class DmxSlot {

    private int slotId; //< The id of the slot
    private RdmParameters.SlotType slotType; //< The type of the slot
    private RdmParameters.Slot slotLabelId; //< The reference to the generic label id of the slot
    private String slotDescription = null; //< If a custom name is not present this will be null, else it holds the custom name of the dmx slot
    private int defaultSlotValue; //< The value to present to a reciever when starting it up
    /**
     * Stays 0 with the three-argument constructor; the five-argument constructor starts it at the
     * default value.
     */
    private int lastKnownValue = 0; //< The value to present to a reciever after it has started up
    private short primarySlotId; //< The slot id of the primary slot to which this slot of is secondary type is associated

    /**
     * Gets last known argument of the slot
     * @return last known argument value
     */
    public int getLastKnownValue() {
        return lastKnownValue;
    }

    /**
     * Sets the last known argument of the slot
     * @param lastKnownValue the last known value of the slot
     */
    public void setLastKnownValue(int lastKnownValue) {
        this.lastKnownValue = lastKnownValue;
    }

    /**
     * Constructs a slot with a custom slot name
     * @param slotId the id of the slot in the personality
     * @param slotType the type of slot
     * @param slotLabelId the id of the generic label of the slot
     * @param slotDescription the custom name of the slot
     * @param defaultSlotValue the value of the slot when receiver starts up
     */
    public DmxSlot(int slotId, RdmParameters.SlotType slotType, int slotLabelId, String slotDescription, int defaultSlotValue) {
        // Runs first so the type, label and primary slot id are set before the description and
        // default are stored.
        this(slotId, slotType, slotLabelId);
        this.slotDescription = slotDescription;
        this.defaultSlotValue = defaultSlotValue;
        // Starts equal to the default, so a receiver gets the same value before and after start-up
        // until a new value is set.
        this.lastKnownValue = defaultSlotValue;
    }

    /**
     * Constructs a slot with a default generic slot label
     * @param slotId the id of the slot in the personality
     * @param slotType the type of slot
     * @param slotLabelId the id of the generic label of the slot
     */
    public DmxSlot(int slotId, RdmParameters.SlotType slotType, int slotLabelId) {
        this.slotId = slotId;
        this.slotType = slotType;

        // slotType must not be null. Both branches look up the label the same way. Only
        // non-primary slots also keep the label id as primarySlotId, so primary slots report 0.
        if (slotType.equals(RdmParameters.SlotType.ST_PRIMARY)) {
            this.slotLabelId = RdmParameters.Slot.getSlot((short) slotLabelId);
        } else {
            this.slotLabelId = RdmParameters.Slot.getSlot((short) slotLabelId);
            // The cast keeps the low 16 bits, so 40000 becomes -25536.
            this.primarySlotId = (short) slotLabelId;
        }
    }

    /**
     * If this is a slot of secondary type, this method returns the id of the
     * primary slot to which it is associated
     *
     * @return the id of the primary slot, 0 if not secondary slot
     */
    public int getPrimarySlotId() {
        return this.primarySlotId;
    }

    /**
     * Gets the default slot value, a value to set the slot to when a receiver
     * starts up
     *
     * @return default slots value in the range from 0-255
     */
    public int getDefaultSlotValue() {
        // The 0-255 range is not checked by this class.
        return defaultSlotValue;
    }

    /**
     * Sets the default slot value, a value to set the slot to when a receiver
     * starts up
     *
     * @param defaultSlotValue the default value 0-255
     */
    public void setDefaultSlotValue(int defaultSlotValue) {
        // Any int is stored. lastKnownValue is not updated, so changing the default after
        // construction leaves it untouched.
        this.defaultSlotValue = defaultSlotValue;
    }

    /**
     * Gets the description of the slot
     *
     * @return description of the slot
     */
    public String getSlotDescription() {
        // Never returns null; an unset description comes back as an empty string.
        return slotDescription != null ? slotDescription : "";
    }

    /**
     * Sets the description of the slot
     *
     * @param slotDescription the description of the slot
     */
    public void setSlotDescription(String slotDescription) {
        this.slotDescription = slotDescription;
    }

    /**
     * Gets the id of the slot in the dynamic personal - used in slot data
     * requests
     *
     * @return the slot's id
     */
    public int getSlotId() {
        return slotId;
    }

    /**
     * Sets the id of the slot
     * @param slotId the slot's id
     */
    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    /**
     * Gets the id of the generic text label of the slot
     * @return the slot's label id
     */
    public RdmParameters.Slot getSlotLabelId() {
        return slotLabelId;
    }

    /**
     * Sets the id of the generic text label of the slot
     * @param slotLabelId the slot's label id
     */
    public void setSlotLabelId(RdmParameters.Slot slotLabelId) {
        this.slotLabelId = slotLabelId;
    }

    /**
     * Gets the slot's type, e.g. is this slot a primary certainty slot, or
     * secondary seconds slot?
     * @return the slot type
     */
    public RdmParameters.SlotType getSlotType() {
        return slotType;
    }

    /**
     * Sets the slot's type
     * @param slotType the slot type
     */
    public void setSlotType(RdmParameters.SlotType slotType) {
        this.slotType = slotType;
    }

    /**
     * Pretty prints the slot's description
     *
     * @return A pretty printed version of the slot description, a humanly
     * readable and easy to interpret string
     */
    @Override
    public String toString() {
        // An empty description falls back to the generic label, the same as a null one.
        if (slotDescription != null && slotDescription.length() > 0) {
            return slotDescription;
        } else {
            return slotLabelId.toString();
        }
    }

    /**
     * Currently does nothing
     * @param dmxStartAddress ignored
     */
    public void setOffset(int dmxStartAddress) {
    }
}
