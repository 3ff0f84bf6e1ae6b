package com.zenravel.plugin.drupal.vo;

import com.zenravel.plugin.drupal.helper.JsonHelper;

import org.json.JSONObject;

/**
 *         Drupal response file (json).
 * 
 */
public class DrupalFile {

	private JSONObject json;

	/**
	 * Construct.
	 * 
	 * @param JSONObject
	 *            json.
	 */
	public DrupalFile(final JSONObject json) {
		this.json = json;
	}

	/**
	 * @return String uid.
	 */
	public String getUid() {
		return JsonHelper.getString(this.json, "uid");
	}

	/**
	 * @return String fid.
	 */
	public String getFid() {
		// Falls back to "id" when "fid" is absent, so a file id is found under either key.
		String fid = JsonHelper.getString(this.json, "fid");
		if (fid == null) {
			fid = JsonHelper.getString(this.json, "id");
		}

		return fid;
	}

	/**
	 * @return String name.
	 */
	public String getFileName() {
		return JsonHelper.getString(this.json, "filename");
	}

	/**
	 * @return String uri.
	 */
	public String getUri() {
		return JsonHelper.getString(this.json, "uri");
	}

	/**
	 * @return String mime.
	 */
	public String getMimeType() {
		return JsonHelper.getString(this.json, "filemime");
	}

	/**
	 * @return String url.
	 */
	public String getUrl() {
		// Reads the "thumbnail" style, that is previews.uri_style_thumbnail.
		return getUrl("thumbnail");
	}

	/**
	 * @return String url.
	 */
	public String getUrl(String preview) {
		// The key is built from the style name. Preview "large" reads "uri_style_large" inside the
		// "previews" object.
		return JsonHelper.getString(JsonHelper.getJsonObject(this.json, "previews"), "uri_style_" + preview);
	}

	/**
	 * @return String status.
	 */
	public String getStatus() {
		return JsonHelper.getString(this.json, "status");
	}

	/**
	 * @return String base64.
	 */
	public String getBase64() {
		return JsonHelper.getString(this.json, "file");
	}

	@Override
	public String toString() {
		// Returns null rather than the text "null" when no json was given.
		return (this.json != null) ? this.json.toString() : null;
	}

}
