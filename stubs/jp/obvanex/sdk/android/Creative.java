/*
 * Stand-in for the HTML ad SDK's Creative (an ad service that can't be had here): an ad's id,
 * display duration in seconds, parameter JSON and its files in a folder on disk.
 */
package jp.obvanex.sdk.android;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

public class Creative implements Serializable {
  private final String id;
  private final int displayDuration;
  private final String parameterJson;
  private final String folder;
  private final String fileName;
  private transient JSONObject parameters;

  public Creative(String id, int displayDuration, String parameterJson, String folder, String fileName) {
    this.id = id;
    this.displayDuration = displayDuration;
    this.parameterJson = parameterJson;
    this.folder = folder;
    this.fileName = fileName;
  }

  public String getId() {
    return id;
  }

  public int getDisplayDuration() {
    return displayDuration;
  }

  public String getParameterJson() {
    return parameterJson;
  }

  public JSONObject getParameters() {
    return parameters;
  }

  public void setParameters(JSONObject parameters) {
    this.parameters = parameters;
  }

  public String getFileName() {
    return fileName;
  }

  /** The named file of this creative, or null when it is not on disk. */
  public File getFile(String name) {
    File file = new File(folder, name);
    return file.isFile() ? file : null;
  }
}
