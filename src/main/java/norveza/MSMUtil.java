/*
 * Holds the REST constants and the JSON helpers shared by the MSM handlers. One check turns a
 * device error reply into an exception, and three builders serialize request bodies with Jackson.
 * The power cap and location builders write into the setting object they are given, which the
 * handlers pass straight from the node's cache, so building a payload also changes that cache.
 */
package norveza;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import schema.DeviceJob;
import schema.JobParam;
import schema.JobTarget;
import schema.JobType;
import schema.LocationSetting;
import schema.MSMDeviceType;
import schema.MSMErrorMessage;
import schema.PowerSetting;
import schema.TargetType;

/* Utility class for plugin framework */
public class MSMUtil {
	public static final String REST_ROOT            							=  "/api";
	
	public final static String[] Services= { "DeviceService", "AlertService","JobService"};
	
	public final static String[] DeviceResource= { "Url", "InventoryDetails","Power","Temperature","Settings"}; 
											
    /**
     * Keys into the node's deviceURIMap for the two settings endpoints.
     */
    public static final String DEVICE_SETTING_POWER_CAPPING = "PowerCap";
    public static final String DEVICE_SETTING_LOCATION = "Location";

	public static final String SLED_MX840C= "mx840c";
	public static final String SLED_MX740C= "mx740c";
	public static final String GENERATION_14G= "49";	
	
	public static void validateErrorResponse(String resp) throws PluginCommunicationException,PluginOperationFailedException{
		// A null or empty body counts as a communication failure rather than an operation failure.
		if(resp==null||resp.isEmpty())
			throw new PluginCommunicationException("no response or response message is empty!");
		
		// a response that parses as an error message means the command failed
		ObjectMapper mapper=new ObjectMapper();
		// Only a body that maps onto MSMErrorMessage is treated as an error; any other exception
		// from the parse is swallowed, so a body that doesn't map onto that type passes.
		try{
			MSMErrorMessage msmErrorObj =  mapper.readValue(resp, MSMErrorMessage.class);
			if(msmErrorObj!=null)
				throw new PluginOperationFailedException("Execute cmd failed with error message:"+msmErrorObj.toString());
		}
		catch(PluginOperationFailedException oe){
			throw oe;
		}
		catch(Exception e){}
	}
	
	public static String getPowerCappingPayload(PowerSetting setting, int powerCapacity) throws JsonProcessingException{
		if(setting!=null){
			if(powerCapacity==-1)
				setting.setEnablePowerSettings(false);	
			else{
				setting.setEnablePowerSettings(true);	
				setting.setPowerCapacity(Integer.toString(powerCapacity));
			}
				
			ObjectMapper mapper=new ObjectMapper();
			return mapper.writeValueAsString(setting);
		}else
			return "";
	}
	
	public static String getResetPowerMetricJobPayload(int chassisID) throws JsonProcessingException{
		DeviceJob resetPowerJob=new DeviceJob();
		resetPowerJob.setId(0);
		// The concatenation gives the job name "DeviceAction_Task11".
		resetPowerJob.setJobName("DeviceAction_Task"+11);
		resetPowerJob.setJobDescription("DeviceAction_Task");
		resetPowerJob.setSchedule("startnow");
		resetPowerJob.setState("Enabled");
		
		JobType jobType=new JobType();
		jobType.setId(3);
		jobType.setName("DeviceAction_Task");
		resetPowerJob.setType(jobType);
		
		// Two key/value params ask for a RESET_METRICS operation on the powerReset metric; the
		// single target is the given chassis id, typed as CHASSIS.
		JobParam[] params=new JobParam[2];
		params[0]=new JobParam();
		params[0].setKey("operationName");
		params[0].setValue("RESET_METRICS");
		params[1]=new JobParam();
		params[1].setKey("metricName");
		params[1].setValue("powerReset");
		resetPowerJob.setParams(params);
		
		JobTarget[] targets=new JobTarget[1];
		targets[0]=new JobTarget();
		targets[0].setId(chassisID);
		targets[0].setData("");
		TargetType tType=new TargetType();
		tType.setId(MSMDeviceType.CHASSIS.getType());
		tType.setName(MSMDeviceType.CHASSIS.name());
		targets[0].setTargetType(tType);
		resetPowerJob.setTargets(targets);
		
		ObjectMapper mapper=new ObjectMapper();
		return mapper.writeValueAsString(resetPowerJob);
	}
	
	public static String getLocationUpdatePayload(LocationInfo locationInfo, LocationSetting locationSetting) throws JsonProcessingException{
		// With no cached setting, a new one is built, so only the five location fields are set;
		// otherwise the existing object is updated in place and its other fields are sent
		// unchanged.
		if(locationSetting==null)
			locationSetting=new LocationSetting();
		
		locationSetting.setDataCenter(locationInfo.dataCenterName);
		locationSetting.setRoom(locationInfo.roomName);
		locationSetting.setAisle(locationInfo.aisleName);
		locationSetting.setRackName(locationInfo.rackName);
		locationSetting.setRackSlot(locationInfo.rackSlot);
		
		ObjectMapper mapper=new ObjectMapper();
		return mapper.writeValueAsString(locationSetting);
	}
}
