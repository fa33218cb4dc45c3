package com.alteto.blueline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alteto.blueline.objects.profile;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

/**
 * A profile editor (BasicProfileActivity, ContactProfileActivity). It holds the profile of the
 * "profiledata" extra and, once the backend accepts the changed ProfileData, returns it under
 * "profiledata" with RESULT_OK. Cancel and Up close it unchanged.
 */
public abstract class ProfileEditActivity extends Activity {

	ProgressDialog _oProgressDialog_mainActivity;
	profile profiledata;

	String err = "";
	String AuthenticationKey;

	ServiceCall asyncTask = new ServiceCall();

	public void onCancelButtonClick(View v) {
		finish();
	}

	/**
	 * Sends request requestId with these ProfileData attributes (encoded already) on a worker
	 * thread, behind a progress dialog. On success saved copies the new values into profiledata,
	 * and the profile is returned; otherwise a toast tells of the failure and the screen stays.
	 */
	protected void save(final String requestId, final String attributes, final Runnable saved) {
		AuthenticationKey = Utils.getSharedPeference(this, "AuthenticationKey");

		_oProgressDialog_mainActivity = new ProgressDialog(this);
		_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_mainActivity.setCancelable(false);
		_oProgressDialog_mainActivity.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String _Soap = "<?xml version=\"1.0\"?>";
					_Soap = _Soap + "<Request  RequestID=\"" + requestId + "\" AuthenticationKey='" + AuthenticationKey + "'>";
					_Soap = _Soap + "<Params>";
					_Soap = _Soap + "<ProfileData " + attributes + "  />";
					_Soap = _Soap + "</Params>";
					_Soap = _Soap + "</Request>";

					String decodedtext = asyncTask.doInBackground(_Soap, "https://service.example/webservices/index.php/emr/execute/");
					String FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");

					if (FunctionStatus.equals("1")) {
						saved.run();
						Intent data = new Intent();
						data.putExtra("profiledata", profiledata);
						setResult(RESULT_OK, data);
						_oProgressDialog_mainActivity.dismiss();
						finish();
					} else {
						err = "Transaction failed ";
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ProfileEditActivity.this, err, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Context con = getApplicationContext();
							Utils.Exception(con);
						}
					});
				}
				if (_oProgressDialog_mainActivity.isShowing()) {
					_oProgressDialog_mainActivity.dismiss();
				}
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent upIntent = new Intent(this, MainAppActivity.class);
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();
			}
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
