/*
 * Shows the login layout; ingresar, run by a click with the clicked view, opens reporte_ventas
 * without reading or checking any credentials.
 */
package com.dalnezo.loginbdremote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

public class Login extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	public void ingresar(View view) {
		startActivity(new Intent(Login.this, reporte_ventas.class));
	}
}
