/*
 * Event type constants with a two-way mapping to and from their names.
 */
package com.mivaren.apis.objects;

public enum TLTelematicsEventType {
	UNKNOWN,
	ACCEL,
	BRAKE,
	LEFT,
	RIGHT,
	PHONE,
	SPEED,
	CRASH,
	;

	static public TLTelematicsEventType eventType(String name) {
		// Matching is case-sensitive and unmatched names give UNKNOWN; a null name throws
		// NullPointerException, as switching on a null String does.
		switch (name) {
			case "ACCEL": return ACCEL;
			case "BRAKE": return BRAKE;
			case "LEFT": return LEFT;
			case "RIGHT": return RIGHT;
			case "PHONE": return PHONE;
			case "SPEED": return SPEED;
			case "CRASH": return CRASH;
		}
		return UNKNOWN;
	}

	static public String eventType(TLTelematicsEventType tp) {
		switch (tp) {
			case ACCEL: return "ACCEL";
			case BRAKE: return "BRAKE";
			case LEFT: return "LEFT";
			case RIGHT: return "RIGHT";
			case PHONE: return "PHONE";
			case SPEED: return "SPEED";
			case CRASH: return "CRASH";
		}
		// Reached by UNKNOWN, so each constant maps back to its own name.
		return "UNKNOWN";
	}
}
