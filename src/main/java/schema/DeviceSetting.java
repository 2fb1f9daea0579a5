package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps one entry of the Dell device settings collection.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceSetting {

    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "SettingType")
    String type;

    @JsonProperty(value = "@odata.id")
    String url;


    // -----------
    // ACCESSORS
    // -----------

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
