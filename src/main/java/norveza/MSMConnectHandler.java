/*
 * Connects a NorveZaImpl to its MSM through a chain of asynchronous requests. Each response
 * arrives in handleEvent, which advances the phase counter and sends the next request with itself
 * as the handler. Phases 0 to 2 go from the REST root to the device service and the device list,
 * pick the chassis that matches the node and record its resource links, and a failure there ends
 * the attempt. Phases 3 to 6 fetch optional settings, the power-cap setting and the job service,
 * and errors there are only logged. Every path ends in exit, which updates the node's connection
 * flags and notifies the callback.
 */
package norveza;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.lang.reflect.Method;

import ni.asynchttplib.AsyncHttpClientStub;
import ni.asynchttplib.HttpResponseEventHandler;
import ni.asynchttplib.StubResponseHandler;

import org.apache.hc.core5.http.Header;

import schema.DellServiceRoot;
import schema.Device;
import schema.DeviceList;
import schema.DeviceManagement;
import schema.DeviceService;
import schema.DeviceSetting;
import schema.DeviceSettings;
import schema.JobService;
import schema.MSMDeviceType;
import schema.PowerSetting;
import schema.RestLink;

/**
 * MSMConnectHandler represent the async calls to collect the MSM device information. 
 */
public class MSMConnectHandler implements HttpResponseEventHandler {

	/**
	 * Step that the next response belongs to: 0 root, 1 device service, 2 device list, 3 settings,
	 * 4 power-cap read, 5 power-cap write, 6 job service. Each request is sent only after phase
	 * has been set, so its response reaches the intended case.
	 */
	int phase = 0;
	String resource;
	AsyncHttpClientStub client;
	NodeCommEventHandler callback;
	NorveZaImpl node;
	/**
	 * Assigned only just before an exit(false), so a successful exit reports null.
	 */
	Exception failedException = null;
	ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Keeps node.client as it is at construction, and every request in the chain goes through that
	 * client.
	 */
	public MSMConnectHandler(NodeCommEventHandler callback, NorveZaImpl node) {
		this.callback = callback;
		this.client = node.client;
		this.node = node;
	}
	
	/**
	 * The callback receives the outcome read back from isConnected together with failedException.
	 */
	private void exit(boolean result) {
		
		node.isConnected.set(result);
		node.isConnecting.set(false);
		
		callback.handleEvent(node.isConnected.get(), failedException);
	}
	
