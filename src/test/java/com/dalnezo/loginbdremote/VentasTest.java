/*
 * Robolectric tests that run the activities against a local HTTP server process, checking screen
 * flow, dialogs, toasts and the query, update, delete and list round trips. iniciarServidor routes
 * the app's HTTP through that server as a proxy. It also makes AsyncTask work run on the calling
 * thread, so each action is followed by idling the paused main looper to deliver the result. Each
 * test gets a fresh server loaded from the data file, so edits and deletions never carry over
 * between tests.
 */
package com.dalnezo.loginbdremote;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VentasTest {
	Process servidor;

	@Before
	public void iniciarServidor() throws Exception {
		// Port 0 lets the server pick a free port. The server prints that port as its first output
		// line only after it starts listening, so the readLine below also waits for it to be
		// ready.
		servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/RegistroVentas.java", "0").start();
		// The app's URLs name a remote host. Setting the HTTP proxy to the local server makes
		// those requests arrive there, with the paths still matching the server's routes.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", new BufferedReader(
				new InputStreamReader(servidor.getInputStream())).readLine());
		// Background work now runs synchronously inside execute, while onPostExecute is still
		// posted to the main looper and waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void detenerServidor() {
		// Also reached after tests that already killed the server; destroying a dead process has
		// no effect.
		servidor.destroy();
	}

	reporte_ventas reporte() {
		return Robolectric.buildActivity(reporte_ventas.class).setup().get();
	}

	reporte_ventas consultar(String codigo) {
		reporte_ventas a = reporte();
		a.etcodigo_venta.setText(codigo);
		a.btnconsultarventa.performClick();
		// Delivers the posted query result to the fields before returning.
		shadowOf(getMainLooper()).idle();
		return a;
	}

	@Test
	public void splashAvanzaYAbreLogin() throws Exception {
		screenreal a = Robolectric.buildActivity(screenreal.class).setup().get();
		// This is a real-time wait, not looper time, before checking that the progress bar has
		// moved.
		Thread.sleep(700);
		assertTrue(a.progressBar.getProgress() > 0);
		// Advancing the paused looper clock runs posts delayed up to ten seconds. After that, the
		// splash is expected to have started Login and to be finishing.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(Login.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginAbreElReporte() {
		Login a = Robolectric.buildActivity(Login.class).setup().get();
		a.findViewById(R.id.ingresar).performClick();
		assertEquals(reporte_ventas.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fechaDesdeElSelector() {
		reporte_ventas a = reporte();
		a.etfechaventa.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals("seleccionar fecha", shadowOf(d).getTitle());
		// Months are zero-based here, so month 0 must appear as 1, without padding, in the field.
		d.updateDate(2026, 0, 5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("2026-1-5", a.etfechaventa.getText().toString());
	}

	@Test
	public void dialogoDeListado() {
		reporte_ventas a = reporte();
		a.recordar1.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Recordar listado de ventas guardados",
				((TextView) d.findViewById(R.id.titulo)).getText().toString());
		assertEquals("\u00bfDesea ir?",
				((TextView) d.findViewById(R.id.contenido)).getText().toString());
		// No only dismisses the dialog; the activity stays open until Si is chosen.
		d.findViewById(R.id.No_quiero).performClick();
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
		a.recordar1.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Si_quiero).performClick();
		assertEquals(listar_ventas.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void atrasCierraConAnimacion() {
		reporte_ventas a = reporte();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(R.anim.right_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.right_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void consultar() {
		reporte_ventas a = consultar("V1");
		assertEquals("Arroz", a.etnombreventa.getText().toString());
		assertEquals("2.50", a.etprecioventa.getText().toString());
		assertEquals("2026-01-15", a.etfechaventa.getText().toString());
		a = consultar("V2");
		// The quotes check that the server's JSON escaping survives the round trip into the field.
		assertEquals("Azucar \"blanca\"", a.etnombreventa.getText().toString());
		assertEquals("1.80", a.etprecioventa.getText().toString());
		assertEquals("2026-02-03", a.etfechaventa.getText().toString());
		a = consultar("");
		assertEquals("Por favor ingrese el codigo para hacer la consulta.",
				ShadowToast.getTextOfLatestToast());
		assertEquals("", a.etnombreventa.getText().toString());
	}

	@Test
	public void actualizar() throws Exception {
		reporte_ventas a = reporte();
		a.etactualizarventa.performClick();
		assertEquals("Por favor haga una consulta para editar.", ShadowToast.getTextOfLatestToast());
		a = consultar("V3");
		a.etnombreventa.setText("Cafe molido");
		// The ampersand checks that values are URL-encoded. The server splits the raw query on &
		// before decoding, so a bare & would cut the price short.
		a.etprecioventa.setText("8 & 9");
		a.etfechaventa.setText("2026-12-1");
		a.etactualizarventa.performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("Se actualizaron los datos", ShadowToast.getTextOfLatestToast());
		a = consultar("V3");
		assertEquals("Cafe molido", a.etnombreventa.getText().toString());
		assertEquals("8 & 9", a.etprecioventa.getText().toString());
		assertEquals("2026-12-1", a.etfechaventa.getText().toString());
		// Killing the server and waiting for it to exit makes the next request fail, which
		// produces the failure toast.
		servidor.destroyForcibly().waitFor();
		a.etactualizarventa.performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("No se pudieron actualizar los datos", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eliminar() throws Exception {
		reporte_ventas a = reporte();
		a.eteliminaventa.performClick();
		assertEquals("Por favor haga una consulta para eliminar un registro.",
				ShadowToast.getTextOfLatestToast());
		a = consultar("V4");
		a.eteliminaventa.performClick();
		shadowOf(getMainLooper()).idle();
		// Concatenating the four fields checks in one assertion that all of them were cleared.
		assertEquals("", a.etcodigo_venta.getText().toString() + a.etnombreventa.getText()
				+ a.etprecioventa.getText() + a.etfechaventa.getText());
		assertTrue(a.isFinishing());
		assertEquals("Se elimino el registro correctamente", ShadowToast.getTextOfLatestToast());
		assertEquals("", consultar("V4").etnombreventa.getText().toString());
		a = consultar("V1");
		servidor.destroyForcibly().waitFor();
		a.eteliminaventa.performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("No se pudo eliminar el registro", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listarSinElEliminado() {
		// No idle follows this click. The listing below expects the delete to have reached the
		// server during the click, which the synchronous executor allows.
		consultar("V2").eteliminaventa.performClick();
		listar_ventas a = Robolectric.buildActivity(listar_ventas.class).setup().get();
		shadowOf(getMainLooper()).idle();
		ListAdapter ventas = a.lista.getAdapter();
		// The list keeps the data file's order, with the code first on each line.
		assertEquals(3, ventas.getCount());
		assertEquals("V1 Arroz 2.50 2026-01-15", ventas.getItem(0));
		assertEquals("V3 Cafe 7.25 2026-03-20", ventas.getItem(1));
		assertEquals("V4 Leche 1.10 2026-04-08", ventas.getItem(2));
	}
}
