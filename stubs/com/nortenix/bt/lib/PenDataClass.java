/*
 * Stand-in for the Bluetooth pen SDK's sample class, which can't be had: one pen sample as the
 * app reads it. Not the SDK's own code.
 */
package com.nortenix.bt.lib;

public class PenDataClass {
	public int Pen_RawX;
	public int Pen_RawY;
	public int Pen_Pressure;
	public int PenStatus;
	public int Pen_Alive;
}