	@Override
	public void handleEvent(String body, String fullURL, Header[] header, Throwable e) {
				
		// A transport error in phases 0 to 2 aborts the connect. A PluginCommunicationException is
		// passed on unchanged, and any other error is wrapped with its class name and message.
		// From phase 3 on, errors fall through to the cases, which log them and continue.
		if(e != null && phase < 3){
			
			if(e instanceof PluginCommunicationException)
				failedException = (PluginCommunicationException) e;
			else 
				failedException = new PluginOperationFailedException("Execute command failed with exception: "
						+ e.getClass().getName() + ", error message:" + e.getMessage());
			exit(false);
			return;
		}		
		switch (phase) {
		case 0: {
			
			try{
				
				if(body == null)
					throw new PluginOperationFailedException("return null object from asynchttplib!");
				
				MSMUtil.validateErrorResponse(body);
				
				try{
					
					DellServiceRoot rootObj = mapper.readValue(body,  DellServiceRoot.class); 
					Method method;
					// For each name in MSMUtil.Services this calls the root getter named get plus
					// that name, so JobService would call getJobService, and it stores the link
					// only when one is present. A name without such a getter throws and fails the
					// connect.
					for(String res : MSMUtil.Services) {
						method = rootObj.getClass().getDeclaredMethod("get" + res);
						RestLink link = (RestLink)method.invoke(rootObj);
						if(link != null)
							node.serviceURIMap.put(res, link.getLink());
					}
				} catch (Throwable t) {
					PluginLogger.warn("Invalid Root message:" + body + t.getMessage());
					throw new PluginOperationFailedException("Process rootService response message failed with exception:"
							+ t.getClass().getName());
				}
					
				phase = 1;
				
				// The device service link is required, while the other services are optional.
				if(node.serviceURIMap.get("DeviceService") != null) {
					client.httpGet(node.serviceURIMap.get("DeviceService"), new StubResponseHandler(this, client));
				} else {
					throw new PluginOperationFailedException("DeviceService is not available!");
				}	
				
			} catch(Exception ee) {
				failedException = ee;
				exit(false);
			}
			break;
		}
			
		case 1: {
			try{
				if(body == null)
					throw new PluginOperationFailedException("return null object from asynchttplib!");
			
				
				MSMUtil.validateErrorResponse(body);
				DeviceService deviceService = null;
				try{
					deviceService = mapper.readValue(body,  DeviceService.class);
					String devices = deviceService.getDevices();
					// A missing or empty devices link falls through to the no-devices throw below.
					// The return skips that throw once the request has been sent.
					if(devices != null && !devices.isEmpty()) {
						node.deviceURIMap.put("Devices", devices);
						phase = 2;
						client.httpGet(devices, new StubResponseHandler(this, client));
						return;
					}

				} catch(Throwable t) {
					PluginLogger.warn("Invalid Device Service response:" + body);
					throw new PluginOperationFailedException("Process device service response message failed with exception:"
							+ t.getClass().getName());
				}
				
				throw new PluginOperationFailedException("could not find any devices.");
				
			} catch(Exception ee) {
				failedException = ee;
				exit(false);
			}			
			break;
		}
		case 2: {
			try{
				if(body == null)
					throw new PluginOperationFailedException("return null object from httplib!");

				DeviceList devicesObj;
				MSMUtil.validateErrorResponse(body);
				try{						
					devicesObj = mapper.readValue(body,  DeviceList.class);

					if(devicesObj.getDevices() != null){
						// Only chassis entries are checked. A chassis matches when one of its
						// management entries has a non-blank address and MAC, and either its
						// address or its DNS name equals node.address, ignoring case. The first
						// match wins, and the two breaks stop the search.
						for(Device device : devicesObj.getDevices()) {
							if(device.getType() == MSMDeviceType.CHASSIS.getType()){
								for(DeviceManagement management : device.getDeviceManagements()) {
									if(management.getAddress() != null && !management.getAddress().trim().isEmpty()
											&& management.getMacAddr() != null && !management.getMacAddr().trim().isEmpty()  
											&& (node.address.equalsIgnoreCase(management.getAddress()) || node.address.equalsIgnoreCase(management.getDnsName())) ) {
										node.deviceInfo = device;
										break;
									}
								}
								if(node.deviceInfo != null)
									break;
							}
						}
					}
				} catch(Throwable t) {
					PluginLogger.warn("Invalid device list message:" + body);
					throw new PluginOperationFailedException("Process devices response message failed with exception:"
							+ t.getClass().getName());	
				}

				if(node.deviceInfo == null) {
					throw new PluginOperationFailedException("could not find any valid devices.");						
				}
				
				Method method;
				RestLink[] links;
				// Fills deviceURIMap through getters named after each DeviceResource entry. From
				// an array of links only the first is kept, a single link is kept when present, a
				// String is stored as it is even when null, and other return types are ignored.
				for(String resource : MSMUtil.DeviceResource){
					method = node.deviceInfo.getClass().getDeclaredMethod("get" + resource);
					if(method.getReturnType().isArray()){
						links = (RestLink[])method.invoke(node.deviceInfo);
						if(links != null && links.length > 0)
							node.deviceURIMap.put(resource, links[0].getLink());
					} else if(method.getReturnType().equals(RestLink.class)){
						RestLink link = (RestLink)method.invoke(node.deviceInfo);
						if(link != null)
							node.deviceURIMap.put(resource, link.getLink());							
					} else if(method.getReturnType().equals(String.class)){
						String url = (String)method.invoke(node.deviceInfo);
						node.deviceURIMap.put(resource, url);							
					}
				}
				
				// try to get special settings for PowerCap and Location
	    		
				if(node.deviceURIMap.get("Settings") != null) {
					phase = 3;
					client.httpGet(node.deviceURIMap.get("Settings"), new StubResponseHandler(this, client));
				} else {
					// Without a settings link the connect succeeds with the links gathered in
					// phase 2.
					exit(true);
				}
				
			} catch(Exception ee) {
				failedException = ee;
				exit(false);
			}			
			break;
		}
		case 3: {
			// An error or an empty body skips parsing, and parse failures are only logged, so the
			// routing below always runs. Entries of type Power and Location, compared ignoring
			// case, supply the power-capping and location URLs.
			if(e == null && body != null)
			try{
				
				MSMUtil.validateErrorResponse(body);
				DeviceSettings settingsObj;
				try{
					
					settingsObj = mapper.readValue(body, DeviceSettings.class);
					if(settingsObj.getValue() != null) {
						for(DeviceSetting setting : settingsObj.getValue()) {
							if(setting.getType().equalsIgnoreCase("Power")) 
								node.deviceURIMap.put(MSMUtil.DEVICE_SETTING_POWER_CAPPING, setting.getUrl());
							if(setting.getType().equalsIgnoreCase("Location")) 
								node.deviceURIMap.put(MSMUtil.DEVICE_SETTING_LOCATION, setting.getUrl());
						}		
					}
					
				} catch(Throwable t) {
					PluginLogger.warn("Invalid settings message:" + body);
					throw new PluginOperationFailedException("Process settings response message failed with exception:"
							+ t.getClass().getName());	
				}
	
			} catch(Exception ee) {
				PluginLogger.warn("Get power setting failed with exception " + ee.getMessage());
			}
			
    		// A power-capping URL leads to phase 4. Otherwise the job service leads straight to
    		// phase 6, and with neither link the connect succeeds at once.
    		if(node.deviceURIMap.containsKey(MSMUtil.DEVICE_SETTING_POWER_CAPPING)) {
    			phase++;
    			client.httpGet(node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING), new StubResponseHandler(this, client));
    		} else if(node.serviceURIMap.get("JobService") != null) {
    			phase = 6;
				client.httpGet(node.serviceURIMap.get("JobService"), new StubResponseHandler(this, client));
			} else {
					
				exit(true);
			}
			break;
		}
		
		// read the power setting and apply the requested MPCM state if it differs
		case 4: {
			if(e == null)
			try{
				if(body == null)
					throw new PluginOperationFailedException("return null object from httplib!");
				
				MSMUtil.validateErrorResponse(body);
				// The write lock guards powerSetting and mpcmEnabled while they change, and
				// MSMDisconnectHandler reads them under the read lock.
				node.settingLock.writeLock().lock();
				try {
					node.powerSetting = mapper.readValue(body, PowerSetting.class);
					
					// For example, power settings enabled with capacity 0 set mpcmEnabled to true,
					// while capacity 250 leaves the flag unchanged. A non-numeric capacity throws
					// and is logged as a failed read.
					if(node.powerSetting != null && node.powerSetting.isEnablePowerSettings() 
							&& Integer.parseInt(node.powerSetting.getPowerCapacity()) == 0) {
						node.mpcmEnabled = true;
					}

				} catch(Throwable t) {
					PluginLogger.warn("Invalid power setting message:" + body);
					throw new PluginOperationFailedException("Process power setting response message failed with exception:"
							+ t.getClass().getName());
				} finally {
					node.settingLock.writeLock().unlock();
				}
				
				node.settingLock.readLock().lock();
				try {
					// When the actual and requested MPCM states differ, a PUT goes out and phase 5
					// waits for it, with capacity 0 to enable the cap or -1 to delete it. For
					// example, requested true with the flag still false sends 0. The return skips
					// the job service request, which phase 5 sends instead.
					if(node.mpcmEnabled != node.mpcmRequested){
						phase++;
						if(node.mpcmRequested) {
							client.httpPut(node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING), MSMUtil.getPowerCappingPayload(node.powerSetting, 0),
									new StubResponseHandler(this, client));
						} else {
							//delete PowerCap
							client.httpPut(node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING), MSMUtil.getPowerCappingPayload(node.powerSetting, -1),
									new StubResponseHandler(this, client));
						}	
						return;					
					}
				} finally {
					node.settingLock.readLock().unlock();
				}
	
			} catch(Exception ee) {
				PluginLogger.warn("Get power setting failed with exception " + ee.getMessage());
			}
			else 
				PluginLogger.warn("Get power setting failed with exception " + e.getMessage());
			
