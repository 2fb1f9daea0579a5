package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the Dell device collection JSON object, whose devices are in its value array.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceList {

    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "value")
    Device[] devices;


    // -----------
    // ACCESSORS
    // -----------

    public Device[] getDevices() {
        // Null when the reply has no value key; an empty value array gives an empty array.
        return devices;
    }
}
