/*
 * Decides at launch whether sign-in is needed. If localDb holds a type "3" record, its e-mail goes
 * into Util.userEmail and NavigationMain starts at once; otherwise the login form is shown. signIn
 * posts the trimmed e-mail and the password to login.php. A StatusID of "1" stores the returned
 * user in localDb, sets Util.userEmail and opens the main screen, and any other status shows the
 * server's Error text. showMessage is the message dialog that the other activities call too.
 */
package com.lantatix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantatix.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A signed-in user (the type "3" record of localDb) goes straight to NavigationMain;
 * anyone else signs in against the server first.
 */
public class LoginActivity extends AppCompatActivity {

	private EditText txtUsername, txtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] arrData = new localDb(this).SelectData("3");
		if (arrData != null) {
			// Index 1 is the e-mail column, and returning before setContentView means the form is
			// never built for a known user.
			Util.userEmail = arrData[1];
			startMain();
			return;
		}
		setContentView(R.layout.login);
		setTitle("Sign In");
		txtUsername = (EditText) findViewById(R.id.txtUsername);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signIn();
			}
		});
	}

	private void startMain() {
		startActivity(new Intent(this, NavigationMain.class));
		// finish removes this activity, so Back from the main screen does not return to sign-in.
		finish();
	}

	private void signIn() {
		// Only the e-mail is trimmed; the password is sent exactly as typed and is read from the
		// field when Volley asks for the parameters.
		final String email = txtUsername.getText().toString().trim();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, Util.srvpath + "login.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if ("1".equals(json.getString("StatusID"))) {
								// The user is stored before startMain, so the next launch finds
								// the record and skips the form.
								new localDb(LoginActivity.this).InsertMemberData(json.getString("userLogin"),
										json.getString("userId"), json.getString("userName"),
										json.getString("userMobile"), json.getString("userAddress"));
								Util.userEmail = json.getString("userLogin");
								startMain();
							} else {
								showMessage(LoginActivity.this, "  Sign In", json.getString("Error"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showMessage(LoginActivity.this, "  Sign In", "The shop sent an answer that could not be read.");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showMessage(LoginActivity.this, "  Sign In", "Could not connect to the shop. Please check your internet connection.");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userEmail", email);
				params.put("userPass", txtPassword.getText().toString());
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(stringRequest);
	}

	/** The erdialog message box that the fragments show, for the activities. */
	public static void showMessage(Activity activity, String title, String msg) {
		final Dialog ad = new Dialog(activity);
		// The dialog's window title is dropped because the title text goes in the layout's
		// R.id.title view instead.
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);
		((TextView) ad.findViewById(R.id.title)).setText(title);
		((TextView) ad.findViewById(R.id.msg)).setText(msg);
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		((Button) ad.findViewById(R.id.btnProceed)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		ad.show();
	}
}
