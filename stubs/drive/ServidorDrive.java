// Stand-in for Google Drive's server, which can't be had here: a small HTTPS server on this
// machine that answers the Drive v2 calls the backup screen makes (files.list with its q filters,
// files.insert of a folder, files.insert and files.update with media in the resumable upload
// protocol, files.get and the GET of a downloadUrl). It keeps the files it is given in memory.
// The client reaches it through the JVM settings in pom.xml: a hosts file that names this machine
// for the Drive host, and a trust store with the certificate this server presents.
package drive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorDrive {

	private static final String FOLDER = "application/vnd.google-apps.folder";
	private static final Pattern CLAUSULA = Pattern.compile("(\\w+)\\s*=\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|(\\w+))");
	private static HttpsServer servidor;

	/** The files kept, by id: their metadata as Drive returns it, and their content. */
	static final Map<String, JsonObject> arquivos = new LinkedHashMap<String, JsonObject>();
	static final Map<String, byte[]> conteudos = new LinkedHashMap<String, byte[]>();
	/** Open resumable uploads: the metadata sent first, by upload id. */
	private static final Map<String, JsonObject> envios = new LinkedHashMap<String, JsonObject>();
	private static int proximoId = 1;

	/** Starts the server on port 443 of this machine, once per process. */
	public static synchronized void iniciar() throws Exception {
		if (servidor != null) {
			return;
		}
		char[] senha = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			ks.load(in, senha);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, senha);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		servidor = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
		servidor.createContext("/", ServidorDrive::atender);
		servidor.start();
	}

	/** Forgets every file kept. */
	public static synchronized void limpar() {
		arquivos.clear();
		conteudos.clear();
		envios.clear();
	}

	/** The titles of the files kept, in the order they were created. */
	public static synchronized List<String> titulos() {
		List<String> titulos = new ArrayList<String>();
		for (JsonObject f : arquivos.values()) {
			titulos.add(f.get("title").getAsString());
		}
		return titulos;
	}

	private static synchronized void atender(HttpExchange ex) throws IOException {
		try {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			// Any token after "Bearer " is accepted here, whereas the real Drive service checks
			// the token and answers 401 for one it does not recognise.
			if (auth == null || !auth.startsWith("Bearer ")) {
				responder(ex, 401, erro(401, "Login Required"));
				return;
			}
			Map<String, String> params = parametros(ex.getRequestURI().getRawQuery());
			String caminho = ex.getRequestURI().getPath();
			String metodo = ex.getRequestMethod();
			byte[] corpo = ler("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
					? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody());
			String base = "https://" + ex.getRequestHeaders().getFirst("Host");

			if (caminho.equals("/drive/v2/files") && metodo.equals("GET")) {
				JsonArray itens = new JsonArray();
				for (JsonObject f : arquivos.values()) {
					if (atende(f, params.get("q"))) {
						itens.add(comUrl(f, base));
					}
				}
				JsonObject lista = new JsonObject();
				lista.addProperty("kind", "drive#fileList");
				lista.add("items", itens);
				responder(ex, 200, lista);
			} else if (caminho.equals("/drive/v2/files") && metodo.equals("POST")) {
				responder(ex, 200, comUrl(gravar(null, json(corpo), null), base));
			} else if (caminho.startsWith("/drive/v2/files/") && metodo.equals("GET")) {
				String id = caminho.substring("/drive/v2/files/".length());
				if (!arquivos.containsKey(id)) {
					responder(ex, 404, erro(404, "File not found: " + id));
				} else if ("media".equals(params.get("alt"))) {
					byte[] conteudo = conteudos.get(id);
					ex.getResponseHeaders().set("Content-Type", arquivos.get(id).get("mimeType").getAsString());
					ex.sendResponseHeaders(200, conteudo.length == 0 ? -1 : conteudo.length);
					try (OutputStream out = ex.getResponseBody()) {
						out.write(conteudo);
					}
				} else {
					responder(ex, 200, comUrl(arquivos.get(id), base));
				}
			} else if (caminho.startsWith("/upload/drive/v2/files") && "resumable".equals(params.get("uploadType"))) {
				if (params.containsKey("upload_id")) {
					JsonObject envio = envios.remove(params.get("upload_id"));
					if (envio == null) {
						responder(ex, 404, erro(404, "Upload not found"));
						return;
					}
					JsonElement id = envio.remove("id_alvo");
					// The whole content comes from this single request; the real resumable
					// protocol also takes content in chunks with Content-Range, answering 308
					// until the last chunk, which this server does not do.
					responder(ex, 200, comUrl(gravar(id == null ? null : id.getAsString(), envio, corpo), base));
				} else {
					JsonObject envio = json(corpo);
					if (caminho.startsWith("/upload/drive/v2/files/")) {
						String id = caminho.substring("/upload/drive/v2/files/".length());
						if (!arquivos.containsKey(id)) {
							responder(ex, 404, erro(404, "File not found: " + id));
							return;
						}
						envio.addProperty("id_alvo", id);
					}
					String uploadId = String.valueOf(proximoId++);
					envios.put(uploadId, envio);
					ex.getResponseHeaders().set("Location", base + caminho + "?uploadType=resumable&upload_id=" + uploadId);
					ex.sendResponseHeaders(200, -1);
					ex.close();
				}
			} else {
				responder(ex, 404, erro(404, "Not found: " + metodo + " " + caminho));
			}
		} catch (RuntimeException e) {
			responder(ex, 400, erro(400, String.valueOf(e.getMessage())));
		}
	}

	/** Creates a file (id null) or updates one from the metadata given; content may be null. */
	private static JsonObject gravar(String id, JsonObject metadados, byte[] conteudo) {
		JsonObject f = id == null ? new JsonObject() : arquivos.get(id);
		if (id == null) {
			id = String.valueOf(proximoId++);
			f.addProperty("kind", "drive#file");
			f.addProperty("id", id);
			f.addProperty("mimeType", "application/octet-stream");
			f.add("parents", new JsonArray());
			JsonObject labels = new JsonObject();
			labels.addProperty("trashed", false);
			f.add("labels", labels);
			arquivos.put(id, f);
			conteudos.put(id, new byte[0]);
		}
		for (String campo : new String[] { "title", "mimeType" }) {
			if (metadados.has(campo)) {
				f.add(campo, metadados.get(campo));
			}
		}
		if (metadados.has("parents")) {
			JsonArray pais = new JsonArray();
			for (JsonElement p : metadados.getAsJsonArray("parents")) {
				JsonObject pai = new JsonObject();
				pai.addProperty("kind", "drive#parentReference");
				pai.addProperty("id", p.getAsJsonObject().get("id").getAsString());
				pais.add(pai);
			}
			f.add("parents", pais);
		}
		if (conteudo != null) {
			conteudos.put(id, conteudo);
		}
		f.addProperty("fileSize", String.valueOf(conteudos.get(id).length));
		return f;
	}

	/** A copy of the metadata with the downloadUrl, which files other than folders carry. */
	private static JsonObject comUrl(JsonObject f, String base) {
		JsonObject copia = f.deepCopy();
		if (!FOLDER.equals(f.get("mimeType").getAsString())) {
			copia.addProperty("downloadUrl", base + "/drive/v2/files/" + f.get("id").getAsString() + "?alt=media");
		}
		return copia;
	}

	/** Applies a q filter made of "field = 'value'" clauses joined by "and". */
	private static boolean atende(JsonObject f, String q) {
		if (q == null) {
			return true;
		}
		// Only "field = 'value'" clauses joined by "and" are understood. Other forms that Drive's
		// v2 query language accepts, such as contains or "'id' in parents", end here in
		// IllegalArgumentException and a 400 answer.
		for (String clausula : q.split("\\s+and\\s+")) {
			Matcher m = CLAUSULA.matcher(clausula.trim());
			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid query: " + q);
			}
			String valor = m.group(2) != null ? m.group(2).replace("\\'", "'") : m.group(3);
			String atual;
			if (m.group(1).equals("trashed")) {
				atual = f.getAsJsonObject("labels").get("trashed").getAsString();
			} else if (f.has(m.group(1))) {
				atual = f.get(m.group(1)).getAsString();
			} else {
				throw new IllegalArgumentException("Invalid query: " + q);
			}
			if (!atual.equals(valor)) {
				return false;
			}
		}
		return true;
	}

	private static Map<String, String> parametros(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String par : query.split("&")) {
				int i = par.indexOf('=');
				params.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static JsonObject json(byte[] corpo) {
		return corpo.length == 0 ? new JsonObject()
				: JsonParser.parseString(new String(corpo, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static JsonObject erro(int codigo, String mensagem) {
		JsonObject e = new JsonObject();
		e.addProperty("code", codigo);
		e.addProperty("message", mensagem);
		JsonObject r = new JsonObject();
		r.add("error", e);
		return r;
	}

	private static byte[] ler(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void responder(HttpExchange ex, int codigo, JsonObject corpo) throws IOException {
		byte[] bytes = new Gson().toJson(corpo).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(codigo, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
