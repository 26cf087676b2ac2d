/*
 * Feeds proposals into a list, turning each ProposalsListModel into a row built from
 * proposal_list_item. getView either inflates a fresh row or reuses a recycled one through a
 * ViewHolder. A reused row first has its star, background, text sizes and colours reset. The row
 * is then styled by type, priority, text length, option flags and the "new" flag. Tapping a row
 * reads the row's current position from its ViewHolder and opens ProposalDlg for that item.
 */
package com.renlemex.visual;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlemex.R;
import com.renlemex.common.App;
import com.renlemex.common.Cons;
import com.renlemex.common.Utils;
import com.renlemex.db.Contract.ProposalEntry;

public class ProposalsListAdapter extends ArrayAdapter<ProposalsListModel> {

	/**
	 * getView inflates proposal_list_item itself, so the resource passed here only serves the base
	 * class.
	 */
	public ProposalsListAdapter(Activity a) {
		super(a, R.layout.proposal_list_item);
	}
	
	public void onClick(View v) {
		
	}
	
	/**
	 * One instance is attached to each freshly inflated row and stays with it through recycling.
	 * It looks up the item at click time, so a reused row opens whatever proposal it currently
	 * shows.
	 */
	private class OnItemClickListener implements View.OnClickListener {
        
		@Override
        public void onClick(View arg0) {
			ViewHolder holder = (ViewHolder) arg0.getTag();
            ProposalsListModel modelData = getItem(holder.position);
            
            ProposalDlg dFragment = new ProposalDlg();
			 
			// Show Dialog 
			Bundle args = new Bundle();
			// These keys must match what ProposalDlg reads; the model travels as a Serializable
			// copy inside the Bundle.
			args.putInt("position", holder.position);
			args.putSerializable("model", modelData);
			dFragment.setArguments(args);
			// The cast works because the constructor takes an Activity as the context; "Dialog
			// Fragment" is only the fragment's tag.
			dFragment.show(((Activity)getContext()).getFragmentManager(), "Dialog Fragment");
        }
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
    	
        // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
        final ViewHolder holder;
        final Resources res = App.getContext().getResources();
        
