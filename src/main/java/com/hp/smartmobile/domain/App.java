/*
 * Holds one installed H5 app as stored in table APP, and can fill itself from the app's info file,
 * a JSON object. readInfoFromDir finds that file in the given folder or in a sub-folder, reads it
 * as UTF-8 through readText, and copies the fields into the app. id and version are required; the
 * other keys are optional. getJsonExtends turns the stored extends text back into a JSONObject.
 */
package com.hp.smartmobile.domain;

import com.hp.smartmobile.config.ServiceConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An installed H5 app (mobilet), one row of table APP. Status: 1 not installed, 2 upgrading,
 * 3 installed.
 */
public class App {
	private String id;
	private String label;
	private String category;
	private String version;
	private String lang;
	private String icon;
	private String description;
	private String path;
	private int status;
	/** JSON object text, e.g. {"index":"index.html"} */
	private String extendsJson;
	private long updateTime;

	/**
	 * Reads the app's Info.txt (a JSON object: id, version, label, description, category, icon,
	 * extends) from dir, or else from the first sub-folder of dir that holds one.
	 */
	public static void readInfoFromDir(File dir, App app) throws IOException, JSONException {
		File info = new File(dir, ServiceConfig.APP_INFO_FILE);
		// When dir has no info file, its children are tried in listFiles order, which the platform
		// does not fix, and the first directory that holds one is used.
		if (!info.isFile()) {
			info = null;
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					File f = new File(child, ServiceConfig.APP_INFO_FILE);
					if (child.isDirectory() && f.isFile()) {
						info = f;
						break;
					}
				}
			}
		}
		// Reached when neither dir nor any child holds the file, or when dir cannot be listed; app
		// is still untouched at this point.
		if (info == null) {
			throw new IOException("no " + ServiceConfig.APP_INFO_FILE + " in " + dir);
		}
		JSONObject jo = new JSONObject(readText(info));
		// getString throws JSONException when the key is missing, so id and version are required;
		// a missing version throws after id has already been set on app.
		app.setId(jo.getString("id"));
		app.setVersion(jo.getString("version"));
		// optString falls back to the app's current value, so a key absent from the file keeps
		// what app already held.
		app.setLabel(jo.optString("label", app.getLabel()));
		app.setDescription(jo.optString("description", app.getDescription()));
		app.setCategory(jo.optString("category", app.getCategory()));
		app.setIcon(jo.optString("icon", app.getIcon()));
		// extends is replaced only when it is a JSON object; any other value, or no key at all,
		// leaves the previous extends text in place.
		JSONObject ext = jo.optJSONObject("extends");
		if (ext != null) {
			app.setExtends(ext.toString());
		}
	}

	/**
	 * Collects the whole file as UTF-8 text in 1024-char chunks; closing the file stream in
	 * finally also releases the reader that wraps it.
	 */
	private static String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringWriter out = new StringWriter();
			char[] buf = new char[1024];
			int n;
			while ((n = reader.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString();
		} finally {
			in.close();
		}
	}

	/** @return the extends object, empty when the app has none */
	public JSONObject getJsonExtends() {
		// A null extends yields an empty object, and text that does not parse also yields an empty
		// object instead of an exception, so callers always receive a JSONObject.
		try {
			return new JSONObject(extendsJson == null ? "{}" : extendsJson);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getExtends() {
		return extendsJson;
	}

	public void setExtends(String extendsJson) {
		this.extendsJson = extendsJson;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
