/*
 * Keeps one lazily created SQLite connection for the application and handles reads and writes
 * against six tables: message log, event log, Art-Net nodes, sensor samples, and the monitored
 * sensor and receiver limits. Writes take one of two paths. Some methods run their insert at once
 * on the calling thread. Others only bind a PreparedStatement and put it on a bounded queue that a
 * background SwingWorker drains one statement at a time. Readers query directly and turn result
 * sets into lists, maps or row arrays, and the log methods filter on the configured threshold and
 * a purge flag.
 */
package com.jalrovex.supernova.dataaccess;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.MasterMessageResponse;
import com.jalrovex.supernova.businessentities.NodeMessageResponse;
import com.jalrovex.supernova.businessentities.RDMMessage;
import com.jalrovex.supernova.businessentities.RdmRequest;
import com.jalrovex.supernova.businessentities.RdmResponse;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businesslogic.RdmParameters;
import com.jalrovex.supernova.businesslogic.TaskExecutor;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.logging.LogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * Access, read and write functionality for the Supernova SQLite database.
 */
public class DatabaseManager {

	/**
	 * Opened once in the constructor and shared by the query methods and the writer thread; it
	 * stays null if setup fails before the connection opens.
	 */
	private Connection connection = null;	
	/**
	 * Set by the first getInstance call; nothing in this class resets it.
	 */
	private static DatabaseManager instance = null;
	/**
	 * True only while emptyDatabase runs; the log methods check it and drop their entry instead of
	 * inserting while it is set.
	 */
	private boolean purgeInProgress = false;
	/**
	 * Holds bound statements for DatabaseWriterThread in FIFO order. With room for 1000, put
	 * blocks the producer once the queue is full, so callers of the queued save methods can stall
	 * until the writer frees space.
	 */
	private ArrayBlockingQueue<PreparedStatement> queuedStatements = new ArrayBlockingQueue<PreparedStatement>(1000);
		
	/**
	 * Lazily builds the single instance; the first call also opens the database, creates any
	 * missing tables and starts the writer. Setup errors are only logged, so an instance is
	 * returned either way.
	 */
	public static DatabaseManager getInstance()
	{
		if(instance == null)
		{
			instance = new DatabaseManager();
		}
		
		return instance;		
	}
	