        // When the adapter holds no items, no view is built and null is returned.
        if (getCount() > 0)
        {
	        // When convertView is not null, we can reuse it directly, there is no need to reinflate it.
	        // We only inflate a new View when the convertView supplied by ListView is null.
	        if (convertView == null)
	        {
	        	holder = new ViewHolder();
	 
	            convertView = LayoutInflater.from(getContext()).inflate(R.layout.proposal_list_item, parent, false);
	            // The listener is attached only on inflation; recycled rows keep the one they
	            // already have.
	            convertView.setOnClickListener(new OnItemClickListener());
	            
	            holder.position = position;
	            holder.item = (LinearLayout) convertView.findViewById(R.id.proposal_list_item);
	            holder.type = (TextView) convertView.findViewById(R.id.proposal_list_item_type);
	            holder.amount = (TextView) convertView.findViewById(R.id.proposal_list_item_amount);
	            holder.currency = (TextView) convertView.findViewById(R.id.proposal_list_item_currency);
	            holder.po = (TextView) convertView.findViewById(R.id.proposal_list_item_po);
	            holder.rate = (TextView) convertView.findViewById(R.id.proposal_list_item_rate);
	            holder.city = (TextView) convertView.findViewById(R.id.proposal_list_item_city);
	            holder.typeFlag = (LinearLayout) convertView.findViewById(R.id.proposal_list_item_type_flag);
	            holder.star = (TextView) convertView.findViewById(R.id.proposal_list_item_star);
	            holder.comment = (TextView) convertView.findViewById(R.id.proposal_list_item_comment);
	            holder.time = (TextView) convertView.findViewById(R.id.proposal_list_item_time);
	            holder.arrive = (ImageView) convertView.findViewById(R.id.proposal_list_item_arrive);
	            holder.parts = (ImageView) convertView.findViewById(R.id.proposal_list_item_parts);
	            holder.trust = (ImageView) convertView.findViewById(R.id.proposal_list_item_trust);
	            holder.region = "";
	 
	            // Cache the viewHolder object inside the fresh view
	            convertView.setTag(holder);
	            
	            // Icons start hidden; each one is set explicitly for the item further down.
	            holder.arrive.setVisibility(View.INVISIBLE);
	    	    holder.parts.setVisibility(View.INVISIBLE);
	    	    holder.trust.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	            // View is being recycled, retrieve the viewHolder object from tag
	            holder = (ViewHolder) convertView.getTag();
	            
	            // Save position
	            holder.position = position;
	            
	            // Reset star
	            holder.star.setText("");
	            
	            // Reset background color
	            holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
	 
	            // Reset contents
	            holder.amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.fontsize_amount));
	            // Restoring the base sizes matters because the scaling below multiplies the
	            // current size; without it a reused row would shrink further on every rebind.
	            holder.currency.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.fontsize_currency));
	            holder.rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.fontsize_rate));
	            
	            // Colours are reset because a new item turns these texts green further down, and
	            // the next item to use the row may not be new.
	            holder.city.setTextColor(res.getColor(R.color.item_grey_color));
	            holder.amount.setTextColor(res.getColor(R.color.item_grey_color));
	            holder.currency.setTextColor(res.getColor(R.color.item_black_color));
	            holder.po.setTextColor(res.getColor(R.color.item_grey_color));
	            holder.rate.setTextColor(res.getColor(R.color.item_black_color));
	        }
	        
	        // Both fresh and recycled rows fall through to here; everything below is set from this
	        // item.
	        final ProposalsListModel tempValues = getItem(position);
	
	        // Setup type
	        if (tempValues.getType() == ProposalEntry.PROPOSAL_TYPE_ASK) {
	        	holder.type.setText(res.getString(R.string.proposal_type_ask));
	        	holder.typeFlag.setBackgroundColor(res.getColor(R.color.ask_color));
	        } else {
	        	holder.type.setText(res.getString(R.string.proposal_type_bid));
	        	holder.typeFlag.setBackgroundColor(res.getColor(R.color.bid_color));
	        }
	
	        // Setup priority
	        if (tempValues.getPriority() == ProposalEntry.PROPOSAL_PRIORITY_FIXED) {
	        	holder.star.setText("\u2605");
	        	// The star's colour follows the type: orange for an ask and blue for anything
	        	// else.
	        	holder.star.setTextColor(Color.parseColor(tempValues.getType() == ProposalEntry.PROPOSAL_TYPE_ASK ? "#ff6c17" : "#2b78c2"));
	        	// A fixed priority gets a stronger yellow than a marked one; any other priority
	        	// keeps the white background set by the reset.
	        	holder.item.setBackgroundColor(Color.parseColor("#fff7ac"));
	        } else if (tempValues.getPriority() == ProposalEntry.PROPOSAL_PRIORITY_MARKED) {
	        	holder.item.setBackgroundColor(Color.parseColor("#fffacd"));
	        }
	        
	        // Setup Views-------------------------------------------------------------------------------
	        // City
	        holder.city.setText(tempValues.getCity());
	        // Amount
	        String amountStr = Utils.formatAmount(Math.round(tempValues.getAmount()));
	        holder.amount.setText(amountStr);
	        // Currency
	        String currencyStr = Utils.getCurrencySymbol(tempValues.getCurrency());
	        // The currency code is shown as its symbol from Utils, not as the raw code used in the
	        // dialog.
	        holder.currency.setText(currencyStr);
	        // Rate
	        String rateStr = String.valueOf(tempValues.getRate());
	        holder.rate.setText(rateStr);
	        
	        // The scale depends on length: more than 10 characters gives 0.5, 8 to 10 gives 0.75,
	        // exactly 7 gives 0.8, and 6 or fewer keeps the base size. A 9-character amount is
	        // therefore drawn at three quarters size.
	        if (amountStr.length() > 10) {
		        holder.amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.amount.getTextSize()*0.5f);
	        } else if (amountStr.length() > 7) {
		        holder.amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.amount.getTextSize()*0.75f);
	        } else if (amountStr.length() > 6) {
		        holder.amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.amount.getTextSize()*0.8f);
	        }
	        
	        // Symbols of three or more characters are shrunk to 60 percent.
	        if (currencyStr.length() > 2) {
		    	holder.currency.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.currency.getTextSize()*0.6f);
	        }
	        
	        // The rate takes the amount's already scaled size, overriding its own reset size. It
	        // is cut to 90 percent only when longer than 4 characters, so "27.55" is drawn at 0.9
	        // times the amount's size.
	        holder.rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.amount.getTextSize());
	        if (rateStr.length() > 4) {
		        holder.rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.rate.getTextSize()*0.9f);
	        }
	        
	        // Comment + phone number
	        if (holder.comment != null) holder.comment.setText(String.format("%s\n%s", tempValues.getComment(), tempValues.getPhone()));
	        // Time of posting
	        if (holder.time != null) holder.time.setText(Utils.formatTime(tempValues.getDate()));
	        // Region
	        holder.region = tempValues.getRegion();
	        // Option icons
	        holder.arrive.setVisibility(tempValues.getArrive() == Cons.PROPOSAL_ARRIVE_YES ? View.VISIBLE : View.INVISIBLE);
	        // Visibility is set in both directions so a reused row never keeps the previous item's
	        // icons.
	        holder.parts.setVisibility(tempValues.getParts() == Cons.PROPOSAL_BY_PARTS_YES ? View.VISIBLE : View.INVISIBLE);
	        holder.trust.setVisibility(tempValues.getTrust() == Cons.PROPOSAL_TRUST_YES ? View.VISIBLE : View.INVISIBLE);
	        
	        // Unboxes the Boolean flag; rows that are not new keep the grey and black colours from
	        // the reset or the layout.
	        if (tempValues.getNew()) {
		        holder.city.setTextColor(Color.parseColor("#47bd3b"));
	        	holder.amount.setTextColor(Color.parseColor("#47bd3b"));
		        holder.currency.setTextColor(Color.parseColor("#47bd3b"));
		        holder.po.setTextColor(Color.parseColor("#47bd3b"));
		        holder.rate.setTextColor(Color.parseColor("#47bd3b"));
	        }
        }
        else
        {
        	// Reached only when the adapter is empty.
        	convertView = null;
        }
 
        return convertView;
    }
 
    /**
     * Holds the views of one list item.
     */
    private static class ViewHolder {
    	
    	/**
    	 * Overwritten on every bind and read by the row's click listener.
    	 */
    	public int position;
    	public LinearLayout item;
    	public TextView type;
        public TextView amount;
        public TextView currency;
        public TextView po;
        public TextView rate;
        public TextView city;
        /**
         * Its background is coloured by the proposal type.
         */
        public LinearLayout typeFlag;
        public TextView star;
        public TextView comment;
        public TextView time;
        public String region;
        public ImageView arrive;
        public ImageView parts;
        public ImageView trust;
    }
}
