package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the Dell device power metric JSON object.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PowerMetric {
    
    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "minimumPower")
    String minPower;

    /**
     * Every value is a string, so callers parse the numbers themselves and must handle null or
     * non-numeric text.
     */
    @JsonProperty(value = "peakPower")
    String maxPower;

    /**
     * Min and peak are bound from the server's minimumPower and peakPower names.
     */
    @JsonProperty(value = "power")
    String power;

    /**
     * Since is read as an opaque string; no date format is applied here.
     */
    @JsonProperty(value = "Since")
    String timestamp;


    // -----------
    // ACCESSORS
    // -----------
    
    public String getMinPower() {
        return minPower;
    }

    /**
     * This method sets the value of minPower object.
     */
    public void setMinPower(String minPower) {
        this.minPower = minPower;
    }

    public String getMaxPower() {
        return maxPower;
    }

    /**
     * This method sets the value of peakPower object.
     */
    public void setMaxPower(String maxPower) {
        this.maxPower = maxPower;
    }

    public String getPower() {
        return power;
    }

    /**
     * This method sets the value of power object.
     */
    public void setPower(String power) {
        this.power = power;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * This method sets the value of Since object.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
