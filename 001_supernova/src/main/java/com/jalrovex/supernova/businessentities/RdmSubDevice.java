/*
 * Models an RDM sub-device that shares its root device's UID and is told apart by a sub-device
 * number, which equals also compares. Both constructors mark it online. initialize fetches device
 * info only. initializeFull fetches parameters, descriptions, personalities and sensors.
 * initializeFrom takes those results from an already initialized sub-device instead of querying
 * again.
 */
package com.jalrovex.supernova.businessentities;

public class RdmSubDevice extends RdmDevice
{

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			// A matching UID is not enough: the other object must also be a sub-device with the
			// same number.
			return obj instanceof RdmSubDevice && ((RdmSubDevice)obj).subDevice == subDevice;
		}
		return false;
	}
	
	private RdmDevice parent; 

	public RdmSubDevice(RdmDevice root, int subDevice)
	{
		super(root.getDeviceUid());		
		parent =  root;
		this.subDevice = subDevice;
		online = true;
	}

	public RdmSubDevice(short[] deviceUid, int subDevice)
	{
		super(deviceUid);
		this.subDevice = subDevice;
		online = true;
	}

	public int getSubDevice()
	{
		return subDevice;
	}

	@Override
	public boolean initialize()
	{
		if( retrieveDeviceInfo() ) { return true; }
		return false;
	}

	@Override
	public void initializeFull()
	{		
		// Supported parameters are fetched first, then descriptions, personalities and sensors.
		retrieveSupportedParameters();		
		retrieveParameterDescriptions();
		retrievePersonalities();
		retrieveSensorInformation();
	}
	
	@Override
	public void pollMyself() {
		// Sub-devices are not polled on their own.
	}
	
	public void initializeFrom(RdmSubDevice rdmSubDevice)
	{		
		supportedParameters = rdmSubDevice.supportedParameters;
		// Marks the copied parameters as set and, further down, the device as fully initialized,
		// just as initializeFull's queries would.
		isSupportedParametersSet = true;

		personalities = rdmSubDevice.personalities;
		
		copySensorList(rdmSubDevice.sensorList);
		
		isFullyInitialized = true;
	}

	public RdmDevice getRootDevice()
	{
		// Null when the instance was built from a bare UID, since only the root-device constructor
		// sets parent.
		return parent;
	}
}
