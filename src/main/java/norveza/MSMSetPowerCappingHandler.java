/*
 * Applies a power cap from a ControlPolicy, then rereads the chassis power setting to refresh the
 * node's cached copy. start PUTs a payload built from the cached setting and the policy's limit
 * while holding the node's setting write lock. The PUT reply (phase 0) leads to a GET of the same
 * URI, and the GET reply (phase 1) replaces the cached setting, again under the write lock. The
 * outcome is reported through the callback with no data.
 */
package norveza;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.asynchttplib.AsyncHttpClientStub;
import ni.asynchttplib.HttpResponseEventHandler;
import ni.asynchttplib.StubResponseHandler;

import org.apache.hc.core5.http.Header;

import schema.PowerSetting;

public class MSMSetPowerCappingHandler implements HttpResponseEventHandler {
	int phase=0;

	AsyncHttpClientStub client;
	NodeCommEventHandler callback;
	NorveZaImpl node;
	ControlPolicy policy;
	Exception failedException;
	
	public MSMSetPowerCappingHandler(NodeCommEventHandler callback, NorveZaImpl node, ControlPolicy cp){
		this.callback=callback;
		this.client=node.client;
		this.node=node;
		this.policy=cp;
	}
	
	private void exit(){
		
		this.callback.handleEvent(null, failedException);
	}
	
	public void handleEvent(String message, String url, Header[] headers, Throwable failedReason){
		switch(this.phase){
		case 0:
			if(failedReason!=null)
	        {
	        	failedException=(Exception)failedReason;
	        	this.exit();
	        	return;
	        }
			
			// the cap was set, refresh the cached power setting
			this.phase++;
			this.client.httpGet(this.node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING), new StubResponseHandler(this, client));
        	break;
		case 1:
			// Read-back failures are only logged and failedException is left null, so the callback
			// reports success once the PUT has gone through, while the cache keeps the setting
			// object the payload builder changed.
			if(failedReason==null){
				try {
							
					if(message==null)
						throw new PluginIllegalArgumentException("return null object from httplib!");
					MSMUtil.validateErrorResponse(message);
					this.node.settingLock.writeLock().lock();
					try{
						ObjectMapper mapper=new ObjectMapper();
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						this.node.powerSetting=mapper.readValue(message, PowerSetting.class);
					}
					catch(Throwable t){
						PluginLogger.warn("Invalid power setting message:" + message);
						throw new PluginOperationFailedException("Process power setting response message failed with exception:" +t.getClass().getName());
					}finally{
						this.node.settingLock.writeLock().unlock();
					}
									
				} catch (Exception e) {
					PluginLogger.warn("Get power setting failed with exception " + e.getMessage());
									
				}
							
			}
			else
			{
				PluginLogger.warn("Get power setting failed with exception " + failedReason.getMessage());
			}
			
			this.exit();
			break;
		}
		
	}
	
	public void start(){
			if(this.node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING)!=null){
				// The write lock keeps powerSetting from being replaced, or built into another
				// payload, while the payload is built from it: the payload builder changes that
				// same object in place.
				this.node.settingLock.writeLock().lock();
				try {
					// A limit of -1 disables power settings; any other limit enables them and
					// becomes the capacity, so 400 is sent as "400". With no cached setting, the
					// payload is an empty string.
					client.httpPut(this.node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING), MSMUtil.getPowerCappingPayload(this.node.powerSetting, policy.getLimit()), new StubResponseHandler(this, client));
				} catch (Exception je) {
					this.failedException=je;
					this.exit();
				}finally{
					this.node.settingLock.writeLock().unlock();
				}
			}
			else
			{
				this.failedException=new PluginOperationFailedException("Power capping URL is null!");
				this.exit();
			}
			
	}
}
