package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the Dell device location setting JSON object.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationSetting {

    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "SettingType")
    String type;

    /**
     * SettingType has no setter, so only a setting read from JSON carries it. The tests expect
     * Location to come back with an update.
     */
    @JsonProperty(value = "DataCenter")
    String dataCenter;

    @JsonProperty(value = "Room")
    String room;

    @JsonProperty(value = "Aisle")
    String aisle;

    @JsonProperty(value = "RackName")
    String rackName;

    /**
     * An int, so a missing key reads as 0, not null. This class checks no range or length.
     */
    @JsonProperty(value = "RackSlot")
    int rackSlot;


    // -----------
    // ACCESSORS
    // -----------

    public String getDataCenter() {
        return dataCenter;
    }

    /**
     * This method sets the value of DataCenter object.
     */
    public void setDataCenter(String dataCenter) {
        this.dataCenter = dataCenter;
    }

    public String getRoom() {
        return room;
    }

    /**
     * This method sets the value of Room object.
     */
    public void setRoom(String room) {
        this.room = room;
    }

    public String getAisle() {
        return aisle;
    }

    /**
     * This method sets the value of Aisle object.
     */
    public void setAisle(String aisle) {
        this.aisle = aisle;
    }

    public String getRackName() {
        return rackName;
    }

    /**
     * This method sets the value of RackName object.
     */
    public void setRackName(String rackName) {
        this.rackName = rackName;
    }

    public int getRackSlot() {
        return rackSlot;
    }

    /**
     * This method sets the value of RackSlot object.
     */
    public void setRackSlot(int rackSlot) {
        this.rackSlot = rackSlot;
    }
}
