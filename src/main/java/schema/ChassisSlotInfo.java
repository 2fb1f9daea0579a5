/*
 * Holds one entry of a chassis slot list, filled by Jackson from the capitalised JSON keys, with
 * any key not mapped here skipped, and exposed through read-only getters.
 */
package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps one slot of the Dell chassis slot list.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChassisSlotInfo {

    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "SlotNumber")
    String slotNumber;

    /**
     * Slot type, device type and device id are plain ints, so a key absent from the JSON leaves
     * them 0, and a missing IsPrimarySlot leaves false.
     */
    @JsonProperty(value = "SlotType")
    int slotType;

    @JsonProperty(value = "SlotDeviceType")
    int deviceType;

    @JsonProperty(value = "SlotDeviceId")
    int slotDeviceId;

    @JsonProperty(value = "IsPrimarySlot")
    boolean primarySlot;


    // -----------
    // ACCESSORS
    // -----------

    public String getSlotNumber() {
        return slotNumber;
    }

    public int getSlotType() {
        return slotType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getSlotDeviceId() {
        return slotDeviceId;
    }

    public boolean isPrimarySlot() {
        return primarySlot;
    }
}
