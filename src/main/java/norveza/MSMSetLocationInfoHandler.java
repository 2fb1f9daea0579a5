/*
 * Writes a new location to the chassis and then reads it back to refresh the node's cached
 * location setting. start checks for the location URI and PUTs a payload built from the given
 * LocationInfo. The PUT reply (phase 0) triggers a GET of the same URI, and the GET reply (phase
 * 1) is parsed into node.locationSetting before the callback gets the result. A transport failure
 * in either phase is reported at once.
 */
package norveza;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.asynchttplib.AsyncHttpClientStub;
import ni.asynchttplib.HttpResponseEventHandler;
import ni.asynchttplib.StubResponseHandler;

import org.apache.hc.core5.http.Header;

import schema.LocationSetting;

public class MSMSetLocationInfoHandler implements HttpResponseEventHandler {
	int phase=0;

	AsyncHttpClientStub client;
	NodeCommEventHandler callback;
	NorveZaImpl node;
	Exception failedException;
	LocationInfo locationInfo;
	
	public MSMSetLocationInfoHandler(NodeCommEventHandler callback, LocationInfo locationInfo, NorveZaImpl node){
		failedException=null;
		this.callback=callback;
		this.client=node.client;
		this.node=node;
		this.locationInfo=locationInfo;
	}
	
	private void exit(){
		
		this.callback.handleEvent(null, failedException);
	}
	
	public void handleEvent(String message, String url, Header[] headers, Throwable failedReason){
		if(failedReason!=null)
        {
        	failedException=(Exception)failedReason;
        	this.exit();
        	return;
        }
		
		// The phase 0 body is neither parsed nor validated; any reply without a transport failure
		// counts as a successful update.
		switch(this.phase){
		case 0:
			// the update went through, read the setting back
			this.phase++;
			this.client.httpGet(this.node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_LOCATION), new StubResponseHandler(this, client));
        	break;
		case 1:
			try {
						
				if(message==null)
					throw new PluginIllegalArgumentException("return null object from httplib!");
				MSMUtil.validateErrorResponse(message);
				
				try{
					ObjectMapper mapper=new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					// Replaces the cache with what the device now reports; if this step fails, the
					// cache keeps the values the payload builder copied into it.
					this.node.locationSetting=mapper.readValue(message, LocationSetting.class);
				}
				catch(Throwable t){
					PluginLogger.warn("Invalid location setting message:" + message);
					throw new PluginOperationFailedException("Process location setting response message failed with exception:" +t.getClass().getName());
				}
				
			} catch (Exception e) {
				this.failedException=e;					
			}
		
			this.exit();
			break;
		}
		
	}
	
	public void start(){
			if(this.node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_LOCATION)==null)
			{
				this.failedException=new PluginOperationFailedException("location setting url is null!");
				this.exit();
				return;
			}
			
			try {
				// When a cached setting exists, the payload builder writes the five location
				// fields into that object itself, so the cache changes even if the PUT then fails.
				client.httpPut(this.node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_LOCATION), MSMUtil.getLocationUpdatePayload(locationInfo, this.node.locationSetting), new StubResponseHandler(this, client));
			} catch (Exception je) {
				this.failedException=je;
				this.exit();
			}
			
	}
}
