// Stand-in for the Registro_ventas PHP server that reporte_ventas and listar_ventas call:
// it keeps the sales of stubs/ventas.txt (codigo, id, nombre_venta, precio_venta, fecha_venta; tab-separated)
// in memory and answers consu.php, actual.php, elim.php and lista.php on 127.0.0.1.
// Start from the project's root: java stubs/RegistroVentas.java 8765 (0 takes a free port); it prints its port.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class RegistroVentas {
	static Map<String, String[]> ventas = new LinkedHashMap<>();

	public static void main(String[] args) throws Exception {
		for (String linea : Files.readAllLines(Paths.get("stubs/ventas.txt"))) {
			String[] v = linea.split("\t");
			ventas.put(v[0], new String[] {v[1], v[2], v[3], v[4], v[0]});
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/Registro_ventas/", ex -> {
			Map<String, String> p = new HashMap<>();
			String q = ex.getRequestURI().getRawQuery();
			for (String par : q == null ? new String[0] : q.split("&")) {
				String[] kv = par.split("=", 2);
				p.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
			}
			String codigo = p.get("codigo");
			String respuesta;
			switch (ex.getRequestURI().getPath()) {
				case "/Registro_ventas/consu.php":
					respuesta = ventas.containsKey(codigo) ? json(ventas.get(codigo)) : "[]";
					break;
				case "/Registro_ventas/actual.php":
					ventas.replace(codigo, new String[] {p.get("id"), p.get("nombre_venta"), p.get("precio_venta"), p.get("fecha_venta"), codigo});
					respuesta = "actualizado";
					break;
				case "/Registro_ventas/elim.php":
					ventas.remove(codigo);
					respuesta = "eliminado";
					break;
				case "/Registro_ventas/lista.php":
					StringJoiner todas = new StringJoiner(",", "[", "]");
					ventas.values().forEach(v -> todas.add(json(v)));
					respuesta = todas.toString();
					break;
				default:
					respuesta = "no encontrado";
			}
			byte[] cuerpo = respuesta.getBytes("UTF-8");
			ex.sendResponseHeaders(200, cuerpo.length);
			ex.getResponseBody().write(cuerpo);
			ex.close();
		});
		server.start();
		System.out.println(server.getAddress().getPort());
	}

	static String json(String[] venta) {
		StringJoiner j = new StringJoiner(",", "[", "]");
		for (String v : venta) {
			j.add("\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		}
		return j.toString();
	}
}
