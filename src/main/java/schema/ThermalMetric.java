package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the Dell device thermal metrics object.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThermalMetric {

    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "instantaneousTemperature")
    String instTemp;


    // -----------
    // ACCESSORS
    // -----------
    
    public String getInstTemp() {
        // The temperature stays the raw string from instantaneousTemperature, with no unit or
        // parsing applied.
        return instTemp;
    }

    /**
     * This method sets the value of instantaneous temperature object.
     */    
    public void setInstTemp(String instTemp) {
        this.instTemp = instTemp;
    }
}
