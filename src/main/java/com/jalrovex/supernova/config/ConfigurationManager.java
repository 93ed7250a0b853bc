package com.jalrovex.supernova.config;

import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Reads configuration file(s) and provides values as strings. Typically, 
 * parsing should occur at the receiving end. The configuration file is 
 * created with default values if it can't be loaded when the 
 * ConfigurationManager class is loaded.
 * <p>
 * This class also writes configuration to configuration files.
 * <p>
 * The class also handles encrypting data using AES.
 */
public class ConfigurationManager {

  public static final String PLASA_FILE = "manufacturers.json";
  private static final String KEY_FILE = "secret.key";
  private static final String PROPERTIES_FILE = "Config.properties"; 
  private static Properties props = new Properties();
  private static final String AES = "AES";		
  private static File keyFile;
  /**
   * Stays empty on platforms other than Mac and Windows, so the files there resolve against the
   * working directory.
   */
  public static String path  = "";

  /**
   *  Enum type to store configuration keys and default values
   */
  public static enum ConfigurationValue {
    CHECK_FOR_UPDATES_AT_STARTUP("true"),
	  PERFORM_DISCOVERY_AT_STARTUP("false"),
    START_INCREMENTAL_DISCOVERY_AT_STARTUP("false"),
    DEVICE_POLLING_FREQUENCY("1000"),
    PROWL_NOTIFICATIONS_ENABLED("false"),
    PROWL_NOTIFICATIONS_API_KEY("0"),
    LOG_LEVEL(LogLevel.Off.toString()),
    DEBUG_ENABLED("false"),
    DEBUG_LEVEL("0"),
    EMAIL_NOTIFICATIONS_ENABLED("false"),
    SMTP_SERVER(""),
    SMTP_PORT(""),
    SMTP_USERNAME(""),
    SMTP_PASSWORD(""),
    EMAIL_RECIPIENT(""),
    RDM_TIMEOUT("2000"),
    RDM_BROADCAST_TIMEOUT("200"),
    RADIO_TIMEOUT("100"),
    ACN_DEMO("false"),
    DMX_MONITORING("f"),
    AUTO_SAVE("0"),
    AUTO_RESTORE("false"),
    DMX_MONITORING_DISPLAY(DmxDisplayMode.HEX.toString()),
    DMX_GRAPHICAL_DISPLAY("true"),
    IDENTIFY_IN_DMX_MAP("false"),
    IDENTIFY_IN_DEVICE_LIST("false"),
    USE_SMALL_ICONS("false"),
    DARK_COLOR_SCHEME("true"),
    LAST_USED_INTERFACE("");
    
    
    private String defaultValue;

    ConfigurationValue(String value)
    {
      defaultValue = value;    
    }

    public String getDefaultValue()
    {
      return defaultValue;
    }
  }
  
  public static enum DmxDisplayMode {
    DECIMAL,
    HEX,
    PERCENT,
    FILL;
  }

  static {
	  if(Utils.isMac()) {
		  path = System.getProperty("user.home") + "/SuperNova/";
	  } else if(Utils.isWindows()) {
		  path = System.getProperty("user.home") + "\\SuperNova\\"; 
	  }
	  
	  //check that directory exists for configuration files
	  try{
		  	//check if folder exists
		  	File file = new File(path);
			if (!file.exists()) {
				file.mkdirs(); //create the folder
			}
			//check if plasa file exists
			File plasaFile = new File(path + PLASA_FILE);
			// The file is created before the download. If the download fails, an empty file
			// remains and the download is tried again on the next start.
			if(!plasaFile.exists() || plasaFile.length() == 0){
				plasaFile.createNewFile();
				fetchPlasaManufacturerList(plasaFile);
			}
		  	// If this load fails, the catch writes every default to a new file. Any earlier
		  	// IOException from mkdirs or createNewFile also lands there.
		  	loadProps();
			checkConfigFileIntegrity();
	  }
	  catch (IOException ex)
	  {
		  //attempt to write new config file with defaults
		  try{
			  for (ConfigurationValue value : ConfigurationValue.values())
		      {
		        props.setProperty(value.toString(), value.getDefaultValue());
		      }
		  
		      // Storing and reloading leaves memory holding exactly what was written.
		      storeProps();
		   	  loadProps();
		  }catch (IOException ex2)
		  {
		      DatabaseManager.getInstance().logExceptionToDatabase(ex2, LogLevel.Debug);
		  }
	  }

  }
  
