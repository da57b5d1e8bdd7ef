/*
 * Stand-in back end, the container framework's services under web2.example /upgrade/api/mu/mobile/:
 * keeps the user, usage, event, free-form and crash logs it is sent; tells the server's time
 * (syncTS); and takes images sent in parts (uploadImage/token/<token>/type/<type>), joins the parts
 * of each image and unpacks the image from the joined zip.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class Container {

	/** The kinds of log the app sends, by the name of their endpoint. */
	static final String[] LOGS = {"logUser", "postLog", "postUsageProfile", "logEvent", "postCrashLog"};

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final StubServer server;
	private final Map<String, List<JsonObject>> logs = new HashMap<>();
	private final Map<String, ByteArrayOutputStream> parts = new HashMap<>();
	private final Map<String, byte[]> photos = new HashMap<>();

	Container(StubServer server) {
		this.server = server;
	}

	/** Keeps a log of the given kind; only a JSON object is one. */
	JsonObject log(String kind, JsonObject req) {
		if (req == null) {
			return StubServer.answer("fail", "请求参数错误");
		}
		logs.computeIfAbsent(kind, k -> new ArrayList<>()).add(req);
		return StubServer.answer("ok", "");
	}

	List<JsonObject> logs(String kind) {
		return new ArrayList<>(logs.getOrDefault(kind, new ArrayList<>()));
	}

	/** syncTS: the server's time in ms, as OtherService reads it. */
	JsonObject syncTS(JsonObject req) {
		JsonObject data = new JsonObject();
		data.addProperty("currentTs", server.millis(server.now()));
		JsonObject rsp = StubServer.answer("ok", "");
		rsp.add("responseData", data);
		return rsp;
	}

	/**
	 * One part of an image (multipart fields fullfilename, index 1 first / 2 middle / -1 last, and
	 * the file "photo"). The parts of an image are joined in the order they come; after the last,
	 * the joined zip must hold the image, which is then kept and its address answered.
	 */
	JsonObject uploadPart(String type, String contentType, byte[] body) {
		Map<String, byte[]> fields = multipart(contentType, body);
		String part = text(fields.get("fullfilename"));
		String index = text(fields.get("index"));
		byte[] file = fields.get("photo");
		if (part == null || file == null || !("1".equals(index) || "2".equals(index) || "-1".equals(index))) {
			return failed("请求参数错误");
		}
		String name = type + "/" + part.replaceFirst("\\.[^.]*$", "");
		if ("1".equals(index) || ("-1".equals(index) && !parts.containsKey(name))) {
			parts.put(name, new ByteArrayOutputStream());
		}
		ByteArrayOutputStream joined = parts.get(name);
		if (joined == null) {
			return failed("图片的前几部分未收到");
		}
		joined.write(file, 0, file.length);
		if (!"-1".equals(index)) {
			return ok(null);
		}
		parts.remove(name);
		byte[] image = unzip(joined.toByteArray());
		if (image == null) {
			return failed("图片不完整");
		}
		photos.put(name, image);
		return ok("http://web2.example/upgrade/photo/" + name + ".jpg");
	}

	/** An image that has come whole, by type and name ("type/name"); null if none. */
	byte[] photo(String name) {
		return photos.get(name);
	}

	private static JsonObject ok(String photo) {
		JsonObject rsp = new JsonObject();
		rsp.addProperty("errCode", 0);
		rsp.addProperty("msg", "success");
		if (photo != null) {
			rsp.addProperty("photo", photo);
		}
		return rsp;
	}

	private static JsonObject failed(String msg) {
		JsonObject rsp = new JsonObject();
		rsp.addProperty("errCode", 1);
		rsp.addProperty("msg", msg);
		return rsp;
	}

	private static String text(byte[] value) {
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	/** The first file in a zip, whole or the parts of a split one joined; null if it is no zip. */
	private static byte[] unzip(byte[] zip) {
		// a split zip begins with the spanning marker PK 07 08 before its first entry
		int skip = zip.length > 4 && zip[0] == 'P' && zip[1] == 'K' && zip[2] == 7 && zip[3] == 8 ? 4 : 0;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip, skip, zip.length - skip))) {
			ZipEntry entry = in.getNextEntry();
			return entry == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	/** The fields of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> fields = new HashMap<>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return fields;
		}
		byte[] delimiter = ("\r\n--" + contentType.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int at = find(data, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = find(data, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = find(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(data, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				byte[] value = new byte[next - headersEnd - 4];
				System.arraycopy(data, headersEnd + 4, value, 0, value.length);
				fields.put(name.group(1), value);
			}
			at = next;
		}
		return fields;
	}

	private static int find(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
