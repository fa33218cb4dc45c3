/*
 * Sends the stored push registration id and related user fields, all read from static Utils
 * fields, to the server as one XML request. When the reply's FunctionStatus is anything other than
 * "0", it saves that id in shared preferences, and for a Base_Provider other than "0" it also sets
 * the mapped flag to "1".
 */
package com.alteto.blueline.utils;

import android.app.Activity;

class GcmRegisterRunnable implements Runnable {
	@Override
	public void run() {
		System.out.println("gcmRegister3 xml to send or not. if null not send:"+Utils.GCM_REG_ID);
		
		// An empty Utils.GCM_REG_ID skips the whole exchange, so nothing is sent or stored.
		if(!Utils.GCM_REG_ID.equals(""))
		{
			try{

				//******************* start GcmRegister API ***************************
				String Soap = "<?xml version=\"1.0\"?>";
				Soap +="<Request RequestID=\"10005\"  >";
				Soap +="<Params>";
				Soap +="<GCMResgistration GM_REG_ID='"+Utils.GCM_REG_ID+"' GM_REF_ID_FK = '"
						+Utils.Base_Provider+"' GM_OS_FLAG='1' Install_Ref='"+Utils.INSTALLED_FROM+"' " +
								"GLD_USER_TYPE='"+Utils.HL_UserType+"' HODO_ID='"+Utils.HODO_ID+"' />";
				Soap +="</Params>";
				Soap +="</Request>";

	//get response from server
				String decodedtext = Utils.asyncTask.doInBackground(Soap,"https://api.example/webservices/index.php/emr/execute/");
				Utils.xmlParse(decodedtext, "Response", "Message");		
				String FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");		
				// Preferences change only on a status other than "0". Any exception from the
				// request or the parsing is just printed in the catch below.
				if(!FunctionStatus.equals("0"))
				{
					if(!Utils.GCM_REG_ID.equals(""))
					Utils.setSharedPreferences(Utils.context,"GCM_REG_ID",Utils.GCM_REG_ID);
					if(!Utils.Base_Provider.equals("0"))
					{
						 Utils.setSharedPreferences(Utils.context,"GCM_REG_ID_Mapped","1");
					}
				}
				//******************* Ends GcmRegister API ***************************
			}
			catch(Exception e)
			{
				System.out.println("gcm exception "+e);
				((Activity)Utils.context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						Utils.context.getApplicationContext();
					}
				});
				
			}	
		}

	}
}
