/*
 * Screen for looking up, editing and deleting one sales record held on a remote server. Each
 * button reads the code and other fields, and its Verificar_ method checks that they are not
 * empty. It then builds a GET URL whose query values are encoded by codificar and runs an
 * AsyncTask, which fetches that URL off the main thread through downloadUrl and readIt. Only the
 * lookup task parses the reply, filling name, price and date from a JSON array; the delete and
 * update tasks only report whether the request returned. The text fields are shared state: a
 * lookup must fill the name before delete or update will proceed.
 */
package com.dalnezo.loginbdremote;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class reporte_ventas extends ActionBarActivity {
	Button btnconsultarventa;
	EditText etidventa;
	EditText etnombreventa;
	EditText etprecioventa;
	EditText etfechaventa;
	EditText etcodigo_venta;
	Button eteliminaventa;
	Button etactualizarventa;
	ImageView recordar1;
	/**
	 * Created anew on every confirmacion call; the dialog's buttons dismiss whichever instance
	 * this field holds when they are clicked.
	 */
	Dialog customDilog = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so this exit animation replaces the default one for the finishing
		// activity.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reporte_ventas);
		btnconsultarventa = (Button) findViewById(R.id.btnconsultarventa);
		etidventa = (EditText) findViewById(R.id.etidventa);
		etnombreventa = (EditText) findViewById(R.id.etnombreventa);
		etprecioventa = (EditText) findViewById(R.id.etprecioventa);
		etfechaventa = (EditText) findViewById(R.id.etfechaventa);
		etcodigo_venta = (EditText) findViewById(R.id.etcodigo_venta);
		eteliminaventa = (Button) findViewById(R.id.eteliminarventa);
		etactualizarventa = (Button) findViewById(R.id.etactualizarventa);
		recordar1 = (ImageView) findViewById(R.id.recordar_venta);
		// /////////calendario///////////
		// calendario ya aparecera con el año actual y mes y dia
		Calendar calendar = Calendar.getInstance();
		// contiene dia mes año hora minutos sengundos
		final int year = calendar.get(Calendar.YEAR);
		// Captured once at creation, so the picker always opens on the creation day, not on a date
		// already typed in the field.
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);

		// texto para el selector de fecha
		final EditText textDate = (EditText) findViewById(R.id.etfechaventa);
		textDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog datePicker = new DatePickerDialog(
						reporte_ventas.this,
						new DatePickerDialog.OnDateSetListener() {

							// DatePicker months start at 0, so month index 0 and day 7 are written
							// as the middle part 1 and the end part 7, with no zero padding.
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfyear, int dayOfMonth) {
								// ///aqui modificamos la fecha del
								// DatePickerDialog (el mes llega desde 0)
								textDate.setText(year + "-" + (monthOfyear + 1)
										+ "-" + dayOfMonth);
							}
						}, year, month, day);
				datePicker.setTitle("seleccionar fecha");
				datePicker.show();
			}

		});
		btnconsultarventa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty code is rejected by Verificar_consultar before any request is made.
				String codigo = etcodigo_venta.getText().toString();
				Verificar_consultar(codigo);
			}
		});
		eteliminaventa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The name is passed only as a guard: it stays empty until a lookup fills it, so
				// delete is refused before a lookup.
				String codigo = etcodigo_venta.getText().toString();
				String nombre = etnombreventa.getText().toString();
				Verificar_eliminar(codigo, nombre);
			}
		});
		etactualizarventa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String codigo = etcodigo_venta.getText().toString();
				String nombre = etnombreventa.getText().toString();
				Verificar_actualizar(codigo, nombre);
			}
		});
	}

	public void Verificar_consultar(String codigoventa) {
		// Only the exact empty string is rejected, so whitespace-only codes are still sent. The
		// URL uses the field's current text rather than the parameter; both hold the same value
		// when called from the button.
		if (codigoventa.equals("")) {
			Toast.makeText(getApplicationContext(),
					"Por favor ingrese el codigo para hacer la consulta.",
					Toast.LENGTH_SHORT).show();
		} else {
			new Consultardato()
					.execute("http://www.ventas-demo.example/Registro_ventas/consu.php?codigo="
							+ codificar(etcodigo_venta
									.getText()
									.toString()));
		}
	}

	public void Verificar_eliminar(String codigoventa, String nombreventa) {
		if (codigoventa.equals("") || nombreventa.equals("")) {
			Toast.makeText(getApplicationContext(),
					"Por favor haga una consulta para eliminar un registro.",
					Toast.LENGTH_SHORT).show();

		} else {
			// The task runs on its own: the fields are cleared and the activity finishes right
			// away, without waiting for the reply. The result toast uses the application context,
			// so it can still appear after finish.
			new eliminar()
					.execute("http://www.ventas-demo.example/Registro_ventas/elim.php?codigo="
							+ codificar(etcodigo_venta
									.getText()
									.toString()));
			etcodigo_venta.setText("");
			etnombreventa.setText("");
			etprecioventa.setText("");
			etfechaventa.setText("");
			finish();
		}
	}

	public void Verificar_actualizar(String codigoventa, String nombreventa) {
		if (codigoventa.equals("") || nombreventa.equals("")) {
			Toast.makeText(getApplicationContext(),
					"Por favor haga una consulta para editar.",
					Toast.LENGTH_SHORT).show();

		} else {
			// Sends all five values as query parameters. The id comes from etidventa, which the
			// lookup never fills, so it carries whatever the user typed.
			new actualizar()
					.execute("http://www.ventas-demo.example/Registro_ventas/actual.php?"
							+ "nombre_venta="
							+ codificar(etnombreventa
									.getText()
									.toString())
							+ "&"
							+ "precio_venta="
							+ codificar(etprecioventa
									.getText()
									.toString())
							+ "&"
							+ "fecha_venta="
							+ codificar(etfechaventa
									.getText()
									.toString())
							+ "&" + "id="
							+ codificar(etidventa.getText().toString())
							+ "&" + "codigo="
							+ codificar(etcodigo_venta.getText().toString()));
		}
	}

	private static String codificar(String valor) {
		try {
			// URLEncoder uses form encoding, which turns spaces into '+'. The replace turns them
			// into %20, so 'a b' becomes 'a%20b'. A literal plus is already encoded as %2B, so the
			// replace does not touch it.
			return URLEncoder.encode(valor, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the platform, so this branch is not expected to run; it
			// turns the checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public void ventas1(View view) {

		// The argument is ignored by confirmacion, which always builds a fresh dialog.
		confirmacion(customDilog);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	private class Consultardato extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// params comes from the execute() call: params[0] is the url.
			try {
				return downloadUrl(urls[0]);
			} catch (IOException e) {

				// This message is not JSON, so the parse in onPostExecute fails and the user sees
				// the failure toast instead of this text.
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			try {
				// Expects a top-level array and reads positions 1 to 3; a shorter array throws
				// JSONException and shows the same failure toast.
				JSONArray ja = new JSONArray(result);
				etnombreventa.setText(ja.getString(1));
				etprecioventa.setText(ja.getString(2));
				etfechaventa.setText(ja.getString(3));

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"No se pudo hacer la consulta", Toast.LENGTH_LONG).show();
			}
		}

	}

	private class eliminar extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// params comes from the execute() call: params[0] is the url.
			try {
				return downloadUrl(urls[0]);
			} catch (IOException e) {

				// null tells onPostExecute the request failed; any body, even an empty one, counts
				// as success.
				return null;
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(getApplicationContext(), result == null
					? "No se pudo eliminar el registro"
					: "Se elimino el registro correctamente", Toast.LENGTH_LONG)
					.show();
		}
	}

	private class actualizar extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// params comes from the execute() call: params[0] is the url.
			try {
				return downloadUrl(urls[0]);
			} catch (IOException e) {

				return null;
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(getApplicationContext(), result == null
					? "No se pudieron actualizar los datos"
					: "Se actualizaron los datos", Toast.LENGTH_LONG).show();
		}
	}

	// Given a URL, establishes an HttpUrlConnection and retrieves
	// the web page content as a InputStream, which it returns as
	// a string.
	private String downloadUrl(String myurl) throws IOException {
		InputStream is = null;
		// The content is read in pieces of 500 characters.
		int len = 500;

		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The read timeout is 10 s and the connect timeout 15 s. Exceeding either throws an
			// IOException, which each task turns into its failure result.
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			// The status is only logged. For error codes getInputStream throws an IOException, so
			// 4xx and 5xx replies end as failures.
			int response = conn.getResponseCode();
			Log.d("respuesta", "The response is: " + response);
			is = conn.getInputStream();

			// Convert the InputStream into a string
			String contentAsString = readIt(is, len);
			return contentAsString;

			// Makes sure that the InputStream is closed after the app is
			// finished using it.
		} finally {
			// is stays null when the connection fails before the stream is opened, so only a
			// stream that was opened gets closed.
			if (is != null) {
				is.close();
			}
		}
	}

	// Reads an InputStream and converts it to a String.
	public String readIt(InputStream stream, int len) throws IOException,
			UnsupportedEncodingException {
		Reader reader = null;
		reader = new InputStreamReader(stream, "UTF-8");
		// len only sets the chunk size. The loop reads until the end of the stream, so replies
		// longer than 500 characters are returned in full.
		char[] buffer = new char[len];
		StringBuilder contenido = new StringBuilder();
		for (int n; (n = reader.read(buffer)) != -1;) {
			contenido.append(buffer, 0, n);
		}
		return contenido.toString();
	}

	public void confirmacion(Dialog view) {
		// Each call replaces customDilog with a new dialog that is not cancelable, so only its two
		// buttons can close it.
		customDilog = new Dialog(reporte_ventas.this,
				R.style.Theme_Dialog_Translucent);
		customDilog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDilog.setCancelable(false);
		customDilog.setContentView(R.layout.alerta_venta);

		((TextView) customDilog.findViewById(R.id.titulo))
				.setText("Recordar listado de ventas guardados");
		((TextView) customDilog.findViewById(R.id.contenido))
				.setText("\u00bfDesea ir?");
		((Button) customDilog.findViewById(R.id.Si_quiero))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent siquiero = new Intent(reporte_ventas.this,
								listar_ventas.class);
						startActivity(siquiero);
						overridePendingTransition(R.anim.zoom_back_in,
								R.anim.zoom_back_out);
						finish();
						customDilog.dismiss();
					}
				});
		((Button) customDilog.findViewById(R.id.No_quiero))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						customDilog.dismiss();
					}
				});
		customDilog.show();
	}

}
