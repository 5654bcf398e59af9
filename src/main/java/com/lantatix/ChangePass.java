/*
 * Lets a signed-in user change their password. The button runs changePassword, which checks the
 * three fields locally and then posts the user's e-mail and the old and new passwords to
 * changePass.php through the shared queue. The server's Error text is shown in a message box
 * whatever it says. An unreadable answer or a network failure gets a fixed message instead.
 */
package com.lantatix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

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

/** Settings' Change Password: the current password, the new one twice, checked by the server. */
public class ChangePass extends AppCompatActivity {

	private EditText txtOldPass, txtNewPass, txtRePass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepass);
		txtOldPass = (EditText) findViewById(R.id.txtOldPass);
		txtNewPass = (EditText) findViewById(R.id.txtNewPass);
		txtRePass = (EditText) findViewById(R.id.txtRePass);
		findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changePassword();
			}
		});
	}

	private void changePassword() {
		final String oldPass = txtOldPass.getText().toString();
		final String newPass = txtNewPass.getText().toString();
		// An empty field stops here before any request is made; the repeat field is only compared
		// and never sent.
		if (oldPass.length() == 0 || newPass.length() == 0 || txtRePass.getText().length() == 0) {
			LoginActivity.showMessage(this, "  Change Password", "Please fill in all three passwords");
			return;
		}
		// For example, new-pass against new-pas fails here, so the server is never asked.
		if (!newPass.equals(txtRePass.getText().toString())) {
			LoginActivity.showMessage(this, "  Change Password", "The new passwords do not match");
			return;
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, Util.srvpath + "changePass.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String msg;
						try {
							// Only the Error field is read and no status is checked, so the texts
							// for both success and refusal come from it.
							msg = new JSONObject(response).getString("Error");
						} catch (JSONException e) {
							msg = "The shop sent an answer that could not be read.";
						}
						LoginActivity.showMessage(ChangePass.this, "  Change Password", msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoginActivity.showMessage(ChangePass.this, "  Change Password",
								"Could not connect to the shop. Please check your internet connection.");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userEmail", Util.userEmail);
				params.put("oldPass", oldPass);
				params.put("newPass", newPass);
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(stringRequest);
	}
}