  /**
   * Downloads the PLASA manufacturer list from the Open Lighting RDM 
   * database and writes it to the given file. If the download fails, 
   * the file is left as it is.
   */
  private static void fetchPlasaManufacturerList(File filePath){
	  
	  try {
		  HttpClient httpClient = new DefaultHttpClient();
		  // Only the connection timeout is set, to 1000 ms.
		  HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 1000);
		  HttpGet httpGet = new HttpGet("http://rdm.openlighting.org/api/json/1/manufacturers");

		  //Execute and get the response.
		  ResponseHandler<String> responseHandler = new BasicResponseHandler();
		  // BasicResponseHandler throws for status codes 300 and above. The catch then leaves the
		  // file as it is.
		  String responseBody = httpClient.execute(httpGet, responseHandler);

		  //If the response pulled is larger than zero
		  if(responseBody.length() > 0){
			  //Write the file
			  FileWriter fw = new FileWriter(filePath);
			  fw.write(responseBody);
			  fw.close();
		  }

	  } catch (Exception ex) {
		  //use existing file
	  }
  }



  /**
   * Provides path to configuration file directory as a string.
   * @return String Returns file path.
   */
  public static String getConfigPath()
  {
	  return path;
  }

  private static void storeProps() throws IOException
  {
	  FileOutputStream out = new FileOutputStream(path + PROPERTIES_FILE);
	  try {
		  props.store(out, null);
	  } finally {
		  out.close();
	  }
  }

  private static void loadProps() throws IOException
  {
	  FileInputStream in = new FileInputStream(path + PROPERTIES_FILE);
	  try {
		  props.load(in);
	  } finally {
		  in.close();
	  }
  }
  
  private static void checkConfigFileIntegrity()
  {
	  try{
	      for (ConfigurationValue value : ConfigurationValue.values())
	      {
		
		  String property = props.getProperty(value.toString());
		  
		  // Missing or empty values get their default. Keys in the file that are not in the enum
		  // are kept.
		  if(property == null || property.equals(""))
		  {
		      // Set default value
		      props.setProperty(value.toString(), value.getDefaultValue());
		  }
		  
		  // Tests the value read before the default step above. "None" is replaced with the string
		  // of LogLevel.Off.
		  if (value.equals(ConfigurationValue.LOG_LEVEL) && "None".equals(property)) {
		      // Replace the obsolete "None" log level with the default
		      props.setProperty(value.toString(), value.getDefaultValue());
		  }
	      }
	      // Writes the file so that added defaults persist, then reloads it.
	      storeProps();
	   	  loadProps();
	  }
          catch(IOException ex)
          {
              DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
          }
  }

  /**
   * Reads configuration setting as a string.
   * @param key 
   * @return String 
   */
  public static String readSettingAsString(ConfigurationValue key)
  {
    return props.getProperty(key.toString());
  }
  
  /**
   * Reads an encrypted configuration setting and returns it decrypted.
   * @param ConfigurationValue. 
   * @return String 
   */
  public static String readEncryptedSettingAsString(ConfigurationValue key)
  {
	String text = props.getProperty(key.toString());  
    text = decryptText(text);
    return text;
  }
  
  /**
   * Reads configuration setting as a boolean.
   * @param ConfigurationValue 
   * @return boolean 
   */
  public static boolean readSettingAsBoolean(ConfigurationValue key)
  {
    // parseBoolean is true only for "true" in any case. Anything else reads false, including
    // DMX_MONITORING's default "f".
    return Boolean.parseBoolean(readSettingAsString(key));
  }
  
  /**
   * Reads configuration setting as an integer.
   * @param ConfigurationValue 
   * @return int 
   */
  public static int readSettingAsInteger(ConfigurationValue key)
  {
    // Throws NumberFormatException for empty or non-numeric values, such as the empty SMTP_PORT
    // default.
    return Integer.valueOf(readSettingAsString(key));
  }
  
  /**
   * Sets configuration value to the given string.
   * @param ConfigurationValue 
   * @param String 
   */
  public static void writeSetting(ConfigurationValue key, String value)
  {
    // Changes memory only. Nothing reaches the file until storeSettings.
    props.setProperty(key.toString(), value);
  }
  
  /**
   * Writes configuration setting using key-value pairs, and encrypts data 
   * before writing to memory.
   * @param ConfigurationValue 
   * @param String 
   */
  public static void writeEncryptedSetting(ConfigurationValue key, String value)
  {
    value = encryptText(value);
	  
    props.setProperty(key.toString(), value);
  }
  
  /**
   * Sets configuration value to the given integer.
   * @param ConfigurationValue 
   * @param int 
   */
  public static void writeSetting(ConfigurationValue key, int value)
  { 
    String strValue = Integer.toString(value);
    writeSetting(key, strValue);
  }
  
  /**
   * Sets configuration value to the given boolean.
   * @param ConfigurationValue 
   * @param boolean 
   */
  public static void writeSetting(ConfigurationValue key, boolean value)
  {
    String strValue = Boolean.toString(value);
    writeSetting(key, strValue);
  }
  
  /*
   * Stores the settings from current memory to file.
   */
  public static void storeSettings()
  {
    try {
      storeProps();
    } catch (IOException ex) {
      DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
    }
  }
  
  /**
   * Provides the current log level.
   * @return LogLevel
   */
  public static LogLevel getCurrentLogThreshold()
  {
    // Throws IllegalArgumentException if the stored name matches no LogLevel constant.
    return LogLevel.valueOf(readSettingAsString(ConfigurationValue.LOG_LEVEL));
  }

  /**
   * Creates a secret key if none exists and uses it to encrypt a provided 
   * string. Encrypted string is returned.
   * @param String String to encrypt
   * @return String String encrypted using a secret key specific to this 
   * computer. 
   */
  private static String encryptText(String textToEncrypt) {
	  try {
      keyFile = new File(path + KEY_FILE);
    } catch (Exception ex) { }
    SecretKey sk;
	  try {
		  // A key is generated only when no key file exists, stored as hex text (128 bits = 32 hex
		  // characters). If writing fails, it is logged and reading the key below throws, so "" is
		  // returned.
		  if(keyFile == null || !keyFile.exists()) {
			  try {
				  KeyGenerator keyGen = KeyGenerator.getInstance(AES);
				  keyGen.init(128);
				  sk = keyGen.generateKey();
				  FileWriter fw = new FileWriter(keyFile);
				  fw.write(Utils.byteArrayToHexString(sk.getEncoded()));
				  fw.flush();
				  fw.close();
			  } catch (Exception ex) {
				  DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
			  }
		  }
		  
		  SecretKeySpec sks = getSecretKeySpec(keyFile);

		  // Create cipher
		  Cipher cipher = Cipher.getInstance(AES);
		  cipher.init(Cipher.ENCRYPT_MODE, sks, cipher.getParameters());
		  byte[] encrypted = 
			  cipher.doFinal(textToEncrypt.getBytes());
		  // Hex gives two characters per byte. A 5-byte text padded to one 16-byte block is stored
		  // as 32 characters.
		  return Utils.byteArrayToHexString(encrypted);
	  } catch (Exception ex) {
      DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
      // Every failure yields "", which writeEncryptedSetting then stores as the value.
      return "";
    }
	  
  }
  
  /**
   * Decrypts a given string using the host's secret key.
   * @param String
   * @return String
   */
  private static String decryptText(String textToDecrypt) {
    try {
      keyFile = new File(path + KEY_FILE);
    } catch (Exception e) {
      DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
    }
    try {
      SecretKeySpec sks = getSecretKeySpec(keyFile);
      Cipher cipher = Cipher.getInstance(AES);
      cipher.init(Cipher.DECRYPT_MODE, sks);
      byte[] decrypted = cipher.doFinal(Utils.hexStringToByteArray(textToDecrypt));
      return new String(decrypted);
    } catch (Exception ex) {
      DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
      // A missing key file, a changed key or text not made by encryptText all end here as "".
      return "";
    }
    
  }

  private static SecretKeySpec getSecretKeySpec(File keyFile) throws NoSuchAlgorithmException, IOException
  {
	  byte[] key = readKeyFile(keyFile);

	  SecretKeySpec sks = new SecretKeySpec(key, AES);
	  return sks;
  }
  
  private static byte[] readKeyFile(File keyFile) throws FileNotFoundException {
	  // The "\\Z" delimiter returns the whole file as one token. next throws if the file is empty.
	  Scanner scanner = new Scanner(keyFile).useDelimiter("\\Z");
      String keyValue = scanner.next();
      scanner.close();
      return Utils.hexStringToByteArray(keyValue);
  }

}
