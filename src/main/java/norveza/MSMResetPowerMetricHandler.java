/*
 * Starts a power-metric reset on the chassis by posting a job to the node's "Job" URI, and reports
 * the outcome through the callback with no data. A failure while building or sending the job is
 * reported from start. Otherwise handleEvent reports after the reply, failing only on a transport
 * error, since the body is not examined.
 */
package norveza;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.asynchttplib.AsyncHttpClientStub;
import ni.asynchttplib.HttpResponseEventHandler;
import ni.asynchttplib.StubResponseHandler;

import org.apache.hc.core5.http.Header;

public class MSMResetPowerMetricHandler implements HttpResponseEventHandler {
	int phase=0;

	AsyncHttpClientStub client;
	NodeCommEventHandler callback;
	NorveZaImpl node;
	Exception failedException;
	
	public MSMResetPowerMetricHandler(NodeCommEventHandler callback, NorveZaImpl node){
		failedException=null;
		this.callback=callback;
		this.client=node.client;
		this.node=node;
	}
	
	private void exit(){
		
		this.callback.handleEvent(null, failedException);
	}
	
	public void handleEvent(String message, String url, Header[] headers, Throwable failedReason){
		if(failedReason!=null)
        {
        	failedException=(Exception)failedReason;
        }
		
		this.exit();
	}
	
	public void start(){
			try {
				client.httpPost(node.deviceURIMap.get("Job"), MSMUtil.getResetPowerMetricJobPayload(node.deviceInfo.getId()), new StubResponseHandler(this, client));
			} catch (Exception je) {
				this.failedException=je;
				this.exit();
			}
			
	}
}