	private DatabaseManager() {
		try {
			// Loading the SQLite driver class registers it with DriverManager, so the jdbc:sqlite
			// URL below resolves.
			Class.forName("org.sqlite.JDBC").newInstance();
			// The file name is appended straight to the configured path string, and SQLite creates
			// the file if it is absent.
			connection = DriverManager.getConnection("jdbc:sqlite:" + ConfigurationManager.getConfigPath() + "supernova.db");
			// With autocommit off, the six CREATE statements run as one transaction; IF NOT EXISTS
			// keeps a restart from failing on tables that already exist.
			connection.setAutoCommit(false);
			Statement statement = connection.createStatement();
			statement.addBatch("CREATE TABLE IF NOT EXISTS tbl_message_log (timestamp NUMERIC, message_type TEXT, message_sub_type TEXT, severity TEXT, source TEXT, destination TEXT, command TEXT, parameter_data TEXT)");
			statement.addBatch("CREATE TABLE IF NOT EXISTS tbl_log (timestamp NUMERIC, severity TEXT, message TEXT)");
			statement.addBatch("CREATE TABLE IF NOT EXISTS tbl_artnetnode (ip TEXT, oemhi NUMERIC, oemlo NUMERIC, port NUMERIC, active TEXT)");
			statement.addBatch("CREATE TABLE IF NOT EXISTS tbl_sensorvalue (sensor TEXT, time NUMERIC, value NUMERIC)");
			statement.addBatch("CREATE TABLE IF NOT EXISTS tbl_monitoredsensor (sensor TEXT, max NUMERIC, min NUMERIC)");
			statement.addBatch("CREATE TABLE IF NOT EXISTS tbl_monitoredreceiver (receiver TEXT, max NUMERIC, min NUMERIC)");
			
			statement.executeBatch();
			// Turning autocommit back on commits the pending table creation, and each later
			// statement then commits on its own.
			connection.setAutoCommit(true);
			
			// The writer starts only after the tables exist, because the queued inserts target
			// them.
			DatabaseWriterThread t = new DatabaseWriterThread();
			TaskExecutor.execute(t);
		} catch (Exception ex) {
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Rebuilds ArtNetDevice objects from tbl_artnetnode, where each row describes one port. Rows
	 * sharing an IP and OEM code fold into one device; for example, two rows for the same node
	 * with ports 0 and 1 give one device with both ports set. Returns null if anything fails,
	 * including an IP string that InetAddress cannot resolve.
	 */
	public ArrayList<ArtNetDevice> getKnownArtNetNodes()
	{
		ArrayList<ArtNetDevice> rows = new ArrayList<ArtNetDevice>();
		try
		{
			PreparedStatement statement = connection.prepareStatement("SELECT * FROM tbl_artnetnode");
			ResultSet rs = statement.executeQuery();
			
			int i;
			
			while(rs.next())
			{
				// Columns are read by position in CREATE TABLE order (ip, oemhi, oemlo, port,
				// active), so i restarts at 0 for each row and ++i yields 1 to 5.
				i = 0;
				
				InetAddress ip = InetAddress.getByName(rs.getString(++i));
				int oemHi = rs.getInt(++i);
				int oemLo = rs.getInt(++i);
				int port = rs.getInt(++i);
				// The table stores whether a port is active as the text true or false, and blocked
				// is its inverse; any other text parses as false, which means blocked.
				boolean blocked = !Boolean.parseBoolean(rs.getString(++i));
				boolean addDevice = true;
				
				// Linear scan over the devices built so far, so each row costs one pass over the
				// list.
				for(ArtNetDevice knownDevice : rows)
				{
					if(knownDevice.getIpAddress().equals(ip) && knownDevice.getOemCode()[0] == oemHi && knownDevice.getOemCode()[1] == oemLo)
					{
						knownDevice.blockPort(port, blocked);
						addDevice = false;
						break;
					}
				}
				
				if(addDevice)
				{
					ArtNetDevice device = new ArtNetDevice();
					// Only the IP and OEM code are stored for a node, so the device is built from
					// those plus the port state.
					device.initializeDummy(ip, oemHi, oemLo);
					device.blockPort(port, blocked);
					rows.add(device);
				}
			}
			
			statement.close();
			return rows;
		}
		catch (Exception ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		// Reached only on error, so callers must handle null, unlike the sensor readers, which
		// return an empty list.
		return null;
	}
	
	/**
	 * Queues one sample for a receiver, keyed by its UID string alone and stamped with the current
	 * time in milliseconds. The insert happens later on the writer thread, so a read made right
	 * after this call may not see it yet.
	 */
	public void saveSensorValue(JalroVexReceiver currentSensor, short currentSensorValue)
	{
		try
		{
			PreparedStatement statement = connection.prepareStatement("INSERT INTO tbl_sensorvalue (sensor, time, value) VALUES(?,?,?)");
			
			int i = 1;
			
			statement.setString(i++, currentSensor.getDeviceUidString());
			statement.setLong(i++, System.currentTimeMillis());
			statement.setInt(i++, currentSensorValue);
			
			// put waits while the queue is full; an interrupt during that wait drops the sample
			// and is logged.
			queuedStatements.put(statement);
		}
		catch (InterruptedException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Same as the receiver overload, but the key is the parent device UID string, a colon, then
	 * the sensor id, so sensor 3 becomes that UID followed by :3. The readers and monitor methods
	 * build the same key, and a mismatch finds no rows.
	 */
	public void saveSensorValue(DeviceSensor currentSensor, short currentSensorValue)
	{
		try
		{
			PreparedStatement statement = connection.prepareStatement("INSERT INTO tbl_sensorvalue (sensor, time, value) VALUES(?,?,?)");
			
			int i = 1;
			
			statement.setString(i++, currentSensor.getParentDevice().getDeviceUidString() + ":" + currentSensor.getSensorId());
			statement.setLong(i++, System.currentTimeMillis());
			statement.setInt(i++, currentSensorValue);
			
			queuedStatements.put(statement);
		}
		catch (InterruptedException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Returns all stored samples for a receiver, oldest first. On an SQL error it logs and returns
	 * whatever was read so far, which may be an empty list but is never null.
	 */
	public ArrayList<Integer> getSensorValues(JalroVexReceiver sensor)
	{
		ArrayList<Integer> values = new ArrayList<Integer>();
		
		try
		{
			String sensorName = sensor.getDeviceUidString();
			PreparedStatement statement = connection.prepareStatement("SELECT value FROM tbl_sensorvalue WHERE sensor = ? ORDER BY time ASC");
			statement.setString(1, sensorName);
			
			ResultSet rs = statement.executeQuery();
			
			while(rs.next())
			{
				values.add(rs.getInt(1));
			}
			statement.close();
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return values;
	}
	
	/**
	 * Sensor counterpart of the receiver reader; the name is built exactly as saveSensorValue
	 * builds it, or no rows match.
	 */
	public ArrayList<Integer> getSensorValues(DeviceSensor sensor)
	{
		ArrayList<Integer> values = new ArrayList<Integer>();
		
		try
		{
			String sensorName = sensor.getParentDevice().getDeviceUidString() + ":" + sensor.getSensorId();
			PreparedStatement statement = connection.prepareStatement("SELECT value FROM tbl_sensorvalue WHERE sensor = ? ORDER BY time ASC");
			statement.setString(1, sensorName);
			
			ResultSet rs = statement.executeQuery();
			
			while(rs.next())
			{
				values.add(rs.getInt(1));
			}
			statement.close();
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return values;
	}
	
	/**
	 * Returns sample times in milliseconds for a sensor, sorted ascending like getSensorValues so
	 * both lists follow the same time order.
	 */
	public ArrayList<Long> getSensorTimestamps(DeviceSensor sensor)
	{
		ArrayList<Long> values = new ArrayList<Long>();
		
		try
		{
			String sensorName = sensor.getParentDevice().getDeviceUidString() + ":" + sensor.getSensorId();
			PreparedStatement statement = connection.prepareStatement("SELECT time FROM tbl_sensorvalue WHERE sensor = ? ORDER BY time ASC");
			statement.setString(1, sensorName);
			
			ResultSet rs = statement.executeQuery();
			
			while(rs.next())
			{
				values.add(rs.getLong(1));
			}
			statement.close();
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return values;
	}
	
	/**
	 * Receiver counterpart of getSensorTimestamps, keyed by the bare UID string.
	 */
	public ArrayList<Long> getSensorTimestamps(JalroVexReceiver sensor)
	{
		ArrayList<Long> values = new ArrayList<Long>();
		
		try
		{
			String sensorName = sensor.getDeviceUidString();
			PreparedStatement statement = connection.prepareStatement("SELECT time FROM tbl_sensorvalue WHERE sensor = ? ORDER BY time ASC");
			statement.setString(1, sensorName);
			
			ResultSet rs = statement.executeQuery();
			
			while(rs.next())
			{
				values.add(rs.getLong(1));
			}
			statement.close();
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return values;
	}
	
	/**
	 * Loads monitored receiver limits as a map from UID string to {max, min}, with columns taken
	 * by position (receiver, max, min). If a key appears twice, the later row replaces the earlier
	 * one in the map.
	 */
	public HashMap<String, int[]> getMonitoredReceivers()
	{
		HashMap<String, int[]> receivers = new HashMap<String, int[]>();
		
		try
		{
			PreparedStatement statement = connection.prepareStatement("SELECT * FROM tbl_monitoredreceiver");
			ResultSet rs = statement.executeQuery();
			
			while(rs.next())
			{
				String key = rs.getString(1);
				int max = rs.getInt(2);
				int min = rs.getInt(3);
				
				receivers.put(key, new int[] {max, min});
			}
			statement.close();
		}
		catch (SQLException e)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, e);
		}
		
		return receivers;
	}
	
	/**
	 * Sensor counterpart keyed by UID:sensorId; like the receiver version, it returns an empty
	 * map, not null, when the query fails.
	 */
	public HashMap<String, int[]> getMonitoredSensors()
	{
		HashMap<String, int[]> sensors = new HashMap<String, int[]>();
		
		try
		{
			PreparedStatement statement = connection.prepareStatement("SELECT * FROM tbl_monitoredsensor");
			ResultSet rs = statement.executeQuery();
			
			while(rs.next())
			{
				String key = rs.getString(1);
				int max = rs.getInt(2);
				int min = rs.getInt(3);
				
				sensors.put(key, new int[] {max, min});
			}
			statement.close();
		}
		catch (SQLException e)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, e);
		}
		
		return sensors;
	}
	
	/**
	 * values must hold at least two entries, read as values[0] max and values[1] min, the same
	 * order getMonitoredSensors returns. The insert is queued, and adding the same sensor twice
	 * leaves two rows.
	 */
	public void addSensorMonitor(DeviceSensor sensorToAdd, int[] values)
	{
		try
		{
			PreparedStatement statement = connection.prepareStatement("INSERT INTO tbl_monitoredsensor (sensor, max, min) VALUES(?,?,?)");
			
			int i = 1;
			
			statement.setString(i++, sensorToAdd.getParentDevice().getDeviceUidString() + ":" + sensorToAdd.getSensorId());
			statement.setLong(i++, values[0]);
			statement.setInt(i++, values[1]);
			
			queuedStatements.put(statement);
		}
		catch (InterruptedException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Queues two deletes: first the monitor row, then every stored sample under the same key. The
	 * writer runs them in that order, one per 100 ms cycle.
	 */
	public void removeSensorMonitor(DeviceSensor sensorToRemove)
	{
		try
		{
			PreparedStatement statement = connection.prepareStatement("DELETE FROM tbl_monitoredsensor WHERE sensor = ?");
			statement.setString(1, sensorToRemove.getParentDevice().getDeviceUidString() + ":" + sensorToRemove.getSensorId());
			queuedStatements.put(statement);
		
			statement = connection.prepareStatement("DELETE FROM tbl_sensorvalue WHERE sensor = ?");
			statement.setString(1, sensorToRemove.getParentDevice().getDeviceUidString() + ":" + sensorToRemove.getSensorId());
			queuedStatements.put(statement);
		}
		catch (InterruptedException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Receiver counterpart of addSensorMonitor, with the same {max, min} layout in values.
	 */
	public void addReceiverMonitor(JalroVexReceiver receiverToAdd, int[] values)
	{
		try
		{
			PreparedStatement statement = connection.prepareStatement("INSERT INTO tbl_monitoredreceiver (receiver, max, min) VALUES(?,?,?)");

			int i = 1;

			statement.setString(i++, receiverToAdd.getDeviceUidString());
			statement.setLong(i++, values[0]);
			statement.setInt(i++, values[1]);

			queuedStatements.put(statement);
		}
		catch (InterruptedException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Removes the receiver's limits and its samples from tbl_sensorvalue, which receivers share
	 * with sensors under their bare UID key.
	 */
	public void removeReceiverMonitor(JalroVexReceiver receiverToRemove)
	{
		try
		{
			PreparedStatement statement = connection.prepareStatement("DELETE FROM tbl_monitoredreceiver WHERE receiver = ?");
			statement.setString(1, receiverToRemove.getDeviceUidString());
			queuedStatements.put(statement);

			statement = connection.prepareStatement("DELETE FROM tbl_sensorvalue WHERE sensor = ?");
			statement.setString(1, receiverToRemove.getDeviceUidString());
			queuedStatements.put(statement);
		}
		catch (InterruptedException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Executes queued statements in the background, one per 100 ms cycle.
	 */
	private class DatabaseWriterThread extends SwingWorker<Object, Void>
	{
		/**
		 * Loops for the life of the process and never returns. This loop is the only code here
		 * that takes from the queue, so poll after a non-empty check returns a statement. Each
		 * statement is closed after it runs, even if it fails. At one statement per 100 ms, about
		 * ten writes drain per second, so a full queue of 1000 takes roughly 100 seconds.
		 */
		@Override
		protected Object doInBackground() throws Exception
		{
			while(true)
			{
				try
				{
					if(!queuedStatements.isEmpty())
					{
						PreparedStatement stmt = queuedStatements.poll();
						try
						{
							stmt.execute();
						}
						catch(SQLException e)
						{
							Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, e);
						}
						finally
						{
							stmt.close();
						}
					}

					// The sleep runs whether or not a statement was executed, which paces both the
					// writes and the idle polling.
					Thread.sleep(100);
				}
				catch(Exception e)
				{
					//We do nothing
				}
			}
		}
	}
	
	/**
	 * Clears the message log and the event log in one transaction and leaves nodes, sensor samples
	 * and monitors untouched. The flag is raised first so log calls are skipped while it is set,
	 * and the finally block clears it after success and failure alike.
	 */
	public synchronized void emptyDatabase()
	{
		try
		{
			this.purgeInProgress = true;
			
			connection.setAutoCommit(false);
			Statement statement = connection.createStatement();
			statement.addBatch("DELETE FROM tbl_message_log");
			statement.addBatch("DELETE FROM tbl_log");
			statement.executeBatch();
			statement.close();
			connection.setAutoCommit(true);
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
			try
			{
				// Rollback discards a half-applied batch before autocommit is restored, so either
				// both tables are cleared or neither is.
				connection.rollback();
				connection.setAutoCommit(true);
			}
			catch (SQLException e)
			{
				Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, e);
			}
		}
		finally
		{
			this.purgeInProgress = false;
		}
	}
	
	/**
	 * Returns the newest 100 message log rows as eight-column display rows, newest first. Returns
	 * null if the query fails and an empty array when the table has no rows.
	 */
	public synchronized Object[][] getAllMessageLogs()
	{
		Object[][] ret = null;
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		
		try
		{
			PreparedStatement statement = connection.prepareStatement("SELECT * FROM tbl_message_log ORDER BY timestamp DESC LIMIT 100");
			ResultSet rs = statement.executeQuery();
			
			while(rs.next())
			{
				int i = 0;
				
				Object[] row = new Object[8];
				// In row[i++] = rs.get(i), Java evaluates the left index before the right side. So
				// the first step writes row[0] from column 1 and the next writes row[1] from
				// column 2, keeping the 0-based array and the 1-based JDBC columns one apart.
				row[i++] = new Date(rs.getLong(i)).toString();
				row[i++] = rs.getString(i);
				row[i++] = rs.getString(i);
				// Severity is stored from level.toString() and read back with LogLevel.valueOf,
				// which throws IllegalArgumentException unless the text matches a constant name.
				row[i++] = LogLevel.valueOf(rs.getString(i));
				row[i++] = rs.getString(i);
				row[i++] = rs.getString(i);
				row[i++] = rs.getString(i);
				row[i++] = rs.getString(i);
				
				rows.add(row);
			}
			
			statement.close();
			// The list is copied into a 2-D array sized to the rows read, at most 100.
			ret = new Object[rows.size()][8];
			
			int r = 0;
			for(Object[] o : rows)
			{
				ret[r++] = o;
			}
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return ret;
	}
	
	/**
	 * Same pattern for tbl_log, with three columns: formatted time, LogLevel and message text.
	 */
	public synchronized Object[][] getAllEventLogs()
	{
		Object[][] ret = null;
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		
		try
		{
			PreparedStatement statement = connection.prepareStatement("SELECT * FROM tbl_log ORDER BY timestamp DESC LIMIT 100");
			ResultSet rs = statement.executeQuery();
			
			while(rs.next())
			{
				int i = 0;
				
				Object[] row = new Object[3];
				row[i++] = new Date(rs.getLong(i)).toString();
				row[i++] = LogLevel.valueOf(rs.getString(i));
				row[i++] = rs.getString(i);
				
				rows.add(row);
			}
			
			statement.close();
			ret = new Object[rows.size()][3];
			
			int r = 0;
			for(Object[] o : rows)
			{
				ret[r++] = o;
			}
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return ret;
	}
	
	/**
	 * Renders the full stack trace, including causes, into a String through an in-memory writer.
	 */
	private String getStackTraceString(Throwable aThrowable)
	{
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		
		return result.toString();
	}
	
	/**
	 * Queues an event log row holding the exception's full stack trace when the level passes the
	 * threshold and no purge is running. Unlike logToDatabase with a String, this insert goes
	 * through the writer queue. The exception message is always passed to SuperNovaApp.debug, even
	 * when the row is filtered out.
	 */
	public synchronized void logExceptionToDatabase(Exception e, LogLevel level)
	{
		String message = this.getStackTraceString(e);
		
		LogLevel currentLevel = ConfigurationManager.getCurrentLogThreshold();
		
		// Levels compare by enum ordinal, so a level is written when it is declared at or after
		// the configured threshold; with a threshold at ordinal 2, levels at ordinals 2 and higher
		// pass.
		if(level.ordinal() >= currentLevel.ordinal() && !this.purgeInProgress)
		{
			try
			{
				PreparedStatement statement = connection.prepareStatement("INSERT INTO tbl_log (timestamp, severity, message) VALUES(?,?,?)");
				
				int i = 1;
								
				statement.setLong(i++, System.currentTimeMillis());
				statement.setString(i++, level.toString());
				statement.setString(i++, message);
				
				queuedStatements.put(statement);
			}
			catch (Exception ex)
			{
				Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		
		SuperNovaApp.debug(e.getMessage());
	}
	
	/**
	 * Writes an event log row at once on the calling thread rather than through the queue, so
	 * getAllEventLogs can see it as soon as this returns.
	 */
	public synchronized void logToDatabase(String message, LogLevel level)
	{
		LogLevel currentLevel = ConfigurationManager.getCurrentLogThreshold();
		
		if(level.ordinal() >= currentLevel.ordinal() && !this.purgeInProgress)
		{
			try
			{
				PreparedStatement statement = connection.prepareStatement("INSERT INTO tbl_log (timestamp, severity, message) VALUES(?,?,?)");
			
				int i = 1;
				
				statement.setLong(i++, System.currentTimeMillis());
				statement.setString(i++, level.toString());
				statement.setString(i++, message);

				statement.execute();
				statement.close();
			}
			catch (SQLException ex)
			{
				Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}
	
	/**
	 * Writes one message log row for a valid response; null or invalid responses are skipped
	 * without notice.
	 */
	public synchronized void logRdmResponse(RdmResponse response, LogLevel level)
	{
		LogLevel currentLevel = ConfigurationManager.getCurrentLogThreshold();
		
		if(level.ordinal() >= currentLevel.ordinal() && !this.purgeInProgress)
		{
			if(response != null && response.isValid())
			{
				try
				{
					String message_type = "RDM";
					String message_sub_type = response.getCommandClass().name();
					String severity = level.toString();
					String source = Utils.getDeviceUidString(response.getSourceUid());
					String destination = Utils.getDeviceUidString(response.getDestinationUid());
					String command = "";
					
					// Without a known parameter id, the command is named PID_ plus the number from
					// the raw parameter field, so unknown parameters still get a label.
					if(response.getParameterId() == null)
					{
						command = "PID_" + Utils.shortArrayToInt(response.getParameter());
					}
					else
					{
						command = response.getParameterId().toString();
					}
					
					String parameterData = "";

					// Parameter data is stored as Arrays.toString text such as [1, 2], or as an
					// empty string when the length field is zero or less.
					if(response.getParameterDataLength() > 0)
					{
						parameterData = Arrays.toString(response.getParameterData());
					}

					long timestamp = System.currentTimeMillis();

					PreparedStatement statement = connection.prepareStatement("INSERT INTO tbl_message_log (timestamp, message_type, message_sub_type, severity, source, destination, command, parameter_data) VALUES (?,?,?,?,?,?,?,?)");
					int i = 1;
					statement.setLong(i++, timestamp);
					statement.setString(i++, message_type);
					statement.setString(i++, message_sub_type);
					statement.setString(i++, severity);
					statement.setString(i++, source);
					statement.setString(i++, destination);
					statement.setString(i++, command);
					statement.setString(i++, parameterData);

					statement.execute();

					statement.close();
				}
				catch (SQLException ex)
				{
					Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}
	
	/**
	 * Request counterpart of logRdmResponse; a null request writes nothing.
	 */
	public synchronized void logRdmRequest(RdmRequest request, LogLevel level)
	{
		LogLevel currentLevel = ConfigurationManager.getCurrentLogThreshold();
		
		if(level.ordinal() >= currentLevel.ordinal() && !this.purgeInProgress)
		{
			if(request != null)
			{
				try
				{
					String message_type = "RDM";
					String message_sub_type = request.getCommandClass().name();
					String severity = level.toString();
					String source = Utils.getDeviceUidString(request.getSourceUid());

					String destination = "";

					// A request addressed to a known device takes that device's UID; otherwise the
					// raw destination UID field is used.
					if(request.getDestinationDevice() == null)
					{
						destination = Utils.getDeviceUidString(request.getDestinationUid());
					}
					else
					{
						destination = Utils.getDeviceUidString(request.getDestinationDevice().getDeviceUid());
					}

					String command = "";

					if(request.getRdmParameter() == null)
					{
						// Falls back to PID_ and the numeric id; Short.toString prints the signed
						// value, so a short holding 0x8000 appears as -32768.
						command = "PID_" + Short.toString(request.getParameterId());
					}
					else
					{
						command = request.getRdmParameter().toString();
					}
					

					String parameterData = "";

					if(request.getParameterDataLength() > 0)
					{
						parameterData = Arrays.toString(request.getParameterData());
					}

					long timestamp = System.currentTimeMillis();

					PreparedStatement statement = connection.prepareStatement("INSERT INTO tbl_message_log (timestamp, message_type, message_sub_type, severity, source, destination, command, parameter_data) VALUES (?,?,?,?,?,?,?,?)");
					int i = 1;
					statement.setLong(i++, timestamp);
					statement.setString(i++, message_type);
					statement.setString(i++, message_sub_type);
					statement.setString(i++, severity);
					statement.setString(i++, source);
					statement.setString(i++, destination);
					statement.setString(i++, command);
					statement.setString(i++, parameterData);

					statement.execute();

					statement.close();
				}
				catch (SQLException ex)
				{
					Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}
	
	/**
	 * Queues an update that moves a node's rows, one per port, from its old IP to a new one,
	 * matched on the old IP and both OEM bytes. Each byte widens to int with its sign, so a byte
	 * 0xFF is bound as -1 and matches only rows stored with that value.
	 */
	public synchronized void updateSeenNodeIpAddress(InetAddress ipAddress, byte[] oemCode, InetAddress newIpAddress)
	{
		try
		{
			PreparedStatement statement = connection.prepareStatement("UPDATE tbl_artnetnode SET ip = ? WHERE ip = ? AND oemhi = ? AND oemlo = ? ");
			
			int i = 1;
		
			statement.setString(i++, newIpAddress.getHostAddress());
			
			statement.setString(i++, ipAddress.getHostAddress());
			
			statement.setInt(i++, oemCode[0]);
			statement.setInt(i++, oemCode[1]);
			
			queuedStatements.put(statement);
		}
		catch (InterruptedException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (SQLException ex)
		{
			Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Inserts one row per port, each committed on its own; a port that fails is logged and the
	 * rest still run. Rows are only appended, so saving a node again adds rows that
	 * getKnownArtNetNodes merges, with the later row setting the port state.
	 */
	public synchronized void saveArtNetNodes(ArrayList<ArtNetDevice.ArtNetPort> ports)
	{
		for(ArtNetDevice.ArtNetPort port : ports)
		{
			try
			{
				PreparedStatement statement = connection.prepareStatement("INSERT INTO tbl_artnetnode (ip, oemhi, oemlo, port, active) VALUES(?,?,?,?,?)");
				
				int i = 1;
				
				ArtNetDevice device = port.getParentDevice();

				statement.setString(i++, device.getIpAddress().getHostAddress());
				statement.setInt(i++, device.getOemCode()[0]);
				statement.setInt(i++, device.getOemCode()[1]);
				statement.setInt(i++, port.getPortIndex());
				// Stores active as the text true or false, the inverse of isBlocked, which
				// getKnownArtNetNodes inverts back.
				statement.setString(i++, Boolean.toString(!port.isBlocked()));

				statement.execute();
				statement.close();
			}
			catch (SQLException ex)
			{
				Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}
	
	/**
	 * Writes a message log row only for an RDMMessage, and other message types produce no row.
	 * Each field comes from one of the message's slots, cast to the type that slot holds.
	 */
	public synchronized void logToDatabase(ISendable message, LogLevel level)
	{
		LogLevel currentLevel = ConfigurationManager.getCurrentLogThreshold();
		
		if(level.ordinal() >= currentLevel.ordinal() && !this.purgeInProgress)
		{
			if(message instanceof RDMMessage)
			{
				try
				{
					RDMMessage rdmMessage = (RDMMessage)message;
					
					String message_type = "RDM";
					String message_sub_type = ((RdmParameters.RdmCommandClass)rdmMessage.getSlotData(RDMMessage.SlotDescriptor.COMMAND_CLASS)).toString();
					String severity = level.toString();
					String source = Utils.getDeviceUidString((Short[])rdmMessage.getSlotData(RDMMessage.SlotDescriptor.SOURCE_UID));
					String destination = Utils.getDeviceUidString((Short[])rdmMessage.getSlotData(RDMMessage.SlotDescriptor.DESTINATION_UID));
					String command = ((RdmParameters.RdmParameter)rdmMessage.getSlotData(RDMMessage.SlotDescriptor.PARAMETER_ID)).toString();
					String parameterData = "";
					
					// The parameter data text depends on the declared length. Above one, it is the
					// String or the Short array as text. Exactly one gives a single Short. Zero
					// leaves it empty, and so does a slot holding any other type.
					if((Short)rdmMessage.getSlotData(RDMMessage.SlotDescriptor.PARAMETER_DATA_LENGTH) > 1)
					{
						Object paramData = rdmMessage.getSlotData(RDMMessage.SlotDescriptor.PARAMETER_DATA);
						
						if(paramData instanceof String)
						{
							parameterData = paramData.toString();
						}
						else if(paramData instanceof Short[])
						{
							parameterData = Arrays.toString((Short[])paramData);
						}
					}
					else if((Short)rdmMessage.getSlotData(RDMMessage.SlotDescriptor.PARAMETER_DATA_LENGTH) == 1)
					{
						if(rdmMessage.getSlotData(RDMMessage.SlotDescriptor.PARAMETER_DATA) instanceof Short)
						{
							parameterData = ((Short)rdmMessage.getSlotData(RDMMessage.SlotDescriptor.PARAMETER_DATA)).toString();
						}
					}
					
					long timestamp = System.currentTimeMillis();

					PreparedStatement statement = connection.prepareStatement("INSERT INTO tbl_message_log (timestamp, message_type, message_sub_type, severity, source, destination, command, parameter_data) VALUES (?,?,?,?,?,?,?,?)");
					int i = 1;
					statement.setLong(i++, timestamp);
					statement.setString(i++, message_type);
					statement.setString(i++, message_sub_type);
					statement.setString(i++, severity);
					statement.setString(i++, source);
					statement.setString(i++, destination);
					statement.setString(i++, command);
					statement.setString(i++, parameterData);

					statement.execute();

					statement.close();
				}
				catch(SQLException ex)
				{
					Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			else if(message instanceof NodeMessageResponse) {
			}
			else if(message instanceof MasterMessageResponse) {
				
			}
		}
	}	
}
