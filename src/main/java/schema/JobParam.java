package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps one key and value parameter of a Dell job.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JobParam {

    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "Key")
    String key;

    /**
     * Key and value both travel as JSON strings, so a number must be set in its text form.
     */
    @JsonProperty(value = "Value")
    String value;


    // -----------
    // ACCESSORS
    // -----------

    /**
     * This method sets the value of Key object.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * This method sets the value of Value object.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
