/*
 * Submits one new-proposal JSON object through the addNewProposal RPC call off the UI thread, then
 * reports back on the UI thread. doInBackground puts the object in the "data" parameter of a
 * ClientPost request and parses the reply, leaving it null on any exception. onPostExecute hands
 * the reply's "result" value to the listener; in every other case it shows a centered long toast
 * and calls the listener with null.
 */
package com.renlemex.common;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.renlemex.R;
import com.renlemex.jsonrpc.ClientPost;

import org.json.JSONObject;

public class AddNewProposalTask extends AsyncTask<JSONObject, Void, JSONObject> {

	private final TaskListener taskListener;

   	public static interface TaskListener {
  		public void onFinished(Object result);
   	}
	
    public AddNewProposalTask(TaskListener listener) {
    	taskListener = listener;
    }
    
	@Override
	protected JSONObject doInBackground(JSONObject... args) {
		JSONObject jsonResult = null;
		try {
			ClientPost jsonRpc = new ClientPost();
			jsonRpc.setMethod("addNewProposal");
			// Only the first argument is sent; executing with none throws inside the try and
			// yields a null reply.
			jsonRpc.addParam("data",args[0]);
			
			jsonResult = new JSONObject(jsonRpc.connect());					
		} catch (Exception e) {
			
		}
		
		return jsonResult;
	}
	
    @Override
    protected void onPostExecute (JSONObject jsonResult) {
    	Object result = null;
    	Toast toast = null;
        try {
			if (jsonResult!=null) {
				if (jsonResult.has("result")) { 
            		// The result is passed on as whatever JSON type the server sent, so the
            		// listener must check or cast it.
            		result = jsonResult.get("result");
            		taskListener.onFinished(result);
            	} else if (jsonResult.has("error")) {
        	        // The toast text is the localized prefix plus the server's error message; a
        	        // missing "message" field throws and lands in the catch, which shows the
        	        // generic text instead.
        	        toast = Toast.makeText(App.getContext(), App.getContext().getString(R.string.new_proposal_api_error)+": "+jsonResult.getJSONObject("error").getString("message"), Toast.LENGTH_LONG);
            		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        	        toast.show();
        	        taskListener.onFinished(null);
            	} else {
        	        toast = Toast.makeText(App.getContext(), App.getContext().getString(R.string.new_proposal_api_error_undefined), Toast.LENGTH_LONG);
        	        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            		toast.show();
            		taskListener.onFinished(null);
            	}
			} else {
				toast = Toast.makeText(App.getContext(), App.getContext().getString(R.string.new_proposal_api_error_undefined), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				taskListener.onFinished(null);
			}
		} catch (Exception e) {
	        toast = Toast.makeText(App.getContext(), App.getContext().getString(R.string.new_proposal_api_error_undefined), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    		toast.show();
    		taskListener.onFinished(null);
		}
    }
    
}
