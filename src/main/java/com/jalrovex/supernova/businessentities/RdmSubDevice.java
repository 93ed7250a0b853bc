/*
 * Models a device that shares a root device's UID and is told apart by a sub-device number, so
 * equality needs both the RdmDevice match and the same number. It is marked online on
 * construction, is never polled, and on initialize loads device info first and sensor info only if
 * that succeeds.
 */
package com.jalrovex.supernova.businessentities;

public class RdmSubDevice extends RdmDevice {

    @Override
    public boolean equals (Object o)
    {
      if (super.equals(o) && (o instanceof RdmSubDevice))
      {
          if (((RdmSubDevice)o).subDevice == subDevice)
              return true;
      }
      return false;
    }

    public RdmSubDevice(RdmDevice parent, int subDevice) {
        super(parent.getDeviceUid());
        this.parent = parent;
        this.subDevice = subDevice;
        online = true;
    }

    /**
     * parent stays null with this constructor, so getRootDevice returns null.
     */
    public RdmSubDevice(short[] deviceUid, int subDevice) {
        super(deviceUid);
        this.subDevice = subDevice;
        online = true;
    }

    public int getSubDevice() {
        return subDevice;
    }

    private RdmDevice parent;

    @Override
    public void pollMyself() {
        // Don't poll sub devices
    }

    @Override
    public boolean initialize() {
        if (retrieveDeviceInfo()) {
            retrieveSensorInformation();
            return true;
        }
        return false;
    }

    public RdmDevice getRootDevice() {
        return parent;
    }
}
