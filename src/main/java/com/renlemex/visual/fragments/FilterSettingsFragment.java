/*
 * Edits one saved proposals filter through a scratch "buffer" filter kept by App.getPFManager(),
 * so changes stay off the real filter until the user saves. When the arguments carry
 * "filterPosition", onCreateView looks that filter up, clears the buffer and copies the filter
 * into it. It then fills each widget from the buffer before attaching a listener that writes later
 * changes back into the buffer. The Save action copies the buffer onto the edited filter, recounts
 * its proposals, persists all filters and shows it. The Remove action deletes the filter only
 * after a confirmation dialog.
 */
package com.renlemex.visual.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.renlemex.R;
import com.renlemex.common.App;
import com.renlemex.db.Contract.ProposalEntry;
import com.renlemex.filters.ProposalsFilter;
import com.renlemex.visual.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FilterSettingsFragment extends Fragment {
	
	/**
	 * The filter being edited. It is set only when the arguments contain "filterPosition"; Save,
	 * Remove and onSaveInstanceState all use this reference as it is.
	 */
	private ProposalsFilter _filter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_filter_settings, container, false);
	       
        final MainActivity ma = (MainActivity) getActivity();
        
        // Turns off the drawer indicator while editing; the Save and Remove paths turn it back on
        // before leaving this screen.
        ma.getDrawerToggle().setDrawerIndicatorEnabled(false);
        
        ma.setTitle(getResources().getString(R.string.filter_settings));
        
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked, and the Save and Remove items would not appear.
        setHasOptionsMenu(true);
        
        // The buffer is cleared and then loaded from the chosen filter, so every widget below
        // starts from that filter's values. Without the argument the buffer keeps whatever it
        // already held.
        if (getArguments() != null && getArguments().containsKey("filterPosition"))
        {
        	_filter = App.getPFManager().getFilterByPosition(getArguments().getInt("filterPosition"));
        	
        	App.getPFManager().clearBufferFilter();
        	
        	App.getPFManager().getBufferFilter().copy(_filter);
        }
        
        final Resources r = App.getContext().getResources();
        
        RadioGroup typeRadioGroup = (RadioGroup)rootView.findViewById(R.id.radiogroup_filter_proposals_type);
        
        // Only BID and ASK get their own button; any other type value falls back to the "all"
        // button.
        if (App.getPFManager().getBufferFilter().getType() == ProposalEntry.PROPOSAL_TYPE_BID)
        {
        	typeRadioGroup.check(R.id.radiobutton_proposal_type_bid);
        }
        else
        if (App.getPFManager().getBufferFilter().getType() == ProposalEntry.PROPOSAL_TYPE_ASK)
        {
        	typeRadioGroup.check(R.id.radiobutton_proposal_type_ask);
        }
        else
        {
        	typeRadioGroup.check(R.id.radiobutton_proposal_type_all);
        }
        
        // The listener is attached after the initial check(), so setting the starting button does
        // not itself write into the buffer.
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	  @Override
        	  public void onCheckedChanged(RadioGroup group, int checkedId) {
        		    if (checkedId == R.id.radiobutton_proposal_type_bid)
        		    	App.getPFManager().getBufferFilter().setType(ProposalEntry.PROPOSAL_TYPE_BID);
        		    else
        		    if (checkedId == R.id.radiobutton_proposal_type_ask)
        		    	App.getPFManager().getBufferFilter().setType(ProposalEntry.PROPOSAL_TYPE_ASK);
        		    else
        		    	App.getPFManager().getBufferFilter().setType(ProposalEntry.PROPOSAL_TYPE_ALL);
        		  }
        });
        
        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_currencies);
        
        // The directory list is copied into a new ArrayList so that inserting the "all currencies"
        // entry does not touch the directory's list. This insertion shifts every currency down one
        // place: spinner position i holds directory item i - 1.
        ArrayList<String> currenciesSpinnerData = new ArrayList<String>(App.getDManager().getCurrenciesDirectory().getCurrenciesForSpinner());
        
        //add all currencies item
        
        currenciesSpinnerData.add(0, r.getString(R.string.all_currencies));
        
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
        		getActivity(), android.R.layout.simple_spinner_item, currenciesSpinnerData);
        
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        spinner.setAdapter(spinnerArrayAdapter);
        
        // An empty currency string in the buffer means "all currencies", which is position 0.
        if (App.getPFManager().getBufferFilter().getCurrency().compareTo("") == 0)
        {
        	spinner.setSelection(0);
        }
        else
        {
        	try
        	{
        		// The search starts at 1 to skip the "all" entry, and it stops at the first code
        		// equal to the buffer's currency. If nothing matches, the spinner keeps its
        		// default first item.
        		for (int i = 1; i < currenciesSpinnerData.size(); i++)
		        {
		        	String currencyCode = currenciesSpinnerData.get(i);               	
		        	if (currencyCode.compareTo(App.getPFManager().getBufferFilter().getCurrency()) == 0)
		        	{
		        	   	spinner.setSelection(i);
		        		break;
		        	}
		        }
            }
            catch (Exception e) { }            
        }
                
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
        	@Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        	{
        		// The list is fetched again without the "all" entry, so position - 1 maps back to
        		// it; for example, position 3 selects directory item 2. This assumes the directory
        		// returns the same order as when the adapter was built.
        		List<String> currenciesSpinnerData = App.getDManager().getCurrenciesDirectory().getCurrenciesForSpinner();
        		// Position 0 is the inserted "all currencies" entry, stored as an empty string.
        		if (position == 0)
        		{
        			App.getPFManager().getBufferFilter().setCurrency("");
        		}
        		else
        		{
        			App.getPFManager().getBufferFilter().setCurrency(currenciesSpinnerData.get(position - 1));
        		}

        	}

        	@Override
        	public void onNothingSelected(AdapterView<?> parent)
        	{
        		// Clearing the selection is treated the same as choosing "all currencies".
        		App.getPFManager().getBufferFilter().setCurrency("");
        	}
        });
        
        EditText ratemin = (EditText)rootView.findViewById(R.id.filter_settings_rate_min);
        // A value of -1 means "no lower rate bound" and is shown as an empty field rather than
        // "-1.0".
        ratemin.setText(App.getPFManager().getBufferFilter().getRateMin() == -1 ? "" : 
        	String.valueOf(App.getPFManager().getBufferFilter().getRateMin()));
        // Only afterTextChanged does work, so the buffer is updated after each edit with the full
        // current text.
        ratemin.addTextChangedListener(new TextWatcher() {

        	@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        	@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        	@Override
            public void afterTextChanged(Editable s)
            {
        		double n;
        		try
        		{
        			// Empty text maps to -1, and so does text that Double.valueOf rejects, such as
        			// "-" or "1.2.", through the catch below. For example, "12.5" stores 12.5,
        			// while "abc" stores -1. Typing "-1" also stores -1, which reads back as no
        			// bound.
        			n = (s.toString().compareTo("") == 0) ? -1 : Double.valueOf(s.toString());
        		}
        		catch (Exception e) { n = -1.0; }
        		
        		// The value is written on every keystroke, so the buffer always matches the field
        		// even if the user leaves without saving.
        		App.getPFManager().getBufferFilter().setRateMin(n);
            }
        });
        
        EditText ratemax = (EditText)rootView.findViewById(R.id.filter_settings_rate_max);
        // The upper rate bound uses the same -1 convention: -1 is shown as an empty field.
        ratemax.setText(App.getPFManager().getBufferFilter().getRateMax() == -1 ? "" : 
        	String.valueOf(App.getPFManager().getBufferFilter().getRateMax()));
        ratemax.addTextChangedListener(new TextWatcher() {

        	@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        	@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        	@Override
            public void afterTextChanged(Editable s)
            {
        		double n;
        		try
        		{
        			// Parsed exactly like the minimum: empty or invalid text stores -1.
        			n = (s.toString().compareTo("") == 0) ? -1 : Double.valueOf(s.toString());
        		}
        		catch (Exception e) { n = -1.0; }
        		
        		App.getPFManager().getBufferFilter().setRateMax(n);
            }
        });
        
        EditText amountmin = (EditText)rootView.findViewById(R.id.filter_settings_amount_min);
        // The amount bounds repeat the rate pattern, with -1 shown as empty text.
        amountmin.setText(App.getPFManager().getBufferFilter().getAmountMin() == -1 ? "" : 
        	String.valueOf(App.getPFManager().getBufferFilter().getAmountMin()));
        amountmin.addTextChangedListener(new TextWatcher() {

        	@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        	@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        	@Override
            public void afterTextChanged(Editable s)
            {
        		double n;
        		try
        		{
        			// Empty or invalid text stores -1, so a half-typed number clears the bound
        			// until it becomes a valid double.
        			n = (s.toString().compareTo("") == 0) ? -1 : Double.valueOf(s.toString());
        		}
        		catch (Exception e) { n = -1.0; }
        		
        		App.getPFManager().getBufferFilter().setAmountMin(n);
            }
        });
        
        EditText amountmax = (EditText)rootView.findViewById(R.id.filter_settings_amount_max);
        // The upper amount bound uses the same -1 convention: -1 is shown as an empty field.
        amountmax.setText(App.getPFManager().getBufferFilter().getAmountMax() == -1 ? "" : 
        	String.valueOf(App.getPFManager().getBufferFilter().getAmountMax()));
        amountmax.addTextChangedListener(new TextWatcher() {

        	@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        	@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        	@Override
            public void afterTextChanged(Editable s)
            {
        		double n;
        		try
        		{
        			// Parsed exactly like the minimum amount: empty or invalid text stores -1.
        			n = (s.toString().compareTo("") == 0) ? -1 : Double.valueOf(s.toString());
        		}
        		catch (Exception e) { n = -1.0; }
        		
        		App.getPFManager().getBufferFilter().setAmountMax(n);
            }
        });
        
        Spinner reg_spinner = (Spinner) rootView.findViewById(R.id.spinner_regions);
        
        // The region list is copied for the same reason as the currency list, and the "all
        // regions" entry at index 0 shifts each name down by one.
        ArrayList<String> regionsSpinnerData =
        		new ArrayList<String>(App.getDManager().getLocationsDirectory().getRegionsForSpinner());
        
        //add all regions item
        
        regionsSpinnerData.add(0, r.getString(R.string.all_regions));
        
        ArrayAdapter<String> reg_spinnerArrayAdapter = new ArrayAdapter<String>(
        		getActivity(), android.R.layout.simple_spinner_item, regionsSpinnerData);
        
        reg_spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        reg_spinner.setAdapter(reg_spinnerArrayAdapter);
        
        // An empty region in the buffer selects "all regions".
        if (App.getPFManager().getBufferFilter().getRegion().compareTo("") == 0)
        {
        	reg_spinner.setSelection(0);
        }
        else
        {
           	try
           	{
                for (int i = 1; i < regionsSpinnerData.size(); i++)
		        {
                	// The spinner shows region names but the buffer stores region ids, so each
                	// name is turned into an id before it is compared. Any exception in this
                	// lookup is swallowed and leaves the default first item selected.
                	String regionId = App.getDManager().getLocationsDirectory().getRegionIdByName(regionsSpinnerData.get(i));
		        	if (regionId.compareTo(App.getPFManager().getBufferFilter().getRegion()) == 0)
		        	{
		        		reg_spinner.setSelection(i);
		        		break;
		        	}
		        }
           	}
           	catch (Exception e) { }
        }
                
        reg_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
        	@Override
            public void onItemSelected(AdapterView<?> parent,View view, int position, long id)
        	{
        		if (position == 0)
        		{
        			App.getPFManager().getBufferFilter().setRegion("");
        		}
        		else
        		{
        			// Unlike the currency listener, this one reads the selected name from the
        			// adapter and converts it back to an id, so it does not depend on the
        			// directory list's order.
        			App.getPFManager().getBufferFilter().setRegion
        				(App.getDManager().getLocationsDirectory().getRegionIdByName(parent.getItemAtPosition(position).toString()));
        		}
            	
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            	App.getPFManager().getBufferFilter().setRegion("");
            }
        });
        
        // The six sort entries are ordered so that position = order * 2 + orderDir, with order in
        // 0..2 and orderDir 0 or 1.
        Spinner orderSpinner = (Spinner) rootView.findViewById(R.id.spinner_sort_by);
        
        ArrayList<String> data = new ArrayList<String>();
        
        data.add(r.getString(R.string.sort_by_time_asc));
        data.add(r.getString(R.string.sort_by_time_desc));
        data.add(r.getString(R.string.sort_by_rate_asc));
        data.add(r.getString(R.string.sort_by_rate_desc));
        data.add(r.getString(R.string.sort_by_amount_asc));
        data.add(r.getString(R.string.sort_by_amount_desc));
                
        ArrayAdapter<String> orderSpinnerArrayAdapter = new ArrayAdapter<String>(
        		getActivity(), android.R.layout.simple_spinner_item, data);
        
        orderSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        orderSpinner.setAdapter(orderSpinnerArrayAdapter);
        
        // This applies the position formula in reverse; for example, order 1 with orderDir 1
        // selects position 3. An order value outside 0..2 sets no selection here, so the spinner
        // keeps its first item.
        if (App.getPFManager().getBufferFilter().getOrder() == 0)
        {
        	if (App.getPFManager().getBufferFilter().getOrderDir() == 0)
        	{
        		orderSpinner.setSelection(0);
        	}
        	else
        	{
        		orderSpinner.setSelection(1);
        	}
        }
        else if (App.getPFManager().getBufferFilter().getOrder() == 1)
        {
        	if (App.getPFManager().getBufferFilter().getOrderDir() == 0)
        	{
        		orderSpinner.setSelection(2);
        	}
        	else
        	{
        		orderSpinner.setSelection(3);
        	}       	
        }
        else if (App.getPFManager().getBufferFilter().getOrder() == 2)
        {
        	if (App.getPFManager().getBufferFilter().getOrderDir() == 0)
        	{
        		orderSpinner.setSelection(4);
        	}
        	else
        	{
        		orderSpinner.setSelection(5);
        	}        	
        }
        
        orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
        	@Override
        	public void onItemSelected(AdapterView<?> parent,View view, int position, long id)
            {
        		// This reverses the mapping above: position / 2 gives the order and position % 2
        		// gives the direction, for example position 4 gives order 2 with direction 0.
        		if (position == 0)
        		{
        			App.getPFManager().getBufferFilter().setOrder(0);
        			App.getPFManager().getBufferFilter().setOrderDir(0);
        		}
        		else if (position == 1)
        		{
        			App.getPFManager().getBufferFilter().setOrder(0);
        			App.getPFManager().getBufferFilter().setOrderDir(1);
        		}
            	else if (position == 2)
            	{
            		App.getPFManager().getBufferFilter().setOrder(1);
            		App.getPFManager().getBufferFilter().setOrderDir(0);
            	}
            	else if (position == 3)
            	{
            		App.getPFManager().getBufferFilter().setOrder(1);
            		App.getPFManager().getBufferFilter().setOrderDir(1);
            	}
            	else if (position == 4)
            	{
            		App.getPFManager().getBufferFilter().setOrder(2);
            		App.getPFManager().getBufferFilter().setOrderDir(0);
            	}
            	else if (position == 5)
            	{
            		App.getPFManager().getBufferFilter().setOrder(2);
            		App.getPFManager().getBufferFilter().setOrderDir(1);
            	}
            }
        	
        	@Override
        	public void onNothingSelected(AdapterView<?> parent) 
        	{
        		// With no selection the sort falls back to order 0, direction 0, the same as
        		// position 0.
        		App.getPFManager().getBufferFilter().setOrder(0);
        		App.getPFManager().getBufferFilter().setOrderDir(0);
        	}
        });
        
        
        // The check boxes use click listeners instead of change listeners, so the setChecked calls
        // that set their starting state do not write back into the buffer.
        CheckBox checkBoxArrive = (CheckBox) rootView.findViewById(R.id.filter_option_arrive);
        CheckBox checkBoxProved = (CheckBox) rootView.findViewById(R.id.filter_option_proved);
        checkBoxArrive.setChecked(App.getPFManager().getBufferFilter().getArrive());
        checkBoxProved.setChecked(App.getPFManager().getBufferFilter().getProved());
        checkBoxArrive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                App.getPFManager().getBufferFilter().setArrive(((CheckBox)v).isChecked());
            }
        });
        checkBoxProved.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                App.getPFManager().getBufferFilter().setProved(((CheckBox)v).isChecked());
            }
        });
        
        return rootView;
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		 // Stores the edited filter's current position under the same "filterPosition" key that
		 // onCreateView reads from the arguments.
		 outState.putInt("filterPosition", App.getPFManager().getFilterPosition(_filter));		
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Adds this screen's Save and Remove actions to the options menu; this depends on the
		// setHasOptionsMenu call above.
		inflater.inflate(R.menu.filter_settings, menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		MainActivity ma = (MainActivity) getActivity();
		
		switch(id)
		{
			// Going up acts like Back: the buffer is not copied to the filter, so unsaved edits
			// are left only in the buffer.
			case android.R.id.home:
				
				ma.onBackPressed();
				
				break;
				
			case R.id.action_save:
				
				// The order matters here: the buffer is copied onto the filter first, so the
				// proposal recount and the local save both see the new settings. After that the
				// menu is refreshed and the drawer indicator is restored before the filter is
				// displayed.
				App.getPFManager().saveBufferFilterToFilter(_filter);
				
				_filter.updateProposalsCounts(ma.getDbHelper());
				
				App.getPFManager().saveLocal();
				
				ma.updateMenu();
				
				ma.getDrawerToggle().setDrawerIndicatorEnabled(true);
				
				ma.displayFilterItem(_filter);
				
				break;
				
			case R.id.action_remove:
				
				// Removal waits for the dialog's positive button; choosing Cancel does nothing and
				// leaves the filter and the buffer unchanged.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				
				
		        builder.setMessage(R.string.remove_filter_dlg_message).setTitle(R.string.remove_filter_dlg_title);
		        
		        builder.setPositiveButton(R.string.remove_filter_dlg_ok, new DialogInterface.OnClickListener() {
		 			
		    		@Override
		    		public void onClick(DialogInterface dialog, int id) 
		    		{    			
		    			// The activity is fetched again inside the callback rather than reusing
		    			// the outer variable, because the dialog runs after onOptionsItemSelected
		    			// has returned.
		    			MainActivity ma = (MainActivity) getActivity();
		    			
		    			// The filter's menu entry is removed first, and then the filter is removed
		    			// from the manager and the remaining filters are saved. The drawer
		    			// indicator is restored and view 0 is shown.
		    			ma.removeFilterMenuItem(_filter);
		    			
		    			App.getPFManager().removeFilter(_filter);
		    			
		    			App.getPFManager().saveLocal();
		    			
		    			ma.getDrawerToggle().setDrawerIndicatorEnabled(true);
		    			
		    			ma.displayView(0);
		    		}
		        });
		        
		        builder.setNegativeButton(R.string.remove_filter_dlg_cancel, new DialogInterface.OnClickListener() {
			 			
		    		@Override			
		    		public void onClick(DialogInterface dialog, int id) 
		    		{
		    		}
		        });
		        
		       
		        AlertDialog dialog = builder.create();
		        
		        dialog.show();
				
				break;
				
				default:
					// Menu items not handled here go to the superclass; the handled ones fall
					// through to return true.
					return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
}
