package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the Dell URL JSON object.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestLink {
    
    // -------------
    // MEMBER DATA
    // -------------
    
    @JsonProperty(value = "@odata.id")
    String link;

    
    // -----------------
    // PUBLIC METHODS
    // -----------------
    
    /**
     * Initialize object.
     *
     */
    public RestLink() {
    }
    
    // -----------
    // ACCESSORS
    // -----------
    
    @JsonProperty(value = "@odata.id")
    public String getLink() {
        // Annotated on both field and getter so writing out gives the same @odata.id key.
        return link;
    }

    /**
     * This method sets the value of odata object.
     */
    public void setLink(String link) {
        this.link = link;
    }

}
