/*
 * Shows one proposal's details in a dialog and acts on them. The model and its list position
 * arrive as fragment arguments, so they must be set before the dialog is shown. The button labels
 * and actions depend on whether the phone number saved under "userPhoneNumber" matches the
 * proposal's phone. For someone else's proposal, the buttons dial the number or broadcast a
 * hide/unhide request. For the user's own proposal, the positive button asks for confirmation and
 * then opens the SMS app with a removal message. Every button press ends by dismissing the dialog.
 */
package com.renlemex.visual;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlemex.R;
import com.renlemex.common.App;
import com.renlemex.common.Cons;
import com.renlemex.common.Utils;
import com.renlemex.db.Contract.ProposalEntry;

public class ProposalDlg extends DialogFragment implements View.OnClickListener {

	/**
	 * Set from the arguments in onCreateView; onClick reads both fields and relies on that having
	 * run first.
	 */
	private ProposalsListModel mData = null;
	private int mPosition = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.proposal_dlg, container);
		
		TextView viewType = (TextView) view.findViewById(R.id.dlg_text_type);
		TextView viewTime = (TextView) view.findViewById(R.id.dlg_text_time);
		TextView viewAmount = (TextView) view.findViewById(R.id.dlg_text_amount);
		TextView viewCurrency = (TextView) view.findViewById(R.id.dlg_text_currency);
		TextView viewRate = (TextView) view.findViewById(R.id.dlg_text_rate);
		TextView viewCity = (TextView) view.findViewById(R.id.dlg_text_city);
		TextView viewPhone = (TextView) view.findViewById(R.id.dlg_text_phone);
		TextView viewComment = (TextView) view.findViewById(R.id.dlg_text_comment);
		ImageView viewParts = (ImageView) view.findViewById(R.id.dlg_icon_parts);
		ImageView viewTrust = (ImageView) view.findViewById(R.id.dlg_icon_trust);
		ImageView viewArrive = (ImageView) view.findViewById(R.id.dlg_icon_arrive);
		
		Button btnPositive = (Button) view.findViewById(R.id.dlg_button_positive);
	    Button btnNeutral  = (Button) view.findViewById(R.id.dlg_button_neutral);
	    Button btnNegative = (Button) view.findViewById(R.id.dlg_button_negative);
		
		// Requires the "model" and "position" keys that ProposalsListAdapter puts in the Bundle; a
		// missing "position" reads as 0.
		mData = (ProposalsListModel) getArguments().getSerializable("model");
		mPosition = getArguments().getInt("position");
	    
	    getDialog().setTitle(getString(R.string.proposal_number) + " " + mData.getIdApi());
	    
	    // An ask is shown as its label followed by an arrow, and any other type as an arrow
	    // followed by the bid label, so the arrow's side also tells the two apart.
	    viewType.setText((mData.getType() == ProposalEntry.PROPOSAL_TYPE_ASK) ? getString(R.string.proposal_type_ask) + " \u25BA" : "\u25BA" + " " + getString(R.string.proposal_type_bid));
	    viewType.setTextColor((mData.getType() == ProposalEntry.PROPOSAL_TYPE_ASK) ? getResources().getColor(R.color.ask_color) : getResources().getColor(R.color.bid_color));
	    viewTime.setText(Utils.formatTime(mData.getDate()));
	    // Math.round on the float amount gives an int before formatting, so 1500.6 is shown as
	    // 1501.
	    viewAmount.setText(Utils.formatAmount(Math.round(mData.getAmount())));
	    viewCurrency.setText(mData.getCurrency());
	    viewRate.setText(String.valueOf(mData.getRate()));
	    // GONE frees the icon's space in this dialog, whereas the list rows use INVISIBLE and keep
	    // a fixed slot.
	    if (mData.getParts() != Cons.PROPOSAL_BY_PARTS_YES) viewParts.setVisibility(View.GONE);
	    if (mData.getTrust() != Cons.PROPOSAL_TRUST_YES) viewTrust.setVisibility(View.GONE);
	    if (mData.getArrive() != Cons.PROPOSAL_ARRIVE_YES) viewArrive.setVisibility(View.GONE);
	    String city = mData.getCity();
	    viewCity.setText(city);
	    viewPhone.setText(Utils.formatPhone(mData.getPhone()));
	    viewComment.setText(mData.getComment());
	    viewTime.setText(Utils.formatTime(mData.getDate()));
	    
	    btnPositive.setOnClickListener(this);
	    btnNeutral.setOnClickListener(this);
	    btnNegative.setOnClickListener(this);
	    
	    SharedPreferences userInfo = App.getContext().getSharedPreferences("Settings", 0);
	    // The saved number defaults to "" and is compared exactly; only an identical string marks
	    // the proposal as the user's own.
	    if (userInfo.getString("userPhoneNumber", "").compareTo(mData.getPhone()) != 0) {
	    	btnPositive.setText(getString(R.string.proposal_dlg_call));
	    	// The label offers the opposite of the current state: "hide" while the proposal is
	    	// visible and "unhide" otherwise.
	    	btnNeutral.setText(getString(mData.getVisible() ? R.string.proposal_dlg_hide : R.string.proposal_dlg_unhide));
	    } else {
	    	btnPositive.setText(getString(R.string.proposal_dlg_delete));
	    	// INVISIBLE rather than GONE keeps the button's slot, so the other buttons stay where
	    	// they were.
	    	btnNeutral.setVisibility(View.INVISIBLE);
	    }
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		
		Button btn = (Button)v;
		
		SharedPreferences userInfo = App.getContext().getSharedPreferences("Settings", 0);
	    // The ownership test is repeated here, so each button's action matches the label chosen in
	    // onCreateView as long as the saved number has not changed since.
	    if (userInfo.getString("userPhoneNumber", "").compareTo(mData.getPhone()) != 0)	{
	    	
	    	if (R.id.dlg_button_positive == btn.getId()) {
	    		Intent intent = new Intent(Intent.ACTION_DIAL);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		
	    		String phone = mData.getPhone();
	    		
	    		// Prepends "+" when the stored number lacks it, so "123" is dialled as "+123".
	    		if (String.valueOf(phone.charAt(0)).compareTo("+") != 0) { // restore +
	    			phone = "+" + phone;
	    		}
	    		// ACTION_DIAL only opens the dialer with the number filled in; the user still
	    		// places the call.
	    		intent.setData(Uri.parse("tel:" + phone));
	    		getActivity().startActivity(intent);
	    		
	    	} else if (R.id.dlg_button_neutral == btn.getId()) {
	    		// Receivers of this action read "position", "idApi" and "visible", where "visible"
	    		// is the requested new state, the inverse of the current one.
	    		Intent intent = new Intent("my_custom_intent.HIDE_PROPOSAL");
	    		intent.putExtra("position", mPosition);
	    		intent.putExtra("idApi", mData.getIdApi());
	    		intent.putExtra("visible", !mData.getVisible());
	    		getActivity().sendBroadcast(intent);
	    	}
	    } else {
	    	
	    	if (R.id.dlg_button_positive == btn.getId()) {
	    		
	    		// The Activity is kept in a local because this fragment is dismissed at the end of
	    		// onClick, before the user answers the confirmation.
	    		final Activity act = getActivity();
	    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		builder.setTitle(getResources().getString(R.string.before_sms_dlg_title))
	    		.setIcon(null)
	    		.setMessage(getResources().getString(R.string.remove_proposal_dlg_text))
	    		.setCancelable(false)
	    		.setPositiveButton(getResources().getString(R.string.next), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton)
	    			{
	    				((AlertDialog)dialog).getButton(whichButton).setVisibility(View.INVISIBLE);
	    				try {
		    				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		    				// This MIME type with the "address" and "sms_body" extras opens the
		    				// messaging app with the recipient and text already filled in.
		    				sendIntent.setType("vnd.android-dir/mms-sms");
		    				String phone = App.getDManager().getSmsProposalRemoveDirectory().getServiceNumber();
		    				// Only service numbers starting with "380" gain a leading "+"; any
		    				// other number is used as it is.
		    				if (phone.startsWith("380")) phone = "+" + phone;
		    				sendIntent.putExtra("address", phone);
		    				// The body is the directory prefix followed directly by the proposal's
		    				// API id, e.g. prefix "P" and id 42 give "P42".
		    				sendIntent.putExtra("sms_body", App.getDManager().getSmsProposalRemoveDirectory().getPrefix() + mData.getIdApi());
		    				act.startActivity(sendIntent);
	    				} catch (Exception ex) {
	    					ex.printStackTrace();
	    				}
	    			}
	    		})
	    		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                     dismiss();
	                }
	            });
	    		
	    		AlertDialog alert = builder.create();
		        alert.show();
	    	}
	    }
		
	    // Runs after every button, so the negative button's only effect is closing the dialog.
	    dismiss();
	}
	
	/**
	 * Only defers to the base class; no extra work is done on dismiss or cancel.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
}
