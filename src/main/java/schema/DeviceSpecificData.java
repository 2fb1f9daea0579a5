package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the Dell device specific data JSON object.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceSpecificData {

    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "servicetag")
    String serviceTag;


    // -----------
    // ACCESSORS
    // -----------

    public String getServiceTag() {
        // Bound to the lowercase "servicetag" key; a key in any other case is ignored and leaves
        // this null.
        return serviceTag;
    }

    /**
     * This method sets the value of service tag.
     */
    public void setServiceTag(String serviceTag) {
        this.serviceTag = serviceTag;
    }

}
