/*
 * Binds only the Devices navigation-link key of a device service JSON response to a string field.
 * Any other keys are ignored during deserialization.
 */
package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceService {

    @JsonProperty(value = "Devices@odata.navigationLink")
    String devices;
    
    // -----------
    // ACCESSORS
    // -----------
    
    public String getDevices() {
        return devices;
    }

    public void setDevices(String devices) {
        this.devices = devices;
    }

}
