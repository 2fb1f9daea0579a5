package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the Dell JSON object for job service URL.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JobService {

    
    // -------------
    // MEMBER DATA
    // -------------
    
    @JsonProperty(value = "Actions")
    String actions;

    /**
     * A URL string to the job collection, whereas Actions is also read as a plain string.
     */
    @JsonProperty(value = "Jobs@odata.navigationLink")
    String jobs;

    
    // -----------------
    // PUBLIC METHODS
    // -----------------
    
    /**
     * Initialize object.
     *
     */
    public JobService() {
    }

    
    // -----------
    // ACCESSORS
    // -----------
    
    public String getActions() {
        return actions;
    }

    /**
     * This method sets the value of actions link object.
     */
    public void setActions(String actions) {
        this.actions = actions;
    }

    public String getJobs() {
        return jobs;
    }

    /**
     * This method sets the value of jobs object.
     */
    public void setJobs(String jobs) {
        this.jobs = jobs;
    }

}
