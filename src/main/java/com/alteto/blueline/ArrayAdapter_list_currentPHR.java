/*
 * Binds problem records (CC) into list rows and wires three row buttons that open other screens.
 * getView inflates a row, sets the status icon and label from the record's status code, the
 * relative date and the name, and hides the buttons when the record is not editable. The edit
 * button posts an XML request, parses the reply into Problems and status lookups, and passes the
 * matching problem to MyPHRActivity. The docs and prescription buttons pass the state id and name
 * of the record held in det to DocActivity and PrescriptionActivity. Each click shows a
 * non-cancelable spinner that a Handler dismisses five seconds later.
 */
package com.alteto.blueline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.blueline.objects.CC;
import com.alteto.blueline.objects.Problems;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.util.ArrayList;

/**
 * Adapter that shows the saved current problems in the current problem list
 */
public class ArrayAdapter_list_currentPHR extends BaseAdapter  {
	
	// ArrayList for storing XMLLookup objects for the problem status
	ArrayList<XmlLookup> EditProblemStatusArray = new ArrayList<XmlLookup>();
	/**
	 * Record bound by the most recent getView call; the docs and prescription handlers read it
	 * when clicked, not when the row was bound.
	 */
	CC det = null;
	private Context context;
	/**
	 * Replaced in the constructor by the caller's list, so the adapter reads the same list
	 * instance the activity passes in.
	 */
	private ArrayList<CC> ccList = new ArrayList<CC>();
	// ArrayList for storing XMLLookup objects for the medication units
	ArrayList<XmlLookup> MedicationUnitArray = new ArrayList<XmlLookup>();
	// ArrayList for storing XMLLookup objects for the medication units frequency
	ArrayList<XmlLookup> FrequencyArray = new ArrayList<XmlLookup>();
	InputMethodManager inputMethod; 
				 
	/**
	 * Request text, endpoint, reply body, card id and key are fields shared by all click handlers,
	 * so each click overwrites what the previous one left.
	 */
	String _oSoap,_oPostURL,_oDecodedtext,_oHodoID,_oAuthenticationKey;		
	/**
	 * Holds the spinner of the latest click; each delayed Runnable dismisses whichever dialog this
	 * field holds when it runs.
	 */
	ProgressDialog _oProgressDialog_mainActivity;
	 
	/**
	 * Used synchronously: the edit handler calls doInBackground directly and waits for the
	 * returned text.
	 */
	ServiceCall asyncTask = new ServiceCall();
	
	/**
	 * Works as an constructor
	 * @param currentPHRActivity activity hosting the list
	 * @param ccList ArrayList CC of currently stored problems
	 * 
	 */
	public ArrayAdapter_list_currentPHR(CurrentPHRActivity currentPHRActivity,
			ArrayList<CC> ccList) {
		
		// The hosting activity is kept as the Context for inflating rows, building dialogs and
		// reaching the application context.
		context = currentPHRActivity;
		this.ccList = ccList;
	}
	/**
	 * Method for getting the number for items in the list
	 * @return number of items in the list 
	 */
	@Override
	public int getCount() {
		// A single row is reported, so the list asks getView only for position 0 and shows only
		// the first record of ccList.
		return 1;
	}

