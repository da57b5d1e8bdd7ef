/*
 * Stand-in back end, upgrade service: compares the versions a client sends with the releases in
 * data.json and answers in the fields of upgrade.MobiletMetaResponse; serves the packages it names
 * (small zips made on the fly): an apk stand-in, and the H5 app's resource package.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Upgrades {

	private static final String DOWNLOAD = "http://upgrade.example/upgrade/download/";

	private final StubServer server;

	Upgrades(StubServer server) {
		this.server = server;
	}

	/** mobiletMetaByServer {platform, localVer, localContainerVer, mobilet} */
	JsonObject meta(JsonObject req) {
		JsonObject rsp = new JsonObject();
		rsp.addProperty("status", "ok");
		rsp.addProperty("serviceName", "mobiletMetaByServer");
		rsp.addProperty("syncTime", server.now().format(StubServer.TIME));
		String mobilet = StubServer.str(req, "mobilet");
		String localVer = StubServer.str(req, "localVer");
		String localContainerVer = StubServer.str(req, "localContainerVer");
		JsonObject newest = newest(mobilet);
		if (StubServer.str(req, "platform") == null || newest == null || !isVersion(localVer)
				|| !isVersion(localContainerVer)) {
			rsp.addProperty("errorCode", "2005");
			rsp.addProperty("errorMessage", "请求参数错误");
			return rsp;
		}
		String apkVersion = StubServer.str(newest, "apkVersion");
		String resourceVersion = StubServer.str(newest, "resourceVersion");
		JsonObject data = new JsonObject();
		data.addProperty("apkContainerUrl", DOWNLOAD + apkFile(newest));
		data.addProperty("apkContainerVersion", apkVersion);
		data.addProperty("apkDescription", StubServer.str(newest, "apkDescription"));
		data.addProperty("resouceContainerUrl", DOWNLOAD + resourceFile(newest));
		data.addProperty("resouceContainerVersion", resourceVersion);
		data.addProperty("resouceDescription", StubServer.str(newest, "resourceDescription"));
		data.addProperty("forceUpgrade", "0");
		if (compare(localContainerVer, apkVersion) < 0) {
			// forced when any release newer than the client's container is a forced one
			boolean forced = false;
			for (JsonElement e : server.data.getAsJsonArray("releases")) {
				JsonObject release = e.getAsJsonObject();
				forced |= mobilet.equals(StubServer.str(release, "mobilet"))
						&& compare(localContainerVer, StubServer.str(release, "apkVersion")) < 0
						&& "1".equals(StubServer.str(release, "forceUpgrade"));
			}
			data.addProperty("forceUpgrade", forced ? "1" : "0");
			rsp.addProperty("errorCode", forced ? "2024" : "2025");
			rsp.addProperty("errorMessage", "发现新版本" + apkVersion + "：" + StubServer.str(newest, "apkDescription"));
		} else if (compare(localVer, resourceVersion) < 0) {
			rsp.addProperty("errorCode", "2022");
			rsp.addProperty("errorMessage", "资源包有更新" + resourceVersion + "：" + StubServer.str(newest, "resourceDescription"));
		} else {
			rsp.addProperty("errorCode", "0");
			rsp.addProperty("errorMessage", "已是最新版本");
		}
		rsp.add("data", data);
		return rsp;
	}

	/**
	 * downloadMobiletDiff asked with the meta request {platform, localVer, localContainerVer, mobilet}
	 * (the splash's upgrader): where the newest resource package is; no diff packages are made.
	 */
	JsonObject diff(JsonObject req) {
		JsonObject newest = newest(StubServer.str(req, "mobilet"));
		if (newest == null) {
			return StubServer.answer("fail", "请求参数错误");
		}
		JsonObject rsp = new JsonObject();
		rsp.addProperty("full", DOWNLOAD + resourceFile(newest));
		return rsp;
	}

	/** Whether a downloadMobiletDiff request is a download request (no localContainerVer): it gets the package. */
	static boolean asksForPackage(JsonObject req) {
		return req != null && !req.has("localContainerVer");
	}

	/**
	 * downloadMobiletDiff as a download {deviceType, language, localVer, mobilet, platform}: the
	 * newest resource package of the mobilet; null when it has none.
	 */
	byte[] diffPackage(JsonObject req) {
		JsonObject newest = newest(StubServer.str(req, "mobilet"));
		return newest == null ? null : download(resourceFile(newest));
	}

	/**
	 * The package of a release by its file name: the apk, a zip holding the release's name and
	 * version; the resource package, the app's folder (named by the mobilet) with its Info.txt and
	 * index page.
	 */
	byte[] download(String file) {
		for (JsonElement e : server.data.getAsJsonArray("releases")) {
			JsonObject release = e.getAsJsonObject();
			String mobilet = StubServer.str(release, "mobilet");
			if (file.equals(apkFile(release))) {
				return zip("version.txt", mobilet + " " + StubServer.str(release, "apkVersion"));
			} else if (file.equals(resourceFile(release))) {
				JsonObject info = new JsonObject();
				info.addProperty("id", mobilet);
				info.addProperty("version", StubServer.str(release, "resourceVersion"));
				info.addProperty("description", StubServer.str(release, "resourceDescription"));
				JsonObject ext = new JsonObject();
				ext.addProperty("index", "index.html");
				info.add("extends", ext);
				return zip(mobilet + "/Info.txt", StubServer.GSON.toJson(info), mobilet + "/index.html",
						"<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>"
								+ StubServer.str(release, "resourceDescription") + "</p></body></html>");
			}
		}
		return null;
	}

	private JsonObject newest(String mobilet) {
		JsonObject newest = null;
		for (JsonElement e : server.data.getAsJsonArray("releases")) {
			JsonObject release = e.getAsJsonObject();
			if (StubServer.str(release, "mobilet").equals(mobilet) && (newest == null
					|| compare(StubServer.str(newest, "apkVersion"), StubServer.str(release, "apkVersion")) < 0)) {
				newest = release;
			}
		}
		return newest;
	}

	private static String apkFile(JsonObject release) {
		return StubServer.str(release, "mobilet") + "-" + StubServer.str(release, "apkVersion") + ".apk";
	}

	private static String resourceFile(JsonObject release) {
		return StubServer.str(release, "mobilet") + "-res-" + StubServer.str(release, "resourceVersion") + ".zip";
	}

	private static boolean isVersion(String v) {
		return v != null && v.matches("\\d+(\\.\\d+)*");
	}

	/** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** A zip of the given entries, name and text in turn. */
	private static byte[] zip(String... entries) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}
}
