/*
 * Holds one named DMX stream together with when it should play. It plays either at a time with a
 * repeat pattern, or when one of a list of sensors reads a trigger value. The chaining
 * constructors fill in the name "New cue" and Occurance.Once. getFadeTime also marks the fade time
 * as sent, which isFadeTimeSent then reports.
 */
package com.jalrovex.supernova.businessentities.protocol.acn;

import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;

import java.util.ArrayList;

public class StreamingAcnMessage implements E131 {
    public enum Occurance {
        Weekly, Daily, Hourly, Minutely, Once, Triggered
    }

    private short[] stream;
    private byte fadeTime;

    private long timeToSend;
    private Occurance occurance;
    private String name;

    private boolean fadeTimeSent;

    private ArrayList<DeviceSensor> deviceSensors;
    private int deviceSensorTriggerValue;
    private long millisecondsToSleepAfterSensorIsInactive;

    public StreamingAcnMessage(String name, short[] _stream, long _timeToSend, Occurance _occurance) {
        fadeTime = 0;
        fadeTimeSent = false;
        // Replaced by the argument below, so a null stream argument leaves the field null.
        stream = new short[0];

        this.name = name;

        stream = _stream;

        timeToSend = _timeToSend;
        occurance = _occurance;
    }

    public StreamingAcnMessage(String name, short[] _stream, long _timeToSend, Occurance _occurance, byte _fadeTime) {
        fadeTime = 0;
        fadeTimeSent = false;
        stream = new short[0];

        this.name = name;
        stream = _stream;
        timeToSend = _timeToSend;
        occurance = _occurance;
        fadeTime = _fadeTime;
    }

    /**
     * Sensor-triggered form: timeToSend stays 0, and the wait in minutes is converted to
     * milliseconds, so 5 minutes gives 300000.
     */
    public StreamingAcnMessage(String name, short[] _stream, Occurance _occurance, byte _fadeTime, ArrayList<DeviceSensor> _sensors, int sensorTriggerValue, int minutesToWait) {
        fadeTime = 0;
        fadeTimeSent = false;
        stream = new short[0];

        this.name = name;
        stream = _stream;
        occurance = _occurance;
        fadeTime = _fadeTime;

        deviceSensors = _sensors;

        deviceSensorTriggerValue = sensorTriggerValue;

        millisecondsToSleepAfterSensorIsInactive = minutesToWait * 60 * 1000;
    }

    public StreamingAcnMessage(short[] _stream, long _timeToSend, Occurance _occurance) {
        this("New cue", _stream, _timeToSend, _occurance);
    }

    public StreamingAcnMessage(short[] _stream, long _timeToSend) {
        this(_stream, _timeToSend, Occurance.Once);
    }

    @Override
    public String toString() {
        return name;
    }

    public long getMillisecondsToSleepAfterSensorIsInactive() {
        return millisecondsToSleepAfterSensorIsInactive;
    }

    public short[] getDmxStream() {
        return stream;
    }

    public boolean isFadeTimeSent() {
        return fadeTimeSent;
    }

    /**
     * Returns the fade time and stores the argument as the sent flag, so passing false also clears
     * the flag.
     */
    public byte getFadeTime(boolean setFadeTimeSent) {
        fadeTimeSent = setFadeTimeSent;
        return fadeTime;
    }

    public long getTimeToSend() {
        return timeToSend;
    }

    public void setTimeToSend(long newTimeToSend) {
        timeToSend = newTimeToSend;
    }

    public void sendFadeTime(JalroVexTransmitter tx, int universe) {

    }

    public Occurance getOccurance() {
        return occurance;
    }

    /**
     * True as soon as any sensor that answers reads the trigger value. An empty list gives
     * false.
     */
    public boolean isTriggered() {
        // Sensors are queried in list order and the loop stops at the first match, so later
        // sensors are not queried.
        for (DeviceSensor sensor : deviceSensors) {
            short presentSensorValue = sensor.retrievePresentValue();

            // A sensor whose value matches but whose last retrieval went unanswered does not
            // trigger.
            if (presentSensorValue == deviceSensorTriggerValue && sensor.isLastRetrievalAnswered()) {
                return true;
            }
        }

        return false;
    }
}
