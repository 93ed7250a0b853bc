package com.jalrovex.supernova.businesslogic.artnet;

import com.json.parsers.JSONParser;
import com.json.parsers.JsonParserFactory;
import com.jalrovex.supernova.config.ConfigurationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the PLASA manufacturer list and provides string name and byte array
 * identifier values for use in the code.
 */
public class PlasaManufacturerList {
  /**
   * Keys are the two id bytes packed big-endian into an int, so the bytes {0x4c, 0x55} become
   * 0x4C55 = 19541.
   */
  private static HashMap<Integer, String> manufacturers = new HashMap<Integer, String>();
  private static boolean isInitialized = false;

  /**
   * Returns the manufacturer string name for a given manufacturer id
   * @param id The manufacturer id
   * @return The name of the manufacturer, or "Unknown"
   */
  public static String getManufacturerName(byte[] id){
    // The list loads lazily on the first lookup. If that load fails, later lookups find an empty
    // map and return "Unknown"; the load is not retried.
    if (!isInitialized) {
      initialize();
    }
    // Masking with 0xFF stops negative bytes from sign-extending. Only id[0] and id[1] are read,
    // so id must hold at least two bytes.
    Integer intId = ((id[0] & 0xFF) << 8) | (id[1] & 0xFF);
    if (manufacturers.containsKey(intId)) {
      return manufacturers.get(intId);
    } else {
      return "Unknown";
    }
  }

  /**
   * Reads the PLASA manufacturer list from the configuration directory and
   * stores the list in the static manufacturers HashMap.
   */
  private static void initialize() {
	BufferedReader reader = null;
	String json = null;
    try{
    		File manufacturerList = new File(ConfigurationManager.path + ConfigurationManager.PLASA_FILE);
        reader = new BufferedReader( new FileReader (manufacturerList));
        String line = "";
        json = "";
        
        while((line = reader.readLine()) != null) {
        	json += line;
        }

        JsonParserFactory factory = JsonParserFactory.getInstance();
        JSONParser parser = factory.newJsonParser();
        Map jsonData = parser.parseJson(json);
        
        // Expects a top-level "manufacturers" array whose entries have "id" as a decimal string
        // and "name". Any other shape throws and is logged by the catch below.
        ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>)jsonData.get("manufacturers"); 
        
        for (HashMap<String, String> hm : list){
        	Integer id = Integer.parseInt(hm.get("id"));
        	String name = hm.get("name");
        	
        	manufacturers.put(id, name);
        }        
        
    } catch (Exception ex) {
      Logger.getLogger(PlasaManufacturerList.class.getName())
      	.log(Level.SEVERE, null, ex);
    } finally {
      try {
		if (reader != null) {
			reader.close();
		}
	} catch (IOException ex) {
      Logger.getLogger(PlasaManufacturerList.class.getName())
          .log(Level.SEVERE, null, ex);
	}
      // Set in finally, so it also holds after a failed load.
      isInitialized = true;
    }
  }
  
  /**
   * Enum type to store known PLASA manufacturer id and name values.
   */
  public enum PlasaManufacturer {
    Unknown("Unknown", 0xFF, 0xFF),
    JalroVex("JalroVex AB", 0x4c, 0x55),
    ArtisticLicence("Artistic Licence Engineering Ltd.", 0x41, 0x4c);

    private String name;
    private byte[] id;

    PlasaManufacturer(String name, int high, int low) {
      this.name = name;
      id = new byte[] {(byte)high, (byte)low};
    }

    /**
     * Compares only the first two bytes. Any id not listed here maps to Unknown.
     */
    public static PlasaManufacturer byValue(byte[] id) {
      for (PlasaManufacturer man : PlasaManufacturer.values()) {
        if (man.id[0] == id[0] && man.id[1] == id[1]) {
          return man;
        }
      }
      return PlasaManufacturer.Unknown;
    }

    public String getName() {
      return name;
    }
  };
}