	    	if(node.serviceURIMap.get("JobService") != null) {
	    		phase = 6;
				client.httpGet(node.serviceURIMap.get("JobService"), new StubResponseHandler(this, client));
			} else {	
				exit(true);
			}
			break;
		}
		case 5: {

			if( e != null) {
				PluginLogger.warn("set MPCM power cap failed with exception " + e.getMessage());
			} else {
				// Only a successful PUT updates mpcmEnabled, and on error the old value stays.
				node.mpcmEnabled = node.mpcmRequested;			
			}
				
	    	if(node.serviceURIMap.get("JobService") != null) {
	    		phase++;
				client.httpGet(node.serviceURIMap.get("JobService"), new StubResponseHandler(this, client));
			} else {	
				exit(true);
			}
			break;
		}
		
		case 6: {
			// A non-empty jobs link is stored under the key Job, and the connect then ends as
			// successful whatever happened.
			if( e == null && body != null)
				try{
					
					MSMUtil.validateErrorResponse(body);
					JobService jobService;
					try{
						
						jobService = mapper.readValue(body,  JobService.class);
						if(jobService.getJobs() != null && !jobService.getJobs().isEmpty()) {
							node.deviceURIMap.put("Job", jobService.getJobs());
						}
					
					} catch(Throwable t) {
						PluginLogger.warn("Invalid job service message:" + body);
						throw new PluginOperationFailedException("Process job service response message failed with exception:"
								+ t.getClass().getName());	
					}
	
				} catch(Exception ee) {
					PluginLogger.warn("Get job service failed with exception " + ee.getMessage());
				}
			
			exit(true);
			break;
		}
		default:
			break;
		}
	}	
	
	
	/**
	 * Configures the mapper to ignore unknown JSON fields before the first request goes out, so
	 * every later parse uses that setting.
	 */
	public void start() {

		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
	    node.isConnected.set(false);
	    client.httpGet(MSMUtil.REST_ROOT, new StubResponseHandler(this, client));
	}
}
