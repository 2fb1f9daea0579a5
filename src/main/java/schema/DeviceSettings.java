package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the Dell device settings JSON object.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceSettings {

    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "value")
    DeviceSetting[] value;


    // -----------
    // ACCESSORS
    // -----------

    public DeviceSetting[] getValue() {
        // The collection is bound from the lowercase "value" key; null when absent, empty when no
        // settings exist.
        return value;
    }

    /**
     * This method sets the value of device settings objects array.
     */
    public void setValue(DeviceSetting[] value) {
        this.value = value;
    }

}
