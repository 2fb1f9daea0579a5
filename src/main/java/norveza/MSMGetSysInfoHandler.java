/*
 * Gathers a chassis's system information through up to two chained asynchronous GETs and reports
 * it through the callback. start fills the fixed identity fields from the node's device info and
 * configures the shared mapper. It then requests the location setting, or the power cap setting if
 * there is no location URI, or reports at once if neither URI exists. Each reply re-enters
 * handleEvent, where phase selects which reply is being parsed. The location phase always goes on
 * to the power cap phase when that URI exists, even after a failure.
 */
package norveza;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.asynchttplib.AsyncHttpClientStub;
import ni.asynchttplib.HttpResponseEventHandler;
import ni.asynchttplib.StubResponseHandler;

import org.apache.hc.core5.http.Header;

import schema.LocationSetting;
import schema.PowerSetting;


	public class MSMGetSysInfoHandler implements HttpResponseEventHandler {
		// 0: waiting for the location setting, 1: waiting for the power cap setting
		int phase=0;

		AsyncHttpClientStub client;
		NodeCommEventHandler callback;
		NorveZaImpl node;
		/**
		 * A location failure stays reported if the power cap phase then succeeds, and is replaced
		 * if that phase also fails.
		 */
		Exception failedException=null;
		NodeSysInfo sysInfo;
		
		/**
		 * Shared by both phases; start turns off failure on unknown JSON properties before any
		 * request is sent, so extra fields in device replies are ignored.
		 */
		ObjectMapper mapper=new ObjectMapper();
		
		public MSMGetSysInfoHandler(NodeCommEventHandler callback, NorveZaImpl node){
			this.sysInfo=new NodeSysInfo();
			this.callback=callback;
			this.client=node.client;
			this.node=node;
		}
		
		private void exit(){
			callback.handleEvent(this.sysInfo, failedException);
		}
		
		public void handleEvent(String message, String url, Header[] headers, Throwable failedReason){
			switch(this.phase){
			case 0:
				if(failedReason!=null){
					PluginLogger.warn("Get location setting failed with exception "+failedReason.getMessage());
					failedException=new PluginOperationFailedException("Get location setting failed with exception "+failedReason.getClass().getName());
				}else{
				try {
					if(message==null)
						throw new PluginIllegalArgumentException("return null object from httplib!");
					MSMUtil.validateErrorResponse(message);
					try{
						this.node.locationSetting=mapper.readValue(message, LocationSetting.class);
						
						LocationInfo locationInfo=new LocationInfo();
						locationInfo.dataCenterName=node.locationSetting.getDataCenter();
						locationInfo.roomName=node.locationSetting.getRoom();
						locationInfo.aisleName=node.locationSetting.getAisle();
						locationInfo.rackName=node.locationSetting.getRackName();
						locationInfo.rackSlot=node.locationSetting.getRackSlot();
						
						this.sysInfo.idracLocation=locationInfo.getCMCLocationString();
					}
					catch(Throwable t){
						PluginLogger.warn("Invalid Root message:" + message);
						throw new PluginOperationFailedException("Process location setting response message failed with exception:" +t.getClass().getName());
					}
					
				} catch (Exception e) {
					this.failedException=e;	
				}
				}
				
				// Runs whether the location phase succeeded or failed; phase moves to 1 before the
				// request so that its reply is routed to case 1.
				if(this.node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING)!=null){
					this.phase++;
					this.client.httpGet(this.node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING), new StubResponseHandler(this, client));
				}else
					this.exit();
				break;
				
			case 1:
				if(failedReason!=null){
					PluginLogger.warn("Get power cap setting failed with exception "+failedReason.getMessage());
					failedException=new PluginOperationFailedException("Get location setting failed with exception "+failedReason.getClass().getName());
				}else{
				try {
					if(message==null)
						throw new PluginIllegalArgumentException("return null object from httplib!");
					
					MSMUtil.validateErrorResponse(message);
					this.node.settingLock.writeLock().lock();
					try{
						this.node.powerSetting=mapper.readValue(message, PowerSetting.class);
						// mpcmCapable is set for any parsed setting, but mpcmEnabled only when
						// settings are enabled and the capacity string parses to 0: "0" gives true
						// and "250" leaves it false. A capacity that doesn't parse throws
						// NumberFormatException, which the catch below turns into a failure.
						if(this.node.powerSetting!=null){
							this.sysInfo.mpcmCapable=true;
							if(this.node.powerSetting.isEnablePowerSettings()){
								if(Integer.parseInt(this.node.powerSetting.getPowerCapacity())==0)
									this.sysInfo.mpcmEnabled=true;
							}							
						}
					}
					catch(Throwable t){
						PluginLogger.warn("Invalid power cap setting message:" + message);
						throw new PluginOperationFailedException("Process power cap setting response message failed with exception:" +t.getClass().getName());
					}finally{
						this.node.settingLock.writeLock().unlock();
					}					
				} catch (Exception e) {
					this.failedException=e;					
				}
				}
				
				this.exit();
				break;
			}
		}
		
		public void start(){
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			String svcTag="";
			// The trimmed model text is appended to a fixed prefix. Without device info, the
			// description and model are the prefix alone, and the platform id and asset tag stay
			// empty.
			this.node.chassisModel="Dell EMC MSM ";
			if(this.node.deviceInfo!=null){
				this.node.chassisModel=this.node.chassisModel+this.node.deviceInfo.getModel().trim();
				svcTag=this.node.deviceInfo.getServiceTag();
			}
			
			this.sysInfo.nodeDesc=node.chassisModel;
			this.sysInfo.nodePlatformId=svcTag;
			this.sysInfo.deviceType="Enclosure";
			this.sysInfo.deviceModel=node.chassisModel;
			this.sysInfo.assetTag=svcTag;
			
			if(this.node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_LOCATION)!=null){
			
				this.client.httpGet(this.node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_LOCATION), new StubResponseHandler(this, client));
			}
			else if(this.node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING)!=null){
				this.phase++;
				this.client.httpGet(this.node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING), new StubResponseHandler(this, client));
			}else
				this.exit();
		}
		
	}
