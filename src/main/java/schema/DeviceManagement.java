package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class maps the Dell device management JSON object.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceManagement {
    
    // -------------
    // MEMBER DATA
    // -------------

    @JsonProperty(value = "NetworkAddress")
    String address;

    /**
     * Every address field stays the raw string from the response, with no format check.
     */
    @JsonProperty(value = "MacAddress")
    String macAddr;

    @JsonProperty(value = "DnsName")
    String dnsName;

    /**
     * Each management entry can list several profiles, each naming an agent and a URL.
     */
    @JsonProperty(value = "ManagementProfile")
    ManagementProfile[] profiles;
    
    
    // -----------------
    // PUBLIC METHODS
    // -----------------
    
    /**
     * Initialize object.
     *
     */
    public DeviceManagement() {
    }
    
    // -----------
    // ACCESSORS
    // -----------

    public String getAddress() {
        return address;
    }

    /**
     * This method sets the value of NetworkAddress object.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getMacAddr() {
        return macAddr;
    }

    /**
     * This method sets the value of MacAddress object.
     */
    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getDnsName() {
        return dnsName;
    }

    /**
     * This method sets the value of DnsName object.
     */
    public void setDnsName(String dnsName) {
        this.dnsName = dnsName;
    }

    public ManagementProfile[] getProfiles() {
        return profiles;
    }

    /**
     * This method sets the value of ManagementProfile objects.
     */
    public void setProfiles(ManagementProfile[] profiles) {
        this.profiles = profiles;
    }
}
