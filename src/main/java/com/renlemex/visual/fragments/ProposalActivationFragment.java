/*
 * Reads a JSON array of activation offers from the "activations" argument, keeps only entries
 * whose "type" is exactly "sms", and fills three fixed layout slots (free, marked, fixed) with the
 * first three remaining entries in order. Tapping a slot calls setRadioButtonsChecked and stores
 * that slot's radio button id in activeSelection. The activation button maps that id back to array
 * index 0, 1 or 2 and, after a confirmation dialog, opens an SMS app prefilled with the entry's
 * serviceNumber and activationCode. Slots with no entry are hidden, and onSaveInstanceState writes
 * the filtered array out under the same "activations" key.
 */
package com.renlemex.visual.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renlemex.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProposalActivationFragment extends Fragment {

	/**
	 * Starts empty; after onCreateView it holds only the SMS entries, and an entry's position is
	 * the slot it fills (0 free, 1 marked, 2 fixed).
	 */
	protected JSONArray activations = new JSONArray();
	/**
	 * Holds a radio button resource id, not an array index; -1 until a slot is tapped, which the
	 * activation button treats as no choice.
	 */
	protected int activeSelection = -1;


	public ProposalActivationFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_proposal_activation, container, false);

		String activationsJson = getArguments().getString("activations");

		// If the JSON does not parse, activations stays empty. An entry without "type" is no SMS
		// entry. The slot blocks below hide any row whose lookup throws.
		try {
			activations = new JSONArray(activationsJson);
			JSONArray filteredActivations = new JSONArray();

			// keep only SMS activations
			for (int i = 0; i < activations.length(); i++) {
				JSONObject activation = activations.getJSONObject(i);
				// optString gives an empty string for a missing "type", and compareTo is
				// case-sensitive, so an entry typed "SMS" is dropped as well.
				if (activation.optString("type").compareTo("sms") == 0) {
					filteredActivations.put(activation);
				}
			}

			// Example: input [sms A, ussd B, sms C] becomes [A, C]; A fills the free slot, C the
			// marked slot, and get(2) for the fixed slot throws, so that row is hidden.
			activations = filteredActivations;

		}
		catch (Exception e) {
		}

		LinearLayout activationItemFree = (LinearLayout) rootView.findViewById(R.id.proposal_activation_free);
		// The listener is attached even when the slot is hidden below; a hidden row cannot be
		// tapped, so it cannot set activeSelection.
		activationItemFree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setRadioButtonsChecked(R.id.proposal_activation_radiobutton_free);
				activeSelection = R.id.proposal_activation_radiobutton_free;
			}
		});

		// Slot 0: the description shows the localized prefix, a space, then serviceNumber. A
		// missing key can leave some texts already set before the row is hidden.
		try {
			((TextView) rootView.findViewById(R.id.proposal_activation_free_title)).setText(((JSONObject) activations.get(0)).getString("title"));
			((TextView) rootView.findViewById(R.id.proposal_activation_free_description)).setText(getResources().getString(R.string.proposal_activation_description_text) + " " + ((JSONObject) activations.get(0)).getString("serviceNumber"));
			((TextView) rootView.findViewById(R.id.proposal_activation_additional_text_free)).setText(((JSONObject) activations.get(0)).getString("description"));
			((TextView) rootView.findViewById(R.id.proposal_activation_price_free)).setText(((JSONObject) activations.get(0)).getString("amount"));
		}
		catch (Exception e) {
			((LinearLayout) rootView.findViewById(R.id.proposal_activation_free)).setVisibility(View.GONE);
			((LinearLayout) rootView.findViewById(R.id.proposal_activation_additional_free)).setVisibility(View.GONE);
		}

		LinearLayout activationItemMarked = (LinearLayout) rootView.findViewById(R.id.proposal_activation_marked);
		activationItemMarked.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setRadioButtonsChecked(R.id.proposal_activation_radiobutton_marked);
				activeSelection = R.id.proposal_activation_radiobutton_marked;
			}
		});

		// Slot 1, filled from activations.get(1) the same way as slot 0.
		try {
			((TextView) rootView.findViewById(R.id.proposal_activation_marked_title)).setText(((JSONObject) activations.get(1)).getString("title"));
			((TextView) rootView.findViewById(R.id.proposal_activation_marked_description)).setText(getResources().getString(R.string.proposal_activation_description_text) + " " + ((JSONObject) activations.get(1)).getString("serviceNumber"));
			((TextView) rootView.findViewById(R.id.proposal_activation_additional_text_marked)).setText(((JSONObject) activations.get(1)).getString("description"));
			((TextView) rootView.findViewById(R.id.proposal_activation_price_marked)).setText(((JSONObject) activations.get(1)).getString("amount"));
		}
		catch (Exception e) {
			((LinearLayout) rootView.findViewById(R.id.proposal_activation_marked)).setVisibility(View.GONE);
			((LinearLayout) rootView.findViewById(R.id.proposal_activation_additional_marked)).setVisibility(View.GONE);
		}

		LinearLayout activationItemFixed = (LinearLayout) rootView.findViewById(R.id.proposal_activation_fixed);
		activationItemFixed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setRadioButtonsChecked(R.id.proposal_activation_radiobutton_fixed);
				activeSelection = R.id.proposal_activation_radiobutton_fixed;
			}
		});

		// Slot 2, filled from activations.get(2) the same way as slot 0.
		try {
			((TextView) rootView.findViewById(R.id.proposal_activation_fixed_title)).setText(((JSONObject) activations.get(2)).getString("title"));
			((TextView) rootView.findViewById(R.id.proposal_activation_fixed_description)).setText(getResources().getString(R.string.proposal_activation_description_text) + " " + ((JSONObject) activations.get(2)).getString("serviceNumber"));
			((TextView) rootView.findViewById(R.id.proposal_activation_additional_text_fixed)).setText(((JSONObject) activations.get(2)).getString("description"));
			((TextView) rootView.findViewById(R.id.proposal_activation_price_fixed)).setText(((JSONObject) activations.get(2)).getString("amount"));
		}
		catch (Exception e) {
			((LinearLayout) rootView.findViewById(R.id.proposal_activation_fixed)).setVisibility(View.GONE);
			((LinearLayout) rootView.findViewById(R.id.proposal_activation_additional_fixed)).setVisibility(View.GONE);
		}

		Button activationButton = (Button) rootView.findViewById(R.id.proposal_activation_button);
		activationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// -1 stays when activeSelection matches no radio id, which sends control to the
				// "no activation" dialog below.
				int activationIndex = -1;

				// The id-to-index mapping must match the order in which the slots were filled from
				// activations, or the SMS would use another entry's number and code.
				if (activeSelection == R.id.proposal_activation_radiobutton_free) {
					activationIndex = 0;
				}
				else if (activeSelection == R.id.proposal_activation_radiobutton_marked) {
					activationIndex = 1;
				}
				else if (activeSelection == R.id.proposal_activation_radiobutton_fixed) {
					activationIndex = 2;

				}

				if (activationIndex != -1) {

					// The anonymous dialog listener can only capture a final local, so the index
					// is copied here.
					final int activationIndexFinal = activationIndex;

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getResources().getString(R.string.before_sms_dlg_title))
							.setIcon(null)
							.setMessage(getResources().getString(R.string.before_sms_dlg_text))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.before_sms_dlg_button), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The dialog is not cancelable, so this positive button is the
									// only way out of it.
									Button button = ((AlertDialog) dialog).getButton(id);
									button.setVisibility(View.INVISIBLE);

									try {
										JSONObject data = (JSONObject) activations.get(activationIndexFinal);

										// Example: "380123" becomes "+380123"; a number such as
										// "123" is used unchanged.
										String numbersStr = data.getString("serviceNumber");
										// Numbers starting with "380" get a leading "+".
										if (numbersStr.startsWith("380")) {
											numbersStr = "+" + numbersStr;
										}

										String text = data.getString("activationCode");

										// The recipient travels in the sms: URI and again as the
										// "address" extra, and the body as both EXTRA_TEXT and
										// "sms_body", so SMS apps reading either key find them.
										Uri uri = Uri.parse("sms:" + numbersStr);

										Intent intent = new Intent();
										intent.setData(uri);
										intent.putExtra(Intent.EXTRA_TEXT, text);
										intent.putExtra("sms_body", text);
										intent.putExtra("address", numbersStr);

										// From API 19, ACTION_SENDTO with the sms: URI is sent to
										// the default SMS package when one is set; with no
										// default, the system picks a handler.
										if (Build.VERSION.SDK_INT >= 19) {
											// More than or equal to KitKat

											intent.setAction(Intent.ACTION_SENDTO);

											// Use the default SMS application if there is one
											String packageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
											if (packageName != null) {
												intent.setPackage(packageName);
											}
										}
										else {
											// Intent.setType clears the data URI set above, so on
											// these versions the recipient reaches the SMS app
											// only through the "address" extra.
											intent.setAction(Intent.ACTION_VIEW);

											intent.setType("vnd.android-dir/mms-sms");
										}

										// A missing SMS handler is only logged; missing JSON keys
										// are swallowed by the outer catch. In both cases the
										// dialog closes and nothing else visible happens.
										try {
											getActivity().startActivity(intent);
										} catch (ActivityNotFoundException ex) {
											ex.printStackTrace();
										}

									} catch (Exception e) {
										//no need to handle
									}
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else {
					// Shown when no slot was tapped; its button only closes the dialog and leaves
					// the selection unchanged.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getResources().getString(R.string.no_activation_dlg_title))
							.setIcon(null)
							.setMessage(getResources().getString(R.string.no_activation_dlg_text))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.no_activation_dlg_button), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Button button = ((AlertDialog) dialog).getButton(id);
									button.setVisibility(View.INVISIBLE);
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

		// Called while the view is being built so a keyboard left open by the previous screen does
		// not cover the slots.
		hideSoftKeyboard();

		return rootView;
	}

	/**
	 * Checks exactly the radio button whose id equals newActive and gives its row the active
	 * background; every other row is unchecked and gets the normal background. Uses getView(), so
	 * it only works after onCreateView has returned, which holds for the click listeners that call
	 * it.
	 */
	protected void setRadioButtonsChecked( int newActive ) {
		View rootView = getView();
		RadioButton rb;

		rb = (RadioButton) rootView.findViewById(R.id.proposal_activation_radiobutton_free);
		rb.setChecked(newActive == R.id.proposal_activation_radiobutton_free);
		rb = (RadioButton) rootView.findViewById(R.id.proposal_activation_radiobutton_marked);
		rb.setChecked(newActive == R.id.proposal_activation_radiobutton_marked);
		rb = (RadioButton) rootView.findViewById(R.id.proposal_activation_radiobutton_fixed);
		rb.setChecked(newActive == R.id.proposal_activation_radiobutton_fixed);

		LinearLayout activationItemFree = (LinearLayout) rootView.findViewById(R.id.proposal_activation_free);
		activationItemFree.setBackgroundDrawable((newActive == R.id.proposal_activation_radiobutton_free ? getResources().getDrawable(R.drawable.proposal_activation_item_active_bg) : getResources().getDrawable(R.drawable.proposal_activation_item_bg)));

		LinearLayout activationItemMarked = (LinearLayout) rootView.findViewById(R.id.proposal_activation_marked);
		activationItemMarked.setBackgroundDrawable((newActive == R.id.proposal_activation_radiobutton_marked ? getResources().getDrawable(R.drawable.proposal_activation_item_active_bg) : getResources().getDrawable(R.drawable.proposal_activation_item_bg)));

		LinearLayout activationItemFixed = (LinearLayout) rootView.findViewById(R.id.proposal_activation_fixed);
		activationItemFixed.setBackgroundDrawable((newActive == R.id.proposal_activation_radiobutton_fixed ? getResources().getDrawable(R.drawable.proposal_activation_item_active_bg) : getResources().getDrawable(R.drawable.proposal_activation_item_bg)));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the filtered SMS entries, not the raw argument, under "activations".
		super.onSaveInstanceState(outState);
		//to persist data
		outState.putString("activations", activations.toString());
	}

	/**
	 * Hides the soft keyboard
	 */
	private void hideSoftKeyboard() {
		// Get the current activity
		Activity activity = getActivity();
		// Get the input method service
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hide the soft keyboard if it is being displayed
		View focus = activity.getCurrentFocus();
		// getCurrentFocus returns null when no view has focus; the keyboard is hidden through the
		// focused view's window token.
		if (focus != null) {
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
