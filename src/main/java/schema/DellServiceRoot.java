package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class is a mapping class to the json object received from Dell server
 * for the service root navigation page.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DellServiceRoot {
    
    // -------------
    // MEMBER DATA
    // ------------- 

    @JsonProperty(value = "DeviceService")
    RestLink deviceService;

    /**
     * Each service is read only as a link object holding its URL, not the service body itself.
     */
    @JsonProperty(value = "AlertService")
    RestLink alertService;

    /**
     * Left null when the response lacks JobService, since unknown and missing keys are both
     * tolerated.
     */
    @JsonProperty(value = "JobService")
    RestLink jobService;


    // -----------------
    // PUBLIC METHODS
    // -----------------
    
    /**
     * Initialize object.
     *
     */
    public DellServiceRoot() {
    }

    // -----------
    // ACCESSORS
    // -----------
    
    @JsonProperty(value = "DeviceService")
    public RestLink getDeviceService() {
        return deviceService;
    }

    /**
     * This method sets the value of DeviceService object. 
     * This has the key to get the list of devices.
     */
    public void setDeviceService(RestLink deviceService) {
        this.deviceService = deviceService;
    }

    /**
     * The getter repeats the JSON name so serialization writes the same key that deserialization
     * reads.
     */
    @JsonProperty(value = "AlertService")
    public RestLink getAlertService() {
        return alertService;
    }

    /**
     * This method sets the value of AlertService object.
     */
    public void setAlertService(RestLink alertService) {
        this.alertService = alertService;
    }

    /**
     * Keep this name in step with the field annotation, or the written and read keys will differ.
     */
    @JsonProperty(value = "JobService")
    public RestLink getJobService() {
        return jobService;
    }

    /**
     * This method sets the value of JobService object.
     */
    public void setJobService(RestLink jobService) {
        this.jobService = jobService;
    }

}
