// Stand-in for the shop's server, which can't be had here: a small working replacement of the calls
// that the app makes under Config.baseurl (the update check, WeChat Pay and Alipay orders), and the
// files of one folder (apks, images). Run: java -cp target/classes shopserver.ShopServer DIR [PORT]
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
	public static final String WX_APP_ID = "wx0000000000000000";
	public static final String WX_MCH_ID = "1900000000";
	public static final String ALIPAY_APP_ID = "2021000000000000";
	private static final Pattern APK_VERSION = Pattern.compile("(\\d+(?:\\.\\d+)*)\\.apk$");

	private final File dir;
	private final SecureRandom random = new SecureRandom();
	// Keys made at start: the WeChat Pay API key (MD5 signs) and the Alipay RSA key.
	public final String wxKey = nonce();
	public final KeyPair alipayKey;
	private HttpServer server;
	public String baseurl;

	public ShopServer(File dir) throws Exception {
		this.dir = dir;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		alipayKey = generator.generateKeyPair();
	}

	// Listens on loopback; baseurl is then the shop's mobile/ path on it.
	public String start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/mobile/", this::handle);
		server.start();
		baseurl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort()
				+ "/mobile/";
		return baseurl;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		String name = exchange.getRequestURI().getPath().substring("/mobile/".length());
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		try {
			if (name.equals("ajax.php")) {
				body = ajax(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
			} else if (!name.contains("/") && new File(dir, name).isFile()) {
				body = Files.readAllBytes(new File(dir, name).toPath());
				type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			}
		} catch (Exception e) {
			body = json("error", String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String ajax(Map<String, String> q) throws Exception {
		String action = q.getOrDefault("action", "");
		if (action.equals("checkappversion")) {
			return json("apkurl", newerApk(q.getOrDefault("version", "")));
		}
		String tradeNo = q.getOrDefault("out_trade_no", ""), fee = q.getOrDefault("total_fee", "");
		if (!action.equals("wxpay") && !action.equals("alipay")) {
			return json("error", "unknown action");
		}
		if (tradeNo.isEmpty() || fee.isEmpty() || !fee.matches("\\d+(\\.\\d{1,2})?")) {
			return json("error", "out_trade_no and total_fee are required");
		}
		return action.equals("wxpay") ? wxpay(tradeNo) : alipay(tradeNo, fee, q);
	}

	// The URL of the newest apk in the folder when its version is newer than the given one, else "".
	String newerApk(String version) {
		String best = "", bestVersion = version;
		for (String name : dir.list()) {
			Matcher m = APK_VERSION.matcher(name);
			if (m.find() && compareVersions(m.group(1), bestVersion) > 0) {
				best = baseurl + name;
				bestVersion = m.group(1);
			}
		}
		return best;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int r = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != r) {
				return Integer.compare(p, r);
			}
		}
		return 0;
	}

	// The prepay fields the WeChat SDK needs, signed with MD5 over the sorted fields and the key.
	private String wxpay(String tradeNo) throws Exception {
		TreeMap<String, String> f = new TreeMap<>();
		f.put("appid", WX_APP_ID);
		f.put("partnerid", WX_MCH_ID);
		// The prepay id is derived here from the trade number and wxKey, not issued by WeChat
		// Pay's order service as in the real payment flow. The same trade number gives the same id
		// only for as long as this instance lives, because wxKey is drawn anew by each ShopServer.
		f.put("prepayid", "wx" + hex(MessageDigest.getInstance("MD5").digest((tradeNo + wxKey).getBytes())));
		f.put("noncestr", nonce());
		f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		f.put("package", "Sign=WXPay");
		String signed = join(f, false) + "&key=" + wxKey;
		f.put("sign", hex(MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))).toUpperCase());
		return json(f);
	}

	// The order string PayTask takes, signed with SHA256withRSA over the sorted fields.
	private String alipay(String tradeNo, String fee, Map<String, String> q) throws Exception {
		TreeMap<String, String> f = new TreeMap<>();
		f.put("app_id", ALIPAY_APP_ID);
		f.put("method", "alipay.trade.app.pay");
		f.put("charset", "utf-8");
		f.put("sign_type", "RSA2");
		f.put("version", "1.0");
		f.put("timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		f.put("biz_content", json("out_trade_no", tradeNo, "total_amount", fee, "subject", q.getOrDefault("subject", ""),
				"body", q.getOrDefault("body", ""), "product_code", "QUICK_MSECURITY_PAY"));
		Signature rsa = Signature.getInstance("SHA256withRSA");
		// The order string is signed with the RSA pair made in the constructor, not with a
		// merchant key registered with Alipay. So the signature verifies only against alipayKey's
		// public half, and a restart changes it.
		rsa.initSign(alipayKey.getPrivate());
		rsa.update(join(f, false).getBytes(StandardCharsets.UTF_8));
		String sign = Base64.getEncoder().encodeToString(rsa.sign());
		return json("orderInfo", join(f, true) + "&sign=" + URLEncoder.encode(sign, "UTF-8"));
	}

	private static String join(Map<String, String> fields, boolean encode) throws Exception {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=')
					.append(encode ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue());
		}
		return s.toString();
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new TreeMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	static String json(String... kv) {
		Map<String, String> m = new TreeMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return json(m);
	}

	static String json(Map<String, String> m) {
		StringBuilder s = new StringBuilder("{");
		for (Map.Entry<String, String> e : m.entrySet()) {
			s.append(s.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
		}
		return s.append('}').toString();
	}

	private static String quote(String v) {
		StringBuilder s = new StringBuilder("\"");
		for (char c : v.toCharArray()) {
			s.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return s.append('"').toString();
	}

	private String nonce() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return hex(bytes);
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}

	public static void main(String[] args) throws Exception {
		ShopServer shop = new ShopServer(new File(args[0]));
		System.out.println("Shop server stand-in at " + shop.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
	}
}
