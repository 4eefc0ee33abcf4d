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
	int i = 0;
	private SeekArc seekArc;
	private ProgressDialog pDialog;
	private String watermark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.splash_screen);


		seekArc = findViewById(R.id.seekArc);
		if(PreferencesUtility.getBooleanFromSP(SplashScreenActivity.this, "isPro")){
			((AppCompatImageView) this.findViewById(R.id.imageView)).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_bionic_gym_logo_pro));
		}else{
			((AppCompatImageView) this.findViewById(R.id.imageView)).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_bionic_gym_logo));
		}

		PreferencesUtility.saveObjectSp(this, "workout", null);
		new NetworkUtils(this).saveReachabilityInBackground();
		PreferencesUtility.saveStringToSp(this, "connected_ble", "");

		if(PreferencesUtility.getBooleanFromSP(SplashScreenActivity.this, "isRemember")) {
			PreferencesUtility.saveStringToSp(this, "connected_ble", "");
			if (Utility.checkConn(this)) {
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


		mCountDownTimer = new CountDownTimer(5000,1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				i++;
				seekArc.setProgress(i*100/(5));
			}

			@Override
			public void onFinish() {
				i++;
				seekArc.setProgress(100);
			}
		};
		mCountDownTimer.start();
	}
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
					Boolean isConnected = Utility.checkConn(ctx);
					if(isConnected) {
						dialog.dismiss();

						new sendSignInData().execute(PreferencesUtility.getStringFromSP(SplashScreenActivity.this, "username"), PreferencesUtility.getStringFromSP(SplashScreenActivity.this, "password"));
					}else {
						dialog.dismiss();
						showAlert(ctx);
					}
				}
			});
			customBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SplashScreenActivity.this.finish();
				}
			});
			AlertDialog dialog = customBuilder.create();
			dialog.show();
		}catch (Exception e){
			Crashlytics.logException(e);
		}
	}
	private class sendSignInData extends AsyncTask<String, String, String> {

		String responce = null;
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
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL());
				androidHttpTransport.call(ApisList.nameSpace + ApisList.checkUserLogin, envelope);
				result = (SoapObject) envelope.getResponse();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			return result != null ? result.toString() : null;

		}

		@Override
		protected void onPostExecute(String resultString) {

			if (resultString == null) {
				PreferencesUtility.clearPreferences(SplashScreenActivity.this);
				Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
				SplashScreenActivity.this.startActivity(intent);
				SplashScreenActivity.this.finish();
				Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
			} else {
				try {

					if (result.getPropertyCount() == 0) {

						PreferencesUtility.clearPreferences(SplashScreenActivity.this);
						Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
						SplashScreenActivity.this.startActivity(intent);
						SplashScreenActivity.this.finish();

					} else {
						for (int i = 0; i < result.getPropertyCount(); i++) {

							Object property = result.getProperty(i);
							if (property instanceof SoapObject) {
								try {
									SoapObject category_list = (SoapObject) property;
									PreferencesUtility.saveBooleanToSp(SplashScreenActivity.this, "isLoggedIn", true);
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrID", category_list.getProperty("usrID").toString());
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrName", category_list.getProperty("usrName").toString());
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrPhone", category_list.getProperty("usrPhone").toString());
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrEmail", category_list.getProperty("usrEmail").toString());
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrPromoCode", category_list.getProperty("usrPromoCode").toString());
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrUsername", category_list.getProperty("usrUsername").toString());
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrPassword", Utility.passwordHash(SplashScreenActivity.this, category_list.getProperty("usrPassword").toString()));
									PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "usrType", category_list.getPropertyAsString("usrType").trim());
									if (category_list.hasProperty("lastLoggedIn") && category_list.getProperty("lastLoggedIn") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "lastLoggedIn", category_list.getProperty("lastLoggedIn").toString());
									}
									if (category_list.hasProperty("createdOn") && category_list.getProperty("createdOn") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "createdOn", category_list.getProperty("createdOn").toString());
									}
									if (category_list.hasProperty("upgradedOn") && category_list.getProperty("upgradedOn") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "upgradedOn", category_list.getProperty("upgradedOn").toString());
									}
									if (category_list.hasProperty("utID") && category_list.getProperty("utID") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "utID", category_list.getPropertyAsString("utID"));
									}
									if (category_list.hasProperty("IsActive") && category_list.getProperty("IsActive") != null) {
										PreferencesUtility.saveBooleanToSp(SplashScreenActivity.this, "IsActive", Boolean.parseBoolean(category_list.getPropertyAsString("IsActive")));
									}
									PreferencesUtility.saveBooleanToSp(SplashScreenActivity.this, "isShowConnectionStatus", true);
									if (category_list.hasProperty("upgradedOn") && category_list.getProperty("upgradedOn") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "upgradedOn", category_list.getPropertyAsString("upgradedOn"));
									}
									if (category_list.hasProperty("utID") && category_list.getProperty("utID") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "utID", category_list.getPropertyAsString("utID"));
									}
									if (category_list.hasProperty("fwID") && category_list.getProperty("fwID") != null) {
										PreferencesUtility.saveStringToSp(SplashScreenActivity.this, "fwID", category_list.getPropertyAsString("fwID"));
									}
									if (category_list.hasProperty("upgradeAvailable") && category_list.getProperty("upgradeAvailable") != null) {
										PreferencesUtility.saveBooleanToSp(SplashScreenActivity.this, "upgradeAvailable", Boolean.parseBoolean(category_list.getPropertyAsString("upgradeAvailable")));
									}
									if (category_list.hasProperty("upgraded") && category_list.getProperty("upgraded") != null) {
										PreferencesUtility.saveBooleanToSp(SplashScreenActivity.this, "upgraded", Boolean.parseBoolean(category_list.getPropertyAsString("upgraded")));
									}
									if (category_list.hasProperty("isPro") && category_list.getProperty("isPro") != null) {
										PreferencesUtility.saveBooleanToSp(SplashScreenActivity.this, "isPro", Boolean.parseBoolean(category_list.getPropertyAsString("isPro")));
									}

									if(mCountDownTimer != null)
										mCountDownTimer.cancel();
									seekArc.setProgress(100);
									if (PreferencesUtility.getBooleanFromSP(SplashScreenActivity.this, "IsActive")) {
										Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										SplashScreenActivity.this.startActivity(intent);
										SplashScreenActivity.this.finish();
									} else {
										Intent intent = new Intent(SplashScreenActivity.this, AgreeTearmsActivity.class);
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
					Crashlytics.logException(e);
					Log.d("", "Error while parsing the results!");
					e.printStackTrace();
				}
			}
			super.onPostExecute(resultString);
		}
	}
}
