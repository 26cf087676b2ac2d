/*
 * Fetches the requested directories through the "directories" RPC call off the UI thread and
 * delivers the reply's "result" object to the listener. Any failure, including no reply, an
 * "error" object or an unreadable body, only shows a centered long toast, and the listener is not
 * called.
 */
package com.renlemex.common;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.renlemex.R;
import com.renlemex.jsonrpc.ClientPost;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDirectoriesTask extends AsyncTask<JSONArray, Void, JSONObject> {

	private final TaskListener taskListener;

   	public static interface TaskListener {
  		public void onFinished(JSONObject result);
   	}
	
    public GetDirectoriesTask(TaskListener listener) {
    	taskListener = listener;
    }
    
	@Override
	protected JSONObject doInBackground(JSONArray... args) {
		JSONObject jsonResult = null;
		try {
			ClientPost jsonRpc = new ClientPost();
			jsonRpc.setMethod("directories");
			// Only the first array is sent, under the "list" parameter; with no arguments the task
			// ends with a null reply.
			jsonRpc.addParam("list",args[0]);
			
			jsonResult = new JSONObject(jsonRpc.connect());					
		} catch (Exception e) {
			
		}
		
		return jsonResult;
	}
	
    @Override
    protected void onPostExecute (JSONObject jsonResult) {
    	JSONObject result = null;
    	String str = "";
        try {
		    // A null reply from doInBackground throws here and falls into the catch, which picks
		    // the generic message.
		    if (jsonResult.has("result")) { 
        		result = jsonResult.getJSONObject("result");
        	} else if (jsonResult.has("error")) {
        		str = jsonResult.getJSONObject("error").getString("message");
        	} else {
        		str = App.getContext().getString(R.string.directory_api_error_undefined);
        	}
		} catch (Exception e) {
			// no response or unreadable response
			str = App.getContext().getString(R.string.directory_api_error_undefined);
		}

        if (result!=null) {
        	taskListener.onFinished(result);
    	} else {
	        Toast toast = Toast.makeText(App.getContext(), str, Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	        toast.show();
    	}
    }
    
}