	/**
	 * Dummy method for getting the Item at a position. Returns nothing.
	 * Here for implementing the parent method
	 * @param position position of the item in the list
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Dummy method to return item id. Returns nothing.
	 * Here for implementing the parent method
	 * @param position position of the item in the list
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns a View to the listView for a position.
	 * 
	 * <p>
	 * It processes the information of the problems and generates a View to the current problem list
	 * besides a functionality is attached to the edit button to edit an existing problem.
	 * </p>
	 * 
	 * <p>
	 * To edit the existing Problem a post request is sent to the server to fetch the problem object information
	 * from the server through XML and stores it in the Intent which is passed to MyPHRActivity for editing purpose.
	 * </p>
	 * 
	 * @param position position of the item in the list
	 * @return View to the listView for current problems
	 */
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		final ProgressDialog _oProgressDialoglo=new ProgressDialog(context);
		_oProgressDialoglo.setMessage("Deleting..");
		_oProgressDialoglo.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Stores the row's record in the shared field so the button listeners below can read it.
		det=ccList.get(position);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call; convertView is not reused.
		View inflateListViewMytemp = inflater.inflate(R.layout.chiefcomplaint_inflate, null);
		final ImageView _oStatusImage=(ImageView) inflateListViewMytemp.findViewById(R.id.chiefcomplaint_status_btn); 
		final TextView _oStatusText=(TextView) inflateListViewMytemp.findViewById(R.id.chiefcomplaint_Status);
		final TextView _oChiefcomplaintDate=(TextView) inflateListViewMytemp.findViewById(R.id.chiefcomplaint_date); 					
		final TextView _oChiefcomplaintName=(TextView) inflateListViewMytemp.findViewById(R.id.chiefcomplaint_name); 											
		final LinearLayout editbutton=(LinearLayout) inflateListViewMytemp.findViewById(R.id.editbutton);
		final LinearLayout prescription_button_edit=(LinearLayout) inflateListViewMytemp.findViewById(R.id.prescription_button_edit);				
		final LinearLayout docs_button_edit=(LinearLayout) inflateListViewMytemp.findViewById(R.id.docs_button_edit); 											
		// The prescription and docs buttons carry the row position as tag, while the edit button
		// carries the problem's primary key, which its handler turns back into a string to find
		// that problem in the server reply.
		prescription_button_edit.setTag(position);	
		docs_button_edit.setTag(position); 
		editbutton.setTag(det.getPPM_ID_PK());
		
