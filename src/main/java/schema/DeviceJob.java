package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the Dell JSON object of a job posted to the job service.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceJob {

    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "Id")
    int id;

    @JsonProperty(value = "JobName")
    String jobName;

    @JsonProperty(value = "JobDescription")
    String jobDescription;

    @JsonProperty(value = "Schedule")
    String schedule;

    @JsonProperty(value = "State")
    String state;

    @JsonProperty(value = "JobType")
    JobType type;

    /**
     * The arrays are stored as given, not copied. Changing the caller's array after setting it
     * changes the job that is posted.
     */
    @JsonProperty(value = "Params")
    JobParam[] params;

    @JsonProperty(value = "Targets")
    JobTarget[] targets;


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
     * This method sets the value of JobName object.
     */
    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    /**
     * This method sets the value of JobDescription object.
     */
    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    /**
     * This method sets the value of Schedule object.
     */
    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    /**
     * This method sets the value of State object.
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * This method sets the value of JobType object.
     */
    public void setType(JobType type) {
        this.type = type;
    }

    /**
     * This method sets the value of Params object.
     */
    public void setParams(JobParam[] params) {
        this.params = params;
    }

    /**
     * This method sets the value of Targets object.
     */
    public void setTargets(JobTarget[] targets) {
        this.targets = targets;
    }
}
