package schema;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the error message JSON object returned by the Dell server.
 *
 */
public class MSMErrorMessage {

    // -------------
    // MEMBER DATA
    // -------------
    
    @JsonProperty("error")
    ErrorObj error;


    // -----------
    // ACCESSORS
    // -----------
    
    public ErrorObj getError() {
        // Unlike the other schemas, unknown keys are not ignored here, so an extra top-level key
        // fails mapping.
        return error;
    }

    /**
     * This method sets the value of error object.
     */
    public void setError(ErrorObj error) {
        this.error = error;
    }

}
