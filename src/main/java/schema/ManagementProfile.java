package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps Dell device management profile JSON object.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManagementProfile {
    
    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "AgentName")
    String agentName;

    /**
     * The field and accessor names drop a letter from "Management"; the JSON key stays
     * ManagementURL and Jackson binds by that annotation.
     */
    @JsonProperty(value = "ManagementURL")
    String mangementURL;


    // -----------------
    // PUBLIC METHODS
    // -----------------

    /**
     * Initialize object.
     *
     */
    public ManagementProfile() {
    }
    
    // -----------
    // ACCESSORS
    // -----------

    public String getAgentName() {
        return agentName;
    }

    /**
     * This method sets the value of AgentName object.
     */
    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    /**
     * Renaming this accessor changes the property name written when serializing.
     */
    public String getMangementURL() {
        return mangementURL;
    }

    /**
     * This method sets the value of ManagementURL object.
     */
    public void setMangementURL(String mangementURL) {
        this.mangementURL = mangementURL;
    }

}
