/*
 * Holds a device power-cap setting as Jackson reads it from JSON: a setting type, the cap value
 * with its lower and upper limits, a redundancy policy and an enable flag. Unknown keys are
 * skipped, so extra fields in the response do not fail binding. Every cap value is kept as a
 * string, so callers must parse it before any numeric comparison against the limits.
 */
package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the Dell JSON object given by power service for power cap.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PowerSetting {
    
    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "SettingType")
    String type;

    /**
     * Kept as text exactly as the JSON gave it. Nothing here checks that it lies between
     * MinPowerCap and MaxPowerCap.
     */
    @JsonProperty(value = "PowerCap")
    String powerCapacity;

    @JsonProperty(value = "MinPowerCap")
    String minPowerCapacity;

    @JsonProperty(value = "MaxPowerCap")
    String maxPowerCapacity;

    @JsonProperty(value = "RedundancyPolicy")
    String redundancyPolicy;

    /**
     * A primitive, so an absent EnablePowerCapSettings key leaves it false rather than null.
     */
    @JsonProperty(value = "EnablePowerCapSettings")
    boolean enablePowerSettings;

    
    // -----------------
    // PUBLIC METHODS
    // -----------------

    /**
     * Initialize object.
     *
     */
    public PowerSetting() {
    }

    // -----------
    // ACCESSORS
    // -----------

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPowerCapacity() {
        return powerCapacity;
    }

    public void setPowerCapacity(String powerCapacity) {
        this.powerCapacity = powerCapacity;
    }

    public String getMinPowerCapacity() {
        return minPowerCapacity;
    }

    public void setMinPowerCapacity(String minPowerCapacity) {
        this.minPowerCapacity = minPowerCapacity;
    }

    public String getMaxPowerCapacity() {
        return maxPowerCapacity;
    }

    public void setMaxPowerCapacity(String maxPowerCapacity) {
        this.maxPowerCapacity = maxPowerCapacity;
    }

    public String getRedundancyPolicy() {
        return redundancyPolicy;
    }

    public void setRedundancyPolicy(String redundancyPolicy) {
        this.redundancyPolicy = redundancyPolicy;
    }

    public boolean isEnablePowerSettings() {
        return enablePowerSettings;
    }

    public void setEnablePowerSettings(boolean enablePowerSettings) {
        this.enablePowerSettings = enablePowerSettings;
    }
}
