package norveza;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.asynchttplib.AsyncHttpClientStub;
import ni.asynchttplib.HttpResponseEventHandler;
import ni.asynchttplib.StubResponseHandler;

import org.apache.hc.core5.http.Header;

/**
 * MSMDisconnectHandler disconnect with MSM and de-claim the chassis power limitation if needed. 
 */
public class MSMDisconnectHandler implements HttpResponseEventHandler {

	AsyncHttpClientStub client;
	NodeCommEventHandler callback;
	NorveZaImpl node;
	
	public MSMDisconnectHandler(NodeCommEventHandler callback, NorveZaImpl node) {
		this.callback = callback;
		this.client = node.client;
		this.node = node;
	}
	
	/**
	 * The connection state is cleared and the callback fires even when the cap reset failed.
	 */
	private void exit() {
		
		node.isConnected.set(false);
		node.client = null;
		callback.handleEvent(null, null);
	} 
	
	@Override
	public void handleEvent(String body, String fullURL, Header[] header, Throwable e) {				
		if(e != null){
			PluginLogger.warn("Execute command failed with exception: " + e.getClass().getName());
		}		

		exit();	
	}
	
	
	public void start() {

		node.settingLock.readLock().lock();
		try {
    		// Same check as connect: a capacity of 0 with settings enabled means this plugin set
    		// the cap, so it is removed with -1 before disconnecting.
    		if(node.powerSetting != null && node.powerSetting.isEnablePowerSettings() 
    				&& Integer.parseInt(node.powerSetting.getPowerCapacity()) == 0) {
    				//delete PowerCap
    				client.httpPut(node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING), MSMUtil.getPowerCappingPayload(node.powerSetting, -1),
    						new StubResponseHandler(this, client));
    				return;
    		}
		} catch (JsonProcessingException | NumberFormatException e1) {
			// payload could not be built, or the capacity is not a number and so not this
			// plugin's cap; disconnect without resetting the cap
		} finally {
			node.settingLock.readLock().unlock();
		}
		exit();
	}
}