		// Only records whose Is_Editable equals 1 keep the three buttons; for any other value,
		// such as 0, they are removed from layout and cannot be clicked, though the docs and
		// prescription listeners below are still attached.
		if(det.getIs_Editable()!=1){
			editbutton.setVisibility(View.GONE);
			prescription_button_edit.setVisibility(View.GONE);
			docs_button_edit.setVisibility(View.GONE);	
		}
		else{
			editbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					_oProgressDialog_mainActivity =new ProgressDialog(context);			
			 		_oProgressDialog_mainActivity.setMessage(context.getApplicationContext().getString(R.string.loading_msg));
			 		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 		_oProgressDialog_mainActivity.setCancelable(false);
			 		// Non-cancelable, so the spinner stays until the delayed dismiss at the end of
			 		// the handler.
			 		_oProgressDialog_mainActivity.show();	
					
					Intent i = new Intent(context,MyPHRActivity.class); 
					String pstrTag = "0";
					try{
						// A missing tag makes toString throw; the catch, like a blank tag, falls
						// back to "0".
						pstrTag = v.getTag().toString();
						if (pstrTag == null)
							pstrTag = "0";
						if (pstrTag.trim().equals("")){
							pstrTag = "0";
						}
					}catch(Exception ex){
						pstrTag = "0";
					}
					 ArrayList<Problems> ProblemsList = new ArrayList<Problems>();
				
				 	// Card id and key are read from shared preferences at click time and embedded
				 	// in a request with RequestID 410 and the MobileDesk lookup.
				 	_oHodoID=Utils.getSharedPeference(context,"HODO_ID");	
					_oAuthenticationKey=Utils.getSharedPeference(context,"AuthenticationKey");
					_oSoap = "<?xml version=\"1.0\"?>";
					_oSoap =_oSoap + "<Request  RequestID=\"410\" AuthenticationKey='"+_oAuthenticationKey+"'>";
					_oSoap =_oSoap + "<Params>";
					_oSoap =_oSoap + "<Problem CardNo ='"+_oHodoID+"'  />";  
					_oSoap =_oSoap + "<Lookup Name = 'MobileDesk' />";	
					_oSoap =_oSoap + "</Params>";
					_oSoap =_oSoap + "</Request>";
			
					ArrayList<String> _arrayMedicationUnit_lookup = new ArrayList<String>();
				 	ArrayList<String> _arrayMedicationUnit_lookupID = new ArrayList<String>();
				 	ArrayList<String> _arrayFrequency_lookup = new ArrayList<String>();
				 	ArrayList<String> _arrayFrequency_lookupID = new ArrayList<String>();
				 	
				 	XmlLookup localxmlMedicationUnitlookUp = null ;
					XmlLookup localxmlMedicationFrequencylookUp = null ;
					ArrayList<XmlLookup> MedicationUnitArray=  new ArrayList<XmlLookup>();
					ArrayList<XmlLookup> FrequencyArray=  new ArrayList<XmlLookup>();
					
					if(_oSoap !="")
						try {
							_oPostURL = "https://api.example/webservices/index.php/emr/execute/";
							// Sends the request on the calling thread and returns the reply text,
							// which the Utils calls below parse by element and attribute name.
							_oDecodedtext = asyncTask.doInBackground(_oSoap,_oPostURL);
							
							// Each list holds one value per Problem element in reply order, so the
							// same index across these lists describes one problem; if one list is
							// shorter, get throws and control jumps to the catch.
							ArrayList<String> oArrayPatientStateID = Utils.getText(_oDecodedtext, "Problem", "PPM_PatientStateID_FK");	
							ArrayList<String> oArrayProblemID = Utils.getText(_oDecodedtext, "Problem", "PPM_ID_PK");	
							
							ArrayList<String> oArrayAllProblemStatusID = Utils.getText(_oDecodedtext, "Problem", "PPM_ProblemStatus_FK");	
							ArrayList<String> oArrayAllProblemStatusText = Utils.getText(_oDecodedtext, "Problem", "PPM_ProblemStatus");	
							
							ArrayList<String> oArrayAll_EditProblemName = Utils.getText(_oDecodedtext, "Problem", "PPM_DiagnosisName");														
							ArrayList<String> oArrayPPM_Onsets = Utils.getDate(_oDecodedtext, "Problem", "PPM_OnSetDate");		       		
							ArrayList<String> oArrayPhysicianName = Utils.getText(_oDecodedtext, "Problem", "Physician_Name");
							Utils.getText(_oDecodedtext, "Problem", "Is_Editable");
				    		
							// Text and ID of each ProblemStatus lookup item, paired by index in
							// the loop below.
							ArrayList<String> _arryProblemStatus_lookup = Utils.getLOOKUPDATA(_oDecodedtext, "ProblemStatus", "Item", "Text");
							ArrayList<String> _arryProblemStatus_lookupID = Utils.getLOOKUPDATA(_oDecodedtext, "ProblemStatus", "Item", "ID");
				 	
				    		// Cleared first so repeated edit clicks do not append the lookup again
				    		// to the shared field.
				    		EditProblemStatusArray.clear();
				    		for ( int ix = 0; ix < _arryProblemStatus_lookup.size(); ix++)									
								{																	
						    		XmlLookup localxmlticklookUp = new XmlLookup();  
									localxmlticklookUp.setId(_arryProblemStatus_lookupID.get(ix));																
									localxmlticklookUp.setText(_arryProblemStatus_lookup.get(ix));																
									EditProblemStatusArray.add(localxmlticklookUp);								
								}
							
							for(int ix = 0; ix < _arrayFrequency_lookup.size(); ix++)									
							{																	
								localxmlMedicationFrequencylookUp = new XmlLookup();  
								localxmlMedicationFrequencylookUp.setId(_arrayFrequency_lookupID.get(ix));																
								localxmlMedicationFrequencylookUp.setText(_arrayFrequency_lookup.get(ix));								
								FrequencyArray.add(localxmlMedicationFrequencylookUp);								
							}
							for(int ix = 0; ix < _arrayMedicationUnit_lookup.size(); ix++)									
							{																	
								localxmlMedicationUnitlookUp = new XmlLookup();
								localxmlMedicationUnitlookUp.setId(_arrayMedicationUnit_lookupID.get(ix));																
								localxmlMedicationUnitlookUp.setText(_arrayMedicationUnit_lookup.get(ix));							
								MedicationUnitArray.add(localxmlMedicationUnitlookUp);							
							}		
							//to show only the selected problem in the edit mode
							for (int ix = 0; ix < oArrayAll_EditProblemName.size(); ix++) {								
								// Example: tag "42" picks the first Problem whose PPM_ID_PK is
								// "42", and break stops there, so ProblemsList holds at most one
								// item, and none if no id equals the tag.
								if(pstrTag.equals(oArrayProblemID.get(ix))){
									Problems ObjProblems=new Problems();
									ObjProblems.setPhysician_Name(oArrayPhysicianName.get(ix));
									ObjProblems.setPPM_PatientStateID_FK(oArrayPatientStateID.get(ix));
									ObjProblems.setPPM_ID_PK(oArrayProblemID.get(ix));																		
									ObjProblems.setPPM_OnSetDate(oArrayPPM_Onsets.get(ix));
									ObjProblems.setPPM_DiagnosisName(oArrayAll_EditProblemName.get(ix));
									ObjProblems.setPPM_ProblemStatus_FK(oArrayAllProblemStatusID.get(ix)); 
									ObjProblems.setPPM_ProblemStatus_Text(oArrayAllProblemStatusText.get(ix));    
									ProblemsList.add(ObjProblems);
										break;		
								}
							} 
						} catch (Exception e1) {							
							// On any failure while sending or parsing, Utils.Exception is called
							// and the handler goes on, so MyPHRActivity still starts with whatever
							// lists were built before the failure.
							Utils.Exception(context.getApplicationContext());
						}								
					
					// Lists go into the Intent as extras; the edit screen receives the single
					// matched problem plus the status lookup.
					i.putExtra("ProblemsList", ProblemsList);
					i.putExtra("ProblemStatusArray", EditProblemStatusArray);   
					i.putExtra("FrequencyArray", FrequencyArray);
					i.putExtra("MedicationUnitArray", MedicationUnitArray);
					i.putExtra("index",0);				
					// The activity is started from the application context, which Android requires
					// to carry FLAG_ACTIVITY_NEW_TASK.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.getApplicationContext().startActivity(i);						
					// The Handler posts to the current thread's looper; the spinner is dismissed
					// after 5000 ms whether or not the new screen has appeared.
					Handler handler=new Handler();
					  handler.postDelayed(new Runnable(){
					 	public void run(){         					      
					 		_oProgressDialog_mainActivity.dismiss();
					 	}}, 5000);										 
				}
				});
		}
		
		docs_button_edit.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			_oProgressDialog_mainActivity =new ProgressDialog(context);			
	 		_oProgressDialog_mainActivity.setMessage(context.getApplicationContext().getString(R.string.loading_msg));
	 		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	 		_oProgressDialog_mainActivity.setCancelable(false);
	 		_oProgressDialog_mainActivity.show();	
			
			// Opens the documents screen for the record in det with goUpload set to "1".
			Intent inttemp = new Intent(context,DocActivity.class); 
			
			String pstrTag = "0";
			try{
				pstrTag = v.getTag().toString();
				if (pstrTag == null)
					pstrTag = "0";
				if (pstrTag.trim().equals("")){
					pstrTag = "0";
				}
				
			}catch(Exception ex){
				pstrTag = "0";
			}
			// The state id goes through String.valueOf and back through parseInt so it is sent as
			// an int; det is read at click time, so it is the record from the latest getView.
			String lstrAllStateID = String.valueOf(det.getStateID());
			inttemp.putExtra("goUpload", "1");						
			inttemp.putExtra("StateID", Integer.parseInt(lstrAllStateID));
			inttemp.putExtra("ProblemName", det.getCCD_Name());
			inttemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(inttemp);						
			Handler handler=new Handler();
			 
			  // Same timed dismiss as the edit handler, clearing whichever spinner the shared
			  // field holds after five seconds.
			  handler.postDelayed(new Runnable(){
					 	public void run(){         					      
					 		_oProgressDialog_mainActivity.dismiss();
					 	}
			  }, 5000);
		}			
		
		});
		
		prescription_button_edit.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_oProgressDialog_mainActivity =new ProgressDialog(context);			
	 		_oProgressDialog_mainActivity.setMessage(context.getApplicationContext().getString(R.string.loading_msg));
	 		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	 		_oProgressDialog_mainActivity.setCancelable(false);
	 		_oProgressDialog_mainActivity.show();	 
			_oSoap = "<?xml version=\"1.0\"?>";
			_oSoap =_oSoap + "<Request  RequestID=\"101\" AuthenticationKey='"+_oAuthenticationKey+"'>";
			_oSoap =_oSoap + "<Params>";			
			_oSoap =_oSoap + "<Lookup Name = 'MobileDesk' />";	
			_oSoap =_oSoap + "</Params>";
			_oSoap =_oSoap + "</Request>";
			 // Opens the prescription screen for the record in det, passing the unit and frequency
			 // lookup fields with it.
			 Intent inttemp = new Intent(context,PrescriptionActivity.class); 
				
				String pstrTag = "0";
				try{
					pstrTag = v.getTag().toString();
					if (pstrTag == null)
						pstrTag = "0";
					if (pstrTag.trim().equals("")){
						pstrTag = "0";
					}
					
				}catch(Exception ex){
					pstrTag = "0";
				}
				// As in the docs handler, the state id is converted to an int and name and id come
				// from det at click time.
				String lstrAllStateID = String.valueOf(det.getStateID());
				inttemp.putExtra("MedicationUnitArray", MedicationUnitArray);
				inttemp.putExtra("FrequencyArray", FrequencyArray);											
				inttemp.putExtra("StateID", Integer.parseInt(lstrAllStateID));
				inttemp.putExtra("ProblemName", det.getCCD_Name());
				inttemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Started from the application context with the NEW_TASK flag set on the line
				// above, as in the other handlers.
				context.getApplicationContext().startActivity(inttemp);
				Handler handler=new Handler();
						
				  handler.postDelayed(new Runnable(){
						 	public void run(){         					      
						 		_oProgressDialog_mainActivity.dismiss();
						 	}
				  }, 5000);	
			}		
		
		});
		
		// Status codes "1" to "5" map to Active, Assumed Resolved, Denied, Entered in Error and
		// Resolved; a null status becomes "0" and, like any other unmatched value such as "7",
		// falls through to Suspect.
		String prostat = det.getProblemStatus();
		
		
		if (prostat == null)
			prostat = "0";

		if (prostat.equals("1")) {
			_oStatusImage.setImageResource(R.drawable.active_btn);
			_oStatusText.setText("Active");
		}

		else
			if (prostat.equals("2")) {
				_oStatusImage.setImageResource(R.drawable.yellow_btn);
				_oStatusText.setText("Assumed Resolved");
			}

			else
				if (prostat.equals("3")) {
					_oStatusImage.setImageResource(R.drawable.denied_btn);
					_oStatusText.setText("Denied");
				}

				else
					if (prostat.equals("4")) {
						_oStatusImage.setImageResource(R.drawable.enteredinerror_btn);
						_oStatusText.setText("Entered in Error");
					}

					else
						if (prostat.equals("5")) {
							_oStatusImage.setImageResource(R.drawable.resolved_btn);
							_oStatusText.setText("Resolved");
						}
						else {
							_oStatusImage.setImageResource(R.drawable.suspect);
							_oStatusText.setText("Suspect");
						}

		// The date is shown relative to now via Utils.getTimeAgoFromDbDate, with the record name
		// beside it.
		_oChiefcomplaintDate.setText(Utils.getTimeAgoFromDbDate(det.getCCD_DbDate(), context));
		_oChiefcomplaintName.setText(det.getCCD_Name());		
		// The freshly inflated row is returned with its listeners already attached.
		return inflateListViewMytemp;
	}
}
