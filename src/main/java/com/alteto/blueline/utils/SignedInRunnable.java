/*
 * Runs the sign-in exchange with the server and rebuilds local state from the XML reply. run reads
 * the saved key, registration id and mobile number from shared preferences, measures the screen
 * diagonal and posts one request. On FunctionStatus "0" it clears the saved key and restarts
 * MainAppActivity with the reply's message. Otherwise it refreshes a lookup table, home feed rows,
 * provider settings and branding images in the app database and preferences. State is shared
 * through static Utils fields, chiefly Utils.context, which must be an Activity because run casts
 * it to one; getData turns the reply's AvailableLogin elements into signinuser objects.
 */
package com.alteto.blueline.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.alteto.blueline.MainAppActivity;
import com.alteto.blueline.MyHoDoApp;
import com.alteto.blueline.R;
import com.alteto.blueline.objects.Advt;
import com.alteto.blueline.objects.BaseProviders;
import com.alteto.blueline.objects.Wallet;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.objects.signinuser;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class SignedInRunnable implements Runnable {
	//Parsing Signed In xml response
	public ArrayList<signinuser> getData(String data, String outerTag, String innerTag)
	{

		// Builds one signinuser from the HODO_ID, HL_Name and Img attributes of each outerTag
		// element. When data is null or cannot be parsed, the exception is printed and an empty
		// list is still returned.
		ArrayList<signinuser> value=new ArrayList<signinuser>();
		try 
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try {
				// Where the parser recognises this feature, DOCTYPE declarations are refused. If
				// the parser rejects the feature, the throw is ignored and parsing goes ahead
				// without it.
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception ignored) {
				// parser does not support this feature
			}
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);
			// getElementsByTagName matches elements at any depth, in document order, so nested
			// matches are included as well.
			NodeList nodes = doc.getElementsByTagName(outerTag);
			int len=nodes.getLength();
			for(int i=0;i<len;i++)
			{
				Node node = nodes.item(i);
				Element e = (Element)node;
				signinuser user = new signinuser();
				user.setHodo_id(e.getAttribute("HODO_ID"));
				user.setName(e.getAttribute("HL_Name"));
				user.setProfile_Img(e.getAttribute("Img"));	
				value.add(user);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

		return value;

	}
	@Override
	public void run() {
		try{
			
			
			// The stored key only decides whether anything happens: null is treated as empty, and
			// an empty key makes run return without any request or change.
			String AuthenticationKey1 = Utils.getSharedPeference(Utils.context, "AuthenticationKey");
			if(AuthenticationKey1==null)
				AuthenticationKey1="";
			if(!AuthenticationKey1.equals(""))
			{
				// A missing registration id is sent as an empty attribute. MobileNo has no
				// default, so a missing one is joined into the request as the text null.
				String GCM_REG_ID =Utils.getSharedPeference(Utils.context,"GCM_REG_ID");
				if(GCM_REG_ID==null)
					GCM_REG_ID="";
				String MobileNo = Utils.getSharedPeference(Utils.context,"MobileNo");
				String Installed_Flag = "";
			
				//Find Screen Deviceinfo 
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)Utils.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width=dm.widthPixels;
				int height=dm.heightPixels;
				int dens=dm.densityDpi;
				// The diagonal in inches comes from pixel size over densityDpi. For example,
				// 1080x1920 at 480 dpi gives wi = 2.25 and hi = 4.0, so sqrt(5.0625 + 16) ≈ 4.59
				// goes into the Screen attribute.
				double wi=(double)width/(double)dens;
				double hi=(double)height/(double)dens;
				double x = Math.pow(wi,2);
				double y = Math.pow(hi,2);
				double screenInches = Math.sqrt(x+y);
				// screenInches is Device info
			   	
			   Utils.HL_UserType = Utils.getSharedPeference(Utils.context, "HL_UserType");
				if(Utils.HL_UserType==null)
					Utils.HL_UserType = "P";
				// ********* START  SignIn API ***************
				
				String Soap="<?xml version=\"1.0\"?>";
				// The key sent in the request is Utils.p_AuthenticationKey, not the preference
				// value checked above.
				Soap +="<Request RequestID=\"10004\" AuthenticationKey=\""+Utils.p_AuthenticationKey+"\" >";
				Soap +="<Params>";
				Soap +="<SignedInActivity Platform='2' HODO_ID='"+Utils.HODO_ID+"' Base_Provider = '"+Utils.Base_Provider+"'" +
						" GLD_USER_TYPE='"+Utils.HL_UserType+"' GLD_REG_ID='"+GCM_REG_ID+"' Install_Ref='"+Utils.INSTALLED_FROM+"' " +
								"MobileNo='"+MobileNo+"' OS_FLAG='1' Installed_Flag='"+Installed_Flag+"' Screen= '"+screenInches+"' Provider_App='"+MyHoDoApp.Provider_App+"' />";
				Soap +="<Lookup Name = 'MobileDesk' />";                                                                           
				Soap +="</Params>";
				Soap +="</Request>";
				// the authentication key is masked in the log output
				System.out.println("request for SignedInActivity : "+Soap.replaceAll("AuthenticationKey=\"[^\"]*\"", "AuthenticationKey=\"***\""));
				// doInBackground is called directly, so this blocks the current thread until the
				// reply text is returned.
				String decodedtext = Utils.asyncTask.doInBackground(Soap,"https://api.example/webservices/index.php/emr/execute/");
				 String Message=Utils.xmlParse(decodedtext, "Response", "Message");		
				String FunctionStatus=Utils.xmlParse(decodedtext, "Response", "FunctionStatus");	
				
				// On FunctionStatus "0" the saved key is cleared, so any later run returns early
				// at the key check. MainAppActivity is then started with the reply's Message as
				// flash_msg.
				if(FunctionStatus.equals("0"))
				{	
				getData(decodedtext, "AvailableLogin", "HODO_ID");
				Utils.setSharedPreferences(Utils.context, "AuthenticationKey", "");
				Intent i = new Intent(Utils.context,MainAppActivity.class);
				i.putExtra("flash_msg", Message);
				// NEW_TASK is needed because the start goes through the application context rather
				// than an Activity. The current Activity is finished right after.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utils.context.getApplicationContext().startActivity(i);
				((Activity)Utils.context).finish();
				
				}
				else
				{
					Context appContext = Utils.context.getApplicationContext();
					  
					 //*START****************** CREATE and INSERT LOOKUP Table ***********************
					  
					    ArrayList<String> _arryProblemStatus_lookup = new ArrayList<String>();
					    ArrayList<String> _arryProblemStatus_lookupID = new ArrayList<String>();
					    // The text and ID lists are read separately and paired by index. The ID
					    // list must be at least as long as the text list, or get(i) throws and the
					    // outer catch runs.
					    _arryProblemStatus_lookup = Utils.getLOOKUPDATA(decodedtext, "ProblemStatus", "Item", "Text");
					    _arryProblemStatus_lookupID = Utils.getLOOKUPDATA(decodedtext, "ProblemStatus", "Item", "ID");
					    SQLiteDatabase db = appContext.openOrCreateDatabase(appContext.getApplicationContext().getString(R.string.db_name), appContext.MODE_PRIVATE, null);
	
					   
					    // The table is created if needed and emptied first, so after the loop it
					    // holds only the entries from this reply. Rows are inserted through bound
					    // parameters.
					    db.execSQL("CREATE TABLE IF NOT EXISTS problem_status_lookup(ID_PK bigint NULL,Text varchar(100) null )");
					    db.execSQL("delete from problem_status_lookup");
					  
					    for(int i=0;i<_arryProblemStatus_lookup.size();i++)
					    {
					    	XmlLookup value = new XmlLookup();
					    	value.setId(_arryProblemStatus_lookupID.get(i));
					    	value.setText(_arryProblemStatus_lookup.get(i));
					    	String sql = "insert into problem_status_lookup (ID_PK,Text) values (?,?)";
					    	db.execSQL(sql, new Object[]{_arryProblemStatus_lookupID.get(i), _arryProblemStatus_lookup.get(i)});
					    }
					    
					    
					    Utils.xmlParse(decodedtext, "UserSettings", "Refresh", "0");	
					    String  Profile = Utils.xmlParse(decodedtext, "UserSettings", "Profile", "0");	
					    String  Blood = Utils.xmlParse(decodedtext, "UserSettings", "Blood", "0");	
					    String  Relatives = Utils.xmlParse(decodedtext, "UserSettings", "Relatives", "0");	
					    String  Allergy = Utils.xmlParse(decodedtext, "UserSettings", "Allergy", "0");	
					    String  Wallet_Points = Utils.xmlParse(decodedtext, "UserSettings", "Wallet_Points", "0");	
					    // Home feed rows are keyed by a type number. Each type this reply controls
					    // is deleted and then re-inserted only when its condition holds, so a type
					    // whose condition fails stays absent.
					    db.execSQL(Utils.createHomeFeedTable());
					    //delete old values
					    Utils.deleteHomeFeedTable(18, Utils.context);
					    Utils.deleteHomeFeedTable(8, Utils.context);
					    Utils.deleteHomeFeedTable(9, Utils.context);
					    Utils.deleteHomeFeedTable(10, Utils.context);
					    Utils.deleteHomeFeedTable(11, Utils.context);
					    Utils.deleteHomeFeedTable(12, Utils.context);
					    Utils.deleteHomeFeedTable(13, Utils.context);
					    // These four settings add their row when the value is "0", the opposite of
					    // the home care values below, which add on "1".
					    if(Profile.equals("0"))
					    	  Utils.insertHomeFlag(8,"", db);
					    if(Blood.equals("0"))
					    	  Utils.insertHomeFlag(9,"", db);
					    if(Relatives.equals("0"))
					    	  Utils.insertHomeFlag(10,"", db);
					    if(Allergy.equals("0"))
					    	  Utils.insertHomeFlag(11,"", db);
					    // A null or empty balance becomes "0.00" before the Wallet is turned into
					    // JSON with Gson. The type-18 row is written only when
					    // MyHoDoApp.CARD_MY_WALLET is 1.
					    Wallet wall= new Wallet();
					    if(Wallet_Points==null)
					    	Wallet_Points="0.00";
					    if(Wallet_Points.equals(""))
					    	Wallet_Points="0.00";
					    wall.setBalance(Wallet_Points);
					    Gson gsonwall = new Gson();
					    String feedwallet = gsonwall.toJson(wall);
					    System.out.println("MyHoDoApp.CARD_MY_WALLET:"+MyHoDoApp.CARD_MY_WALLET+","+feedwallet);
					    if(MyHoDoApp.CARD_MY_WALLET==1)
					    {
					    	Utils.insertHomeFlag(18,feedwallet, db);
					    }
					    if(MyHoDoApp.CARD_SCAN_HOSPITAL==1)
					    {
					    	 Utils.insertHomeFlag(12,"", db);
					    }
					    // Type 13 is re-added on every pass, whatever the reply holds.
					    Utils.insertHomeFlag(13,"", db);
					    
					    ArrayList<String> Advt_Img = new ArrayList<String>();
					    ArrayList<String> Advt_Text = new ArrayList<String>();
					    ArrayList<String> Advt_Install = new ArrayList<String>();
					    ArrayList<String> Advt_Install_Link = new ArrayList<String>();
					    ArrayList<String> Advt_Intent = new ArrayList<String>();
					    ArrayList<String> Advt_Intent_URL = new ArrayList<String>();
					    // Each Advt attribute comes back as its own list. The loop below walks
					    // Advt_Img and reads the other five lists at the same index, so each must
					    // be at least that long.
					    Advt_Img = Utils.getText(decodedtext, "Advt", "Img");
					    Advt_Text = Utils.getText(decodedtext, "Advt", "Text");
					    Advt_Install = Utils.getText(decodedtext, "Advt", "Install");
					    Advt_Install_Link = Utils.getText(decodedtext, "Advt", "Install_Link");
					    Advt_Intent = Utils.getText(decodedtext, "Advt", "Intent");
					    Advt_Intent_URL = Utils.getText(decodedtext, "Advt", "Intent_URL");
					    
					  //delete old values
					    Utils.deleteHomeFeedTable(16, Utils.context);
					    // Each advert becomes one type-16 row whose payload is the Advt object as
					    // JSON. Old type-16 rows were removed just above, so adverts from earlier
					    // replies do not pile up.
					    for(int xx=0;xx<Advt_Img.size();xx++)
					    {
					    	 Gson gson = new Gson();						   
							   Advt value = new Advt();
							   value.setImg(Advt_Img.get(xx));
							   value.setText(Advt_Text.get(xx));
							   value.setInstall(Advt_Install.get(xx));
							   value.setInstall_Link(Advt_Install_Link.get(xx));
							   value.setIntent(Advt_Intent.get(xx));
							   value.setIntent_URL(Advt_Intent_URL.get(xx));
							   String feed = gson.toJson(value);	
					    	  Utils.insertHomeFlag(16,feed, db,0);
					    }
					    String  DoctorAtHome = Utils.xmlParse(decodedtext, "HomeCareSettings", "DoctorAtHome", "0");	
					    Utils.xmlParse(decodedtext, "HomeCareSettings", "DoctorAtHomeOnlinePayment", "0");	
					    String  DrugAtHome = Utils.xmlParse(decodedtext, "HomeCareSettings", "DrugAtHome", "0");	
					    Utils.xmlParse(decodedtext, "HomeCareSettings", "DrugAtHomeOnlinePayment", "0");	
					    String  ServiceAtHome = Utils.xmlParse(decodedtext, "HomeCareSettings", "ServiceAtHome", "0");	
					    Utils.xmlParse(decodedtext, "HomeCareSettings", "ServiceAtHomeOnlinePayment", "0");	
					    String  LabInvestigation = Utils.xmlParse(decodedtext, "HomeCareSettings", "LabInvestigation", "0");	
					    Utils.xmlParse(decodedtext, "HomeCareSettings", "LabInvestigationOnlinePayment", "0");	
					    System.out.println("ServiceAtHome:"+ServiceAtHome);
					    
					    //delete old values
					    Utils.deleteHomeFeedTable(4, Utils.context);
					    Utils.deleteHomeFeedTable(5, Utils.context);
					    Utils.deleteHomeFeedTable(6, Utils.context);
					    Utils.deleteHomeFeedTable(7, Utils.context);
					    
					    // Only the four main home care values decide types 4 to 7, and each adds
					    // its row only on exactly "1".
					    if(DoctorAtHome.equals("1"))
					    	  Utils.insertHomeFlag(4,"", db);
					    if(DrugAtHome.equals("1"))
					    	  Utils.insertHomeFlag(5,"", db);
					    if(ServiceAtHome.equals("1"))
					    	  Utils.insertHomeFlag(6,"", db);
					    if(LabInvestigation.equals("1"))
					    	  Utils.insertHomeFlag(7,"", db);
     	
					    ArrayList<String> Base_Provider_ID = new ArrayList<String>();
					    ArrayList<String> Base_Provider_Name = new ArrayList<String>();
					    ArrayList<String> Base_Provider_AIR_ID_PK = new ArrayList<String>();
					    ArrayList<String> Base_Provider_AIR_Is_Primary_Provider = new ArrayList<String>();
					    ArrayList<String> Base_auto_installed = new ArrayList<String>();
					    ArrayList<String> Base_Provider_Img = new ArrayList<String>();
					    ArrayList<String> Base_Provider_Place = new ArrayList<String>();
					    ArrayList<String> Base_Provider_AIR_Instal_Flag = new ArrayList<String>();
					    ArrayList<String> Base_Provider_AIR_Base_Provider_Ref_No = new ArrayList<String>();
					    
					    //logins - follow/login : 14,15,17
					    Base_Provider_ID = Utils.getText(decodedtext, "Base_Provider", "ID");
					    Base_Provider_Name = Utils.getText(decodedtext, "Base_Provider", "HL_Name");
					    Base_Provider_AIR_ID_PK = Utils.getText(decodedtext,"Base_Provider","AIR_ID_PK");
					    Base_Provider_AIR_Is_Primary_Provider = Utils.getText(decodedtext, "Base_Provider", "AIR_Is_Primary_Provider");
					    Base_auto_installed = Utils.getText(decodedtext, "Base_Provider", "auto_installed");
					    Base_Provider_Img = Utils.getText(decodedtext, "Base_Provider", "Img");
					    Base_Provider_Place = Utils.getText(decodedtext, "Base_Provider", "Place");
					    Base_Provider_AIR_Instal_Flag = Utils.getText(decodedtext,"Base_Provider","AIR_Instal_Flag");
					    Base_Provider_AIR_Base_Provider_Ref_No= Utils.getText(decodedtext,"Base_Provider","AIR_Base_Provider_Ref_No");
					    
					    ArrayList<BaseProviders> Base_Providers = new ArrayList<BaseProviders>();
					    //delete old values
					    Utils.deleteHomeFeedTable(17, Utils.context);
					    Utils.deleteHomeFeedTable(14, Utils.context);
					    Utils.deleteHomeFeedTable(15, Utils.context);
					    // Each provider is turned into JSON and filed by AIR_Instal_Flag: "1" goes
					    // to type 17, "2" to 14 and "3" to 15. Any other value adds no home feed
					    // row, but the provider is still handled below.
					    for(int c=0 ; c < Base_Provider_ID.size();c++)
					    {  BaseProviders obj=new BaseProviders();
					        obj.setAIR_ID_PK(Base_Provider_AIR_ID_PK.get(c));
					    	obj.setID(Base_Provider_ID.get(c));
						    	obj.setName(Base_Provider_Name.get(c));
						    	obj.setAuto_installed(Base_auto_installed.get(c));
						    	obj.setImg(Base_Provider_Img.get(c));
					    		obj.setPlace(Base_Provider_Place.get(c));
					    	obj.setAIR_Instal_Flag(Base_Provider_AIR_Instal_Flag.get(c));
					    	obj.setAIR_Is_Primary_Provider(Base_Provider_AIR_Is_Primary_Provider.get(c));
					    	obj.setAIR_Base_Provider_Ref_No(Base_Provider_AIR_Base_Provider_Ref_No.get(c));
					    	//insert follow/login
					    	Gson gson= new Gson();
					    	
							String feed = gson.toJson(obj);
							
							if(Base_Provider_AIR_Instal_Flag.get(c).equals("1"))
							{
								Utils.insertHomeFlag(17,feed, db,0);
							}
							else if(Base_Provider_AIR_Instal_Flag.get(c).equals("2"))
							{
								Utils.insertHomeFlag(14,feed, db,0);
								//logins
							}
							else if(Base_Provider_AIR_Instal_Flag.get(c).equals("3"))
							{
								Utils.insertHomeFlag(15,feed, db,0);
								//Following Logins
							}
							// The Base_Provider preference is read before this iteration writes
							// it. So the install message is saved only when no provider had been
							// stored before, and once a primary provider is written, later
							// iterations see it as set.
							String set_base = Utils.getSharedPeference(Utils.context, "Base_Provider");
								
							// A provider with AIR_Is_Primary_Provider "1" is stored in preferences
							// and the db config and kept out of Base_Providers. Every other
							// provider is collected there.
							if(Base_Provider_AIR_Is_Primary_Provider.get(c).equals("1"))
								{
								   Utils.setSharedPreferences(Utils.context,"Base_Provider",Base_Provider_ID.get(c));
								   Utils.setDbConfig("Base_Provider",Base_Provider_ID.get(c),Utils.context);
								   Utils.setDbConfig("Set_Install_Ref", "1",Utils.context);
								   
								   if(set_base ==null)
								   {
									   String msg = "App installed from "+Base_Provider_Name.get(c);
										
									   Utils.setSharedPreferences(Utils.context,"Auto_Base_Provider_Instal_Msg", msg);
								   }
								}
							else
								{
								Base_Providers.add(obj);
								}
					    }
					    Gson gson = new Gson();
						// The non-primary providers are saved as a JSON array, replacing the
						// previous Instal_Base_Providers value. When there are none, "[]" is
						// stored.
						Utils.setSharedPreferences(Utils.context, "Instal_Base_Providers", gson.toJson(Base_Providers));
					   
					    // The database handle is closed here, and everything after this goes
					    // through Utils helpers that take the context.
					    db.close();
					
					     String  Update = Utils.xmlParse(decodedtext, "Update", "Value");
					     
					     if(Update==null)
					    	 Update="0";
					     System.out.println("update value : "+Update);
					     
					     // Only an Update value of exactly "1" refreshes branding, and a missing
					     // value counts as "0". Each missing URL becomes empty and skips its image
					     // download.
					     if(Update.equals("1"))
					     {System.out.println("update image : "+Update);
					    
							 	 String  ProviderLogo = Utils.xmlParse(decodedtext, "ProviderLogo", "Url");
							 	if(ProviderLogo==null)
							 		ProviderLogo = "";
							 	 String  ProviderBanner = Utils.xmlParse(decodedtext, "ProviderBanner", "Url");
							 	 if(ProviderBanner==null)
							 	 ProviderBanner = "";
							 	 String  ProviderSplash = Utils.xmlParse(decodedtext, "ProviderSplash", "Url");
							 	 if(ProviderSplash==null)
							 	 ProviderSplash = "";
							 	 
							 	 // The first download failure is printed and stops the downloads
							 	 // after it in this block. The three URL configs below are still
							 	 // written either way.
							 	 try{
							 		 if(!ProviderLogo.equals(""))
							 		 Utils.setDbImgConfig("ProviderLogo",Utils.urlToImageBLOB(ProviderLogo),Utils.context);
							 		 if(!ProviderBanner.equals(""))
							 		 Utils.setDbImgConfig("ProviderBanner",Utils.urlToImageBLOB(ProviderBanner),Utils.context);
							 		 if(!ProviderSplash.equals(""))
							 		 Utils.setDbImgConfig("ProviderSplash",Utils.urlToImageBLOB(ProviderSplash),Utils.context);
							 	 }
							 	 catch(Exception ee)
							 	 {System.out.println("ddd ProviderLogo excep:"+ee);}
							 	
							 	 System.out.println("update ProviderLogo2 : "+ProviderLogo);
							 	 Utils.setDbConfig("ProviderLogo",ProviderLogo,Utils.context);
							 	 Utils.setDbConfig("ProviderBanner",ProviderBanner,Utils.context);
							 	 Utils.setDbConfig("ProviderSplash",ProviderSplash,Utils.context);
							 	
								 System.out.println("update ProviderLogo3 : "+ProviderLogo);
								 Utils.updateMyEmergencyDetails(Utils.context,0, 1);
					
					    }
					    // When Utils.is_Login is 1, MainAppActivity is restarted with CLEAR_TOP so
					    // that activities above an existing instance are removed, and the current
					    // Activity is finished.
					    if(Utils.is_Login==1)
					    {
					   
						       	Intent i = new Intent(Utils.context.getApplicationContext(),MainAppActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);				
								Utils.context.getApplicationContext().startActivity(i);
								((Activity)Utils.context).finish();
					    }
				}
			}
		
		}
		catch(Exception e)
		{((Activity)Utils.context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// This runs on the UI thread. Any exception thrown in run, such as an index
				// mismatch between the parallel lists, is reported through Utils.Exception with
				// the application context.
				Context con = Utils.context.getApplicationContext();
				Utils.Exception(con);
			}
		});
		}
		 
	}

}
