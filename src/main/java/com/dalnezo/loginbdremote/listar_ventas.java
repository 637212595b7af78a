/*
 * Fetches the sales listing over HTTP on an AsyncTask when the activity is created, and shows each
 * sale as one line in the ListView. doInBackground returns the raw body, and onPostExecute parses
 * it on the UI thread as a JSON array of arrays.
 */
package com.dalnezo.loginbdremote;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

public class listar_ventas extends ActionBarActivity {
	ListView lista;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listar_ventas);
		lista = (ListView) findViewById(R.id.lista);
		new Listardatos()
				.execute("http://www.ventas-demo.example/Registro_ventas/lista.php");
	}

	private class Listardatos extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// lee la respuesta entera
			try (InputStream is = new URL(urls[0]).openStream()) {
				// The \\A delimiter matches only at the start of input, so next() returns the
				// whole body, and an empty body gives "".
				Scanner respuesta = new Scanner(is, "UTF-8").useDelimiter("\\A");
				return respuesta.hasNext() ? respuesta.next() : "";
			} catch (IOException e) {
				// This text is not a JSON array, so onPostExecute takes the JSONException branch:
				// a toast and an empty list.
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			ArrayList<String> ventas = new ArrayList<String>();
			try {
				JSONArray ja = new JSONArray(result);
				for (int i = 0; i < ja.length(); i++) {
					JSONArray venta = ja.getJSONArray(i);
					// A row [a,b,c,d,e] is shown as "e b c d": element 4 comes first and element 0
					// is dropped.
					ventas.add(venta.getString(4) + " " + venta.getString(1)
							+ " " + venta.getString(2) + " " + venta.getString(3));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"No se pudo cargar la lista", Toast.LENGTH_LONG).show();
			}
			// Set even after a parse error, so rows read before the failure still show.
			lista.setAdapter(new ArrayAdapter<String>(listar_ventas.this,
					android.R.layout.simple_list_item_1, ventas));
		}
	}
}
