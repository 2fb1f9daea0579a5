package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps Dell device slot configuration JSON object.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SlotConfiguration {
    
    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "ChassisId")
    String chassisId;

    /**
     * The slot number is a string, so ordering it as text puts "10" before "2".
     */
    @JsonProperty(value = "SlotNumber")
    String slotNumber;

    /**
     * Any of these may be null when the server leaves out a key, because unknown and missing keys
     * are tolerated.
     */
    @JsonProperty(value = "SlotName")
    String slotName;


    // -----------------
    // PUBLIC METHODS
    // -----------------

    /**
     * Initialize object.
     *
     */
    public SlotConfiguration() {
    }
    
    // -----------
    // ACCESSORS
    // -----------
    
    public String getSlotNumber() {
        return slotNumber;
    }

    /**
     * This method set the value of SlotNumber object.
     */
    public void setSlotNumber(String slotNumber) {
        this.slotNumber = slotNumber;
    }

    public String getChassisId() {
        return chassisId;
    }

    /**
     * This method sets the value of ChassisId object.
     */
    public void setChassisId(String chassisId) {
        this.chassisId = chassisId;
    }

    public String getSlotName() {
        return slotName;
    }

    /**
     * This method sets the value of SlotName object.
     */
    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

}
