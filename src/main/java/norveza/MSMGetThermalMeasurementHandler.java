/*
 * Reads one temperature sample from the node's "Temperature" URI and reports it through the
 * callback as a ThermalMeasurementData. start issues the single GET, or reports a failure at once
 * when that URI is missing. handleEvent parses the reply and then calls exit, passing whatever
 * data was built along with any failure.
 */
package norveza;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.ThermalMeasurementData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.asynchttplib.AsyncHttpClientStub;
import ni.asynchttplib.HttpResponseEventHandler;
import ni.asynchttplib.StubResponseHandler;

import org.apache.hc.core5.http.Header;

import schema.ThermalMetric;

public class MSMGetThermalMeasurementHandler implements HttpResponseEventHandler {
	AsyncHttpClientStub client;
	NodeCommEventHandler callback;
	NorveZaImpl node;
	Exception failedException;
	ThermalMeasurementData thermal;
	
	public MSMGetThermalMeasurementHandler(NodeCommEventHandler callback, NorveZaImpl node){
		failedException=null;
		this.callback=callback;
		this.client=node.client;
		this.node=node;
	}
	
	private void exit(){
		
		this.callback.handleEvent(this.thermal, this.failedException);
	}
	
	public void handleEvent(String message, String url, Header[] headers, Throwable failedReason){
		if(failedReason!=null)
        {
        	// A transport failure is reported as is, with no data, and ends the run here.
        	failedException=(Exception)failedReason;
        	exit();
        	return;
        }
		
		try {
			if(message==null)
				throw new PluginIllegalArgumentException("return null object from httplib!");
			MSMUtil.validateErrorResponse(message);
			try{
				
				ObjectMapper mapper=new ObjectMapper();
				// Lets JSON fields that the ThermalMetric schema lacks be ignored.
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				ThermalMetric metric=mapper.readValue(message, ThermalMetric.class);
				
				thermal=new ThermalMeasurementData();
				// -1 marks a missing reading. When instTemp is present it is parsed as a float and
				// truncated, so "23.7" gives 23, and that value is copied into current, max and
				// min so that all four agree.
				thermal.currentValue=thermal.maxValue=thermal.minValue=thermal.avgValue=-1;
				if(metric!= null && metric.getInstTemp()!=null)
					thermal.avgValue=(int)Float.parseFloat(metric.getInstTemp());
				
				if(thermal.avgValue!=-1)
					thermal.currentValue=thermal.maxValue=thermal.minValue=thermal.avgValue;
			}
			catch(Throwable t){
				// If the failure came after the data object was built, the callback still receives
				// it with all values -1; if it came earlier, thermal is null.
				PluginLogger.warn("Invalid thermal metric message:" + message);
				throw new PluginOperationFailedException("Process thermal metric response message failed with exception:" +t.getClass().getName());
			}
			
		} catch (Exception e) {
			PluginLogger.warn("Get thermal metric failed with exception " + e.getMessage());
			failedException=e;				
		}
		
		this.exit();
	}
	
	public void start(){
		if(this.node.deviceURIMap.get("Temperature")!=null){
			this.client.httpGet(this.node.deviceURIMap.get("Temperature"), new StubResponseHandler(this, client));
		}
		else
		{
			this.failedException=new PluginOperationFailedException("Thermal URI is null!");
			this.exit();
			return;
		}
	}	
}
