package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the body of the error JSON object returned by the Dell server.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorObj {

    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "code")
    String code;

    /**
     * Filled only through the annotated fields; other keys of the body, such as extended info, are
     * skipped.
     */
    @JsonProperty(value = "message")
    String message;
}
