/*
 * Shows the launch screen and decides where the app goes next, using values kept through
 * PreferencesUtility. When the stored "isRemember" flag is set and a connection exists, it signs
 * in again in the background with the stored username and password over a SOAP call; otherwise it
 * opens registration, or shows a retry dialog when offline. The sign-in reply is copied field by
 * field into preferences, and the next screen is the main screen, the terms screen or the login
 * screen. A five-second countdown fills the arc while the call runs, and a successful reply stops
 * it early.
 */
package com.beldevia.bionicgym;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.widget.Toast;

import com.beldevia.bionicgym.seekbar.SeekArc;
import com.crashlytics.android.Crashlytics;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SplashScreenActivity extends Activity {

	private final int SPLASH_DISPLAY_LENGTH = 2000;
	private CountDownTimer mCountDownTimer;
	/**
	 * Tick counter shared by both timer callbacks; it turns elapsed seconds into arc progress.
	 */
	int i = 0;
	private SeekArc seekArc;
	private ProgressDialog pDialog;
	private String watermark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces this thread's StrictMode policy with one that permits every operation, so disk
		// or network work on the main thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.splash_screen);


		// Kept as a field because both the countdown and the sign-in result update this arc.
		seekArc = findViewById(R.id.seekArc);
		// The logo follows the "isPro" value stored by an earlier sign-in, because this screen
		// draws before the new reply arrives.
		if(PreferencesUtility.getBooleanFromSP(SplashScreenActivity.this, "isPro")){
			((AppCompatImageView) this.findViewById(R.id.imageView)).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_bionic_gym_logo_pro));
		}else{
			((AppCompatImageView) this.findViewById(R.id.imageView)).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_bionic_gym_logo));
		}

		// Drops any stored workout and the stored BLE connection before any routing, so later
		// screens start without them.
		PreferencesUtility.saveObjectSp(this, "workout", null);
		new NetworkUtils(this).saveReachabilityInBackground();
		PreferencesUtility.saveStringToSp(this, "connected_ble", "");

		// Only a remembered account signs in again; otherwise the user goes straight to
		// registration and this activity finishes.
		if(PreferencesUtility.getBooleanFromSP(SplashScreenActivity.this, "isRemember")) {
			PreferencesUtility.saveStringToSp(this, "connected_ble", "");
			if (Utility.checkConn(this)) {
				// Argument order matters: doInBackground reads index 0 as the username and index 1
				// as the password.
				new sendSignInData().execute(PreferencesUtility.getStringFromSP(this, "username"), PreferencesUtility.getStringFromSP(this, "password"));
			} else {
				showAlert(this);
			}
		}else{
			Intent mainIntent = new Intent(SplashScreenActivity.this,
					RegisterActivity.class);
			SplashScreenActivity.this.startActivity(mainIntent);
			SplashScreenActivity.this.finish();
		}


		// Runs for 5000 ms with a 1000 ms interval and starts in every branch above, including
		// after the finish call.
		mCountDownTimer = new CountDownTimer(5000,1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				i++;
				// Each tick adds one fifth: on the third tick i is 3, so progress is 3*100/5 = 60.
				seekArc.setProgress(i*100/(5));
			}

			@Override
			public void onFinish() {
				i++;
				// Always ends at 100, whatever count of ticks actually fired.
				seekArc.setProgress(100);
			}
		};
		mCountDownTimer.start();
	}
	/**
	 * The dialog cannot be cancelled by back or outside taps, so the user must pick Retry or
	 * Cancel.
	 */
	public void showAlert(final Context ctx) {
		try {
			final AlertDialog.Builder customBuilder = new AlertDialog.Builder(ctx);
			customBuilder.setTitle(ctx.getResources().getString(R.string.app_name));
			customBuilder.setIcon(R.mipmap.ic_launcher);
			customBuilder.setCancelable(false);
			customBuilder.setMessage(
					"Please check your internet connection.");
			customBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Connectivity is checked again on each press, not taken from the earlier
					// check.
					Boolean isConnected = Utility.checkConn(ctx);
					if(isConnected) {
						dialog.dismiss();

						new sendSignInData().execute(PreferencesUtility.getStringFromSP(SplashScreenActivity.this, "username"), PreferencesUtility.getStringFromSP(SplashScreenActivity.this, "password"));
					}else {
						dialog.dismiss();
						// While still offline, a fresh copy of the same dialog is shown, so Retry
						// can repeat any number of times.
						showAlert(ctx);
					}
				}
			});
			customBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancel closes the splash without signing in or opening another screen.
					SplashScreenActivity.this.finish();
				}
			});
			AlertDialog dialog = customBuilder.create();
			dialog.show();
		}catch (Exception e){
			// A failure while building or showing the dialog is only logged, which leaves the user
			// on the splash screen.
			Crashlytics.logException(e);
		}
	}
	/**
	 * Performs the sign-in request off the main thread and routes the app once the reply is back
	 * on the main thread.
	 */
	private class sendSignInData extends AsyncTask<String, String, String> {

		String responce = null;
		/**
		 * Written in doInBackground and read in onPostExecute; the AsyncTask ordering guarantees
		 * the write happens first.
		 */
		private SoapObject result;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... parms) {
			try {

				SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.checkUserLogin);
				request.addProperty("_username", parms[0]);
				request.addProperty("_password", parms[1]);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				// Sets ksoap2's .NET serialization mode for the SOAP 1.1 envelope.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL());
				androidHttpTransport.call(ApisList.nameSpace + ApisList.checkUserLogin, envelope);
				// A reply that is not a SoapObject throws here, is caught below, and ends as a
				// null result.
				result = (SoapObject) envelope.getResponse();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			// Any network, SOAP or cast failure becomes null, which onPostExecute treats as a
			// failed sign-in.
			return result != null ? result.toString() : null;

		}

		@Override
		protected void onPostExecute(String resultString) {

			if (resultString == null) {
				// Stored preferences are cleared before login opens, so the remembered account is
				// not used again.
				PreferencesUtility.clearPreferences(SplashScreenActivity.this);
				Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
				SplashScreenActivity.this.startActivity(intent);
				SplashScreenActivity.this.finish();
				Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
			} else {
				try {

					// A reply with no children is also handled as a failed sign-in.
					if (result.getPropertyCount() == 0) {

						PreferencesUtility.clearPreferences(SplashScreenActivity.this);
						Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
						SplashScreenActivity.this.startActivity(intent);
						SplashScreenActivity.this.finish();

					} else {
						// Each child that is a SoapObject is read as a user record; other child
						// types are skipped without any routing.
						for (int i = 0; i < result.getPropertyCount(); i++) {

							Object property = result.getProperty(i);
							if (property instanceof SoapObject) {
								try {
									SoapObject row = (SoapObject) property;
									PreferencesUtility.saveBooleanToSp(SplashScreenActivity.this, "isLoggedIn", true);
									// These required fields throw if absent, which sends control
									// to the catch below rather than the outer one.
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrID", row.getProperty("usrID").toString());
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrName", row.getProperty("usrName").toString());
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrPhone", row.getProperty("usrPhone").toString());
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrEmail", row.getProperty("usrEmail").toString());
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrPromoCode", row.getProperty("usrPromoCode").toString());
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrUsername", row.getProperty("usrUsername").toString());
									// The password is stored as the output of
									// Utility.passwordHash, not as the value in the reply.
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrPassword", Utility.passwordHash(SplashScreenActivity.this, row.getProperty("usrPassword").toString()));
									// usrType is trimmed because the service value may carry
									// surrounding whitespace.
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrType", row.getPropertyAsString("usrType").trim());
									// Optional fields are written only when present and non-null.
									if (row.hasProperty("lastLoggedIn") && row.getProperty("lastLoggedIn") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "lastLoggedIn", row.getProperty("lastLoggedIn").toString());
									}
									if (row.hasProperty("createdOn") && row.getProperty("createdOn") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "createdOn", row.getProperty("createdOn").toString());
									}
									if (row.hasProperty("upgradedOn") && row.getProperty("upgradedOn") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "upgradedOn", row.getProperty("upgradedOn").toString());
									}
									if (row.hasProperty("utID") && row.getProperty("utID") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "utID", row.getPropertyAsString("utID"));
									}
									if (row.hasProperty("IsActive") && row.getProperty("IsActive") != null) {
										// Boolean.parseBoolean yields true only for "true" in any
										// case; any other text stores false.
										PreferencesUtility.saveBooleanToSp(SplashScreenActivity.this, "IsActive", Boolean.parseBoolean(row.getPropertyAsString("IsActive")));
									}
									PreferencesUtility.saveBooleanToSp(SplashScreenActivity.this, "isShowConnectionStatus", true);
									if (row.hasProperty("upgradedOn") && row.getProperty("upgradedOn") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "upgradedOn", row.getPropertyAsString("upgradedOn"));
									}
									if (row.hasProperty("utID") && row.getProperty("utID") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "utID", row.getPropertyAsString("utID"));
									}
									if (row.hasProperty("fwID") && row.getProperty("fwID") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "fwID", row.getPropertyAsString("fwID"));
									}
									if (row.hasProperty("upgradeAvailable") && row.getProperty("upgradeAvailable") != null) {
										PreferencesUtility.saveBooleanToSp(SplashScreenActivity.this, "upgradeAvailable", Boolean.parseBoolean(row.getPropertyAsString("upgradeAvailable")));
									}
									if (row.hasProperty("upgraded") && row.getProperty("upgraded") != null) {
										PreferencesUtility.saveBooleanToSp(SplashScreenActivity.this, "upgraded", Boolean.parseBoolean(row.getPropertyAsString("upgraded")));
									}
									if (row.hasProperty("isPro") && row.getProperty("isPro") != null) {
										PreferencesUtility.saveBooleanToSp(SplashScreenActivity.this, "isPro", Boolean.parseBoolean(row.getPropertyAsString("isPro")));
									}

									// A finished sign-in stops the countdown and fills the arc at
									// once.
									if(mCountDownTimer != null)
										mCountDownTimer.cancel();
									seekArc.setProgress(100);
									// Reads IsActive back from preferences, so a reply without
									// that field uses whatever value was stored before.
									if (PreferencesUtility.getBooleanFromSP(SplashScreenActivity.this, "IsActive")) {
										Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
										// These flags clear the task, so back from the main screen
										// does not return here.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										SplashScreenActivity.this.startActivity(intent);
										SplashScreenActivity.this.finish();
									} else {
										Intent intent = new Intent(SplashScreenActivity.this, AgreeTearmsActivity.class);
										// The terms screen is handed the user id that was just
										// stored.
										intent.putExtra("usrID", PreferencesUtility.getStringFromSP(SplashScreenActivity.this, "usrID"));
										SplashScreenActivity.this.startActivity(intent);
										SplashScreenActivity.this.finish();
									}

								} catch (Exception e) {
									Crashlytics.logException(e);
									e.printStackTrace();
									// A reply missing a user field is a failed sign-in, not a reason to stay here.
									PreferencesUtility.clearPreferences(SplashScreenActivity.this);
									Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
									SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
									SplashScreenActivity.this.finish();
								}
							}

						}
					}

				} catch (Exception e) {
					// A parsing failure outside the per-record handler is logged, and no new
					// screen is opened.
					Crashlytics.logException(e);
					Log.d("", "Error while parsing the results!");
					e.printStackTrace();
				}
			}
			super.onPostExecute(resultString);
		}
	}
}
