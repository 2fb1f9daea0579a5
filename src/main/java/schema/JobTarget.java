package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps one target device of a Dell job.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JobTarget {

    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "Id")
    int id;

    /**
     * Id is the target's device id, such as 10001 for the chassis in the tests; Data stays null
     * unless set.
     */
    @JsonProperty(value = "Data")
    String data;

    /**
     * A nested object with its own Id and Name, such as CHASSIS.
     */
    @JsonProperty(value = "TargetType")
    TargetType targetType;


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
     * This method sets the value of Data object.
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * This method sets the value of TargetType object.
     */
    public void setTargetType(TargetType targetType) {
        this.targetType = targetType;
    }
}
