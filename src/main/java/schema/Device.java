package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps Dell device JSON object for device discovery, metrics update in device.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device {
    
    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "@odata.id")
    String url;

    /**
     * Id, Type and PowerState are primitive ints, so a missing key reads as 0 rather than null and
     * cannot be told apart from a real zero.
     */
    @JsonProperty(value = "Id")
    int id;

    /**
     * Compared with the codes in MSMDeviceType, for example 1000 for a server and 2000 for a
     * chassis.
     */
    @JsonProperty(value = "Type")
    int type;

    @JsonProperty(value = "Model")
    String model;

    @JsonProperty(value = "PowerState")
    int powerState;

    @JsonProperty(value = "AssetTag")
    String assetTag;

    @JsonProperty(value = "DeviceName")
    String deviceName;

    @JsonProperty(value = "Settings@odata.navigationLink")
    String settings;

    @JsonProperty(value = "InventoryDetails@odata.navigationLink")
    String inventoryDetails;

    /**
     * The link object has to be followed to fetch a ThermalMetric; only the URL is held here.
     */
    @JsonProperty(value = "Temperature")
    RestLink temperature;

    @JsonProperty(value = "Power")
    RestLink power;

    /**
     * A nested object whose own service tag key is lowercase, separate from DeviceServiceTag
     * below.
     */
    @JsonProperty(value = "DeviceSpecificData")
    DeviceSpecificData deviceSpecificData;

    @JsonProperty(value = "DeviceBladeSlots@odata.navigationLink")
    String deviceBladeSlots;

    /**
     * The device tag and the chassis tag are distinct keys, so a blade can be related to its
     * enclosing chassis.
     */
    @JsonProperty(value = "DeviceServiceTag")
    String serviceTag;

    @JsonProperty(value = "ChassisServiceTag")
    String chassisTag;

    /**
     * Null when the response has no slot block, so callers need to check before reading chassis or
     * slot fields.
     */
    @JsonProperty(value = "SlotConfiguration")
    SlotConfiguration slotConfiguration;

    /**
     * An array because a device can report several management entries; null when the key is
     * absent.
     */
    @JsonProperty(value = "DeviceManagement")
    DeviceManagement[] deviceManagements;


    // -----------------
    // PUBLIC METHODS
    // -----------------
    
    /**
     * Initialize object.
     *
     */
    public Device() {
    }


    // -----------
    // ACCESSORS
    // -----------
    
    public int getId() {
        return id;
    }

    /**
     * This method sets the value of Id object.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    /**
     * This method sets the value of Type object.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getModel() {
        return model;
    }

    /**
     * This method sets the value of Model object.
     */
    public void setModel(String model) {
        this.model = model;
    }

    public int getPowerState() {
        return powerState;
    }

    /**
     * This method sets the value of PowerState object.
     */
    public void setPowerState(int powerState) {
        this.powerState = powerState;
    }

    public String getAssetTag() {
        return assetTag;
    }

    /**
     * This method sets the value of AssetTag object.
     */
    public void setAssetTag(String assetTag) {
        this.assetTag = assetTag;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * This method sets the value of DeviceName object.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSettings() {
        return settings;
    }

    /**
     * This method sets the value of Settings object.
     */
    public void setSettings(String settings) {
        this.settings = settings;
    }

    public String getInventoryDetails() {
        return inventoryDetails;
    }

    /**
     * This method sets the value of InventoryDetails object.
     */
    public void setInventoryDetails(String inventoryDetails) {
        this.inventoryDetails = inventoryDetails;
    }

    public RestLink getTemperature() {
        return temperature;
    }

    /**
     * This method sets the value of Temperature object.
     */
    public void setTemperature(RestLink temperature) {
        this.temperature = temperature;
    }

    public RestLink getPower() {
        return power;
    }

    /**
     * This method sets the value of Power object.
     */
    public void setPower(RestLink power) {
        this.power = power;
    }

    public DeviceSpecificData getDeviceSpecificData() {
        return deviceSpecificData;
    }

    /**
     * This method sets the value of DeviceSpecificData object.
     */
    public void setDeviceSpecificData(DeviceSpecificData deviceSpecificData) {
        this.deviceSpecificData = deviceSpecificData;
    }

    public String getDeviceBladeSlots() {
        return deviceBladeSlots;
    }

    /**
     * This method sets the value of DeviceBladeSlots object.
     */
    public void setDeviceBladeSlots(String deviceBladeSlots) {
        this.deviceBladeSlots = deviceBladeSlots;
    }

    public String getUrl() {
        return url;
    }

    /**
     * This method sets the value of URL object.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getServiceTag() {
        return serviceTag;
    }

    /**
     * This method sets the value of ServiceTag object.
     */
    public void setServiceTag(String serviceTag) {
        this.serviceTag = serviceTag;
    }

    public SlotConfiguration getSlotConfiguration() {
        return slotConfiguration;
    }

    /**
     * This method sets the value of SlotConfiguration object.
     */
    public void setSlotConfiguration(SlotConfiguration slotConfiguration) {
        this.slotConfiguration = slotConfiguration;
    }

    public DeviceManagement[] getDeviceManagements() {
        return deviceManagements;
    }

    /**
     * This method sets the value of DeviceManagement object.
     */
    public void setDeviceManagements(DeviceManagement[] deviceManagements) {
        this.deviceManagements = deviceManagements;
    }
   
    public String getChassisTag() {
        return chassisTag;
    }

    /**
     * This method sets the value of ChassisServiceTag object.
     */
    public void setChassisTag(String chassisTag) {
        this.chassisTag = chassisTag;
    }
}
