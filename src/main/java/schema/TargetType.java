package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the type of a Dell job target.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TargetType {

    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "Id")
    int id;

    @JsonProperty(value = "Name")
    String name;


    // -----------
    // ACCESSORS
    // -----------

    /**
     * This method sets the value of Id object.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * This method sets the value of Name object.
     */
    public void setName(String name) {
        this.name = name;
    }
}
