/*
 * Stand-in for the IxraVan document server, for tries and tests only: it serves a folder of this
 * machine on loopback, each top-level folder a context. GET of a folder lists its children, one line
 * each (uuid, name, folder flag, version, tab-separated); GET of a document answers its bytes; PUT
 * stores a document and answers its new version. The uuid is derived from the path, the version is
 * the file's modification time. Requests need Basic auth with the user and password given.
 *
 * java stubs/IxraVanServerStub.java PORT FOLDER USER PASSWORD
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

public class IxraVanServerStub {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
		System.out.println("IxraVan stand-in server on http://localhost:" + args[0] + " serving " + args[1]);
	}

	public static HttpServer start(int port, File folder, String user, String password) throws IOException {
		String authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					answer(exchange, 401, "Wrong user or password\n".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
				File file = new File(folder, path);
				if ("PUT".equals(exchange.getRequestMethod()) && file.getParentFile().isDirectory() && !file.isDirectory()) {
					Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					answer(exchange, 200, (file.lastModified() + "\n").getBytes(StandardCharsets.UTF_8));
				} else if (!"GET".equals(exchange.getRequestMethod()) || !file.exists()) {
					answer(exchange, 404, "No such path\n".getBytes(StandardCharsets.UTF_8));
				} else if (file.isDirectory()) {
					StringBuilder sb = new StringBuilder();
					File[] children = file.listFiles();
					Arrays.sort(children);
					for (File child : children) {
						String childPath = path.isEmpty() ? child.getName() : path + "/" + child.getName();
						sb.append(UUID.nameUUIDFromBytes(childPath.getBytes(StandardCharsets.UTF_8))).append('\t').append(child.getName()).append('\t')
								.append(child.isDirectory()).append('\t').append(child.lastModified()).append('\n');
					}
					answer(exchange, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
				} else {
					answer(exchange, 200, Files.readAllBytes(file.toPath()));
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
